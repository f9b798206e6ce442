/*
 * Holds this app's JPush message permission name as a constant.
 */
package com.norvefen.xysj.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.norvefen.xysj.android.permission.JPUSH_MESSAGE";
    }
}
