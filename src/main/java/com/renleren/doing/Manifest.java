package com.renleren.doing;

/**
 * Permission name strings exposed to code as Manifest.permission.doing and Manifest.permission.BROADCAST
 * (the signature permission that guards the app's own broadcasts before Android 13).
 */
public final class Manifest {
    public static final class permission {
        public static final String doing="getui.permission.GetuiService.com.our.doing";
        public static final String BROADCAST="com.renleren.doing.permission.BROADCAST";
    }
}
