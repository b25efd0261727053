/*
 * Marker interface that declares no methods.
 */
package com.belneza.kompas.official.interfaces;

public interface ViewUpdateInterface {
}
