/*
 * Holds the custom permission name used for JPush messages.
 */
package com.simple.eatbang;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.simple.eatbang.permission.JPUSH_MESSAGE";
    }
}
