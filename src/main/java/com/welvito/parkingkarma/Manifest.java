/*
 * Holds the app's map-receive permission name as a string constant.
 */
package com.welvito.parkingkarma;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.welvito.parkingkarma.permission.MAPS_RECEIVE";
    }
}
