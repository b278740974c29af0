/*
 * Application subclass whose onCreate calls the platform onCreate and then logs a marker line.
 */
package com.lib.jsmaster.sdk;

import android.app.Application;

import com.midevio.master.entity.JSMasterSDKConfigInfo;
import com.midevio.master.utils.LogUtil;

public class JSMasterApplication extends Application {

    private String gameId;
    public JSMasterSDKConfigInfo configInfo;
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.e("==========JSMasterApplication onCreate==========");

    }

    /**
     * Returns the single config key, appId, the same key that JSMasterSDK.getConfigKeys declares.
     */
    private String[] getConfigKeys() {
        return new String[]{"appId"};
    }

}
