/*
 * Holds permission names as string constants, one for cloud messages and one for map data.
 */
package com.pritetec.loocator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pritetec.loocator.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ivi.loocator.permission.MAPS_RECEIVE";
    }
}
