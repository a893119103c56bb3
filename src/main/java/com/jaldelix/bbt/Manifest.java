/*
 * Exposes one app-specific permission name as a compile-time string constant.
 */
package com.jaldelix.bbt;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.jaldelix.bbt.permission.JPUSH_MESSAGE";
    } 
}
