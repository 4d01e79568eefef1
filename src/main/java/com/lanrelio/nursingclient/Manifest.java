/*
 * Declares a single custom permission name as a string constant.
 */
package com.lanrelio.nursingclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanrelio.nursingclient.permission.JPUSH_MESSAGE";
    }
}
