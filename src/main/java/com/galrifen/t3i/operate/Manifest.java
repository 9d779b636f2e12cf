/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galrifen.t3i.operate;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galrifen.t3i.operate.permission.C2D_MESSAGE";
    }
}
