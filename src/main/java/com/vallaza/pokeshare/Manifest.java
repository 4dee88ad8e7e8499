/*
 * Permission name strings built from the app's package name, so code can refer to these custom
 * permissions.
 */
package com.vallaza.pokeshare;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.vallaza.pokeshare.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "com.vallaza.pokeshare.permission.MAPS_RECEIVE";
    }
}
