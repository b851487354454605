/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.galvetor.galvetor;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.galvetor.galvetor.permission.C2D_MESSAGE";
    }
}
