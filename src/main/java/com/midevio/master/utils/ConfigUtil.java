package com.midevio.master.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取游戏在 AndroidManifest 中配置的 meta-data
 */
public class ConfigUtil {

    /**
     * The application's meta-data, or an empty Bundle when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * 联运模式（JS_COMBINE）：登录与下单经过 JSMaster 服务器
     */
    public static boolean isCombine(Context context) {
        return getMetaData(context).getBoolean("JS_COMBINE");
    }
}
