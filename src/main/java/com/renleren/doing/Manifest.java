package com.renleren.doing;

/**
 * Permission name string exposed to code as Manifest.permission.doing.
 */
public final class Manifest {
    public static final class permission {
        public static final String doing="getui.permission.GetuiService.com.our.doing";
    }
}
