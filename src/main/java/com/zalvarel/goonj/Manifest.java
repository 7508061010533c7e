package com.zalvarel.goonj;

/**
 * Minimal version of the Manifest class containing only permissions.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name must start with the app's package name.
         */
        public static final java.lang.String C2D_MESSAGE = "com.zalvarel.goonj.permission.C2D_MESSAGE";
    }
}
