/*
 * Empty model class with no fields or methods.
 */
package com.belneza.kompas.official.models;

public class GeneralHomeModel {
}
