/*
 * Holds one permission name as a string constant in a nested class.
 */
package com.lanratro.biogarden;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lanratro.biogarden.permission.MAPS_RECEIVE";
    }
}
