/*
 * Finds an OAID provider class by reflection and returns its value through a callback. init must
 * run first: it caches the static getOaid(Context) method, or null when the class or method is
 * absent. getOaid then invokes the cached method on the caller's thread and calls valid only for a
 * non-empty result. Every failure is logged and never passed on.
 */
package com.midevio.master.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 通过反射调用手机的 OAID 服务，没有该服务的设备上不回调
 */
public class OAIDReflexUtil {

    private static final String SERVICE_CLASS = "com.device.oaid.OaidService";
    private static Method getOaidMethod;

    public interface OAIDCallBack {
        void valid(String oaid);
    }

    public static void init(Context context) {
        try {
            // Cached so that getOaid skips the class lookup on each call; a null value marks a
            // device without the service.
            getOaidMethod = Class.forName(SERVICE_CLASS).getMethod("getOaid", Context.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            getOaidMethod = null;
            LogUtil.i("OAID service not found: " + e);
        }
    }

    public static void getOaid(Context context, OAIDCallBack callBack) {
        // Returns without calling back when init failed or has not run.
        if (getOaidMethod == null) {
            return;
        }
        try {
            // The null target requires getOaid to be static; a non-static method throws and is
            // logged below.
            String oaid = (String) getOaidMethod.invoke(null, context);
            if (!TextUtils.isEmpty(oaid)) {
                // Inside the try, so an exception thrown by the callback is also caught and logged
                // as a lookup failure.
                callBack.valid(oaid);
            }
        } catch (Exception e) {
            LogUtil.e("OAID lookup failed: " + e);
        }
    }
}
