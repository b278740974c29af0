/*
 * Maps channel config keys to string values; initApplication fills it, and the getter returns the
 * live map rather than a copy.
 */
package com.midevio.master.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道参数：getConfigKeys 中每个键在 meta-data 里的值
 */
public class JSMasterSDKConfigInfo {

    private final Map<String, String> sdkConfigMap = new HashMap<>();

    public Map<String, String> getSdkConfigMap() {
        return sdkConfigMap;
    }
}
