/*
 * Provides the app's C2D_MESSAGE permission name as a static string constant.
 */
package com.belneza.kompas.official;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belneza.kompas.official.permission.C2D_MESSAGE";
    }
}
