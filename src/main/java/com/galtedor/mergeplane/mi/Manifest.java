/*
 * Holds the full name of a custom app permission as a string constant.
 */
package com.galtedor.mergeplane.mi;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.galtedor.mergeplane.mi.permission.KW_SDK_BROADCAST";
    }
}
