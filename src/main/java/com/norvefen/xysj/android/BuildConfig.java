package com.norvefen.xysj.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
