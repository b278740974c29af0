package com.midevio.master.utils;

/**
 * 设备的 OAID，由 OAIDReflexUtil 取得后保存
 */
public class OaidUtil {

    public static String oaid;
}
