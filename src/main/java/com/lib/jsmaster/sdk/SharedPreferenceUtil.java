package com.lib.jsmaster.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：布尔值按布尔保存，其他值按字符串保存在 SharedPreferences 中
 */
public class SharedPreferenceUtil {

    private static final String NAME = "jsmaster_sdk";

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Returns the stored value in the type it was saved with, or defaultValue when the key is absent.
     */
    public static Object getPreference(Context context, String key, Object defaultValue) {
        Object value = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : value;
    }
}
