package com.norvefen.xysj.android.net;

import android.util.Log;

/**
 * 调试日志，只在 DEBUG 打开时输出（AppConfig 按 agency.txt 的 log=true 打开）
 */
public class DLog {

    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
