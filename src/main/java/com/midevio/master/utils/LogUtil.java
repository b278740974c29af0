/*
 * Thin wrappers over android.util.Log: e and the one-argument i log under the fixed tag JSMaster,
 * and the two-argument i uses the caller's tag.
 */
package com.midevio.master.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    private static final String TAG = "JSMaster";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
