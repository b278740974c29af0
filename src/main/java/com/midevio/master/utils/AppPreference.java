/*
 * Process-wide singleton over one SharedPreferences file named jsmaster_app. init must run before
 * putString, because preferences is null until then; init uses the application context so that no
 * activity is held.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储，initApplication 时准备好
 */
public class AppPreference {

    private static final AppPreference INSTANCE = new AppPreference();
    private SharedPreferences preferences;

    public static AppPreference instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("jsmaster_app", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply queues the write in the background, but the value is visible through this
        // SharedPreferences object at once.
        preferences.edit().putString(key, value).apply();
    }
}
