/*
 * Base class that a channel subclass extends. It reads the channel's config keys from manifest
 * meta-data, keeps the game's activity and callbacks in protected fields, and offers combine-mode
 * login and order calls to the JSMaster server. initApplication must run first, because it
 * prepares AppPreference and builds configInfo. login, doPayBySDK and quit only store their
 * callbacks (and, for doPayBySDK, the pay start time) for the subclass to use. onGotUserInfo and
 * onGotOrderInfo both go through requestData, which posts the parameters and maps the JSON reply
 * to onSuccess or onFailed.
 */
package com.midevio.master.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.callback.JSMasterInitCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.JSMasterSDKConfigInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.AppPreference;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道 SDK 的基类：保存游戏的回调与配置，并与 JSMaster 服务器通信
 */
public abstract class JSMasterBaseSDK {

    /**
     * 两次支付请求的最短间隔（毫秒）
     */
    private static final long PAY_INTERVAL = 2000;

    /**
     * Set by either initGameActivity overload and null until one of them runs.
     */
    protected Activity mActivity;
    /**
     * Rebuilt from scratch on every initApplication call, so a later call drops keys that an
     * earlier call read.
     */
    protected JSMasterSDKConfigInfo configInfo;
    protected JSMasterCallBack<JSMasterGotUserInfo> loginCallBack;
    protected JSMasterCallBack<Bundle> payCallBack;
    protected JSMasterQuitCallBack quitCallBack;
    /**
     * Wall-clock milliseconds of the last doPayBySDK call; timeOut compares against it.
     */
    protected long startTime;

    public abstract String getChannelName();

    public abstract String[] getConfigKeys();

    public abstract boolean hadPlatformQuitUI();

    public abstract String getPlatformVersion();

    public abstract String getUsername();

    public void initApplication(Context context, JSMasterConfig masterConfig) {
        // Must come first, because AppPreference.putString uses preferences that only init sets.
        AppPreference.instance().init(context);
        Bundle metaData = ConfigUtil.getMetaData(context);
        configInfo = new JSMasterSDKConfigInfo();
        // Copies only the keys named by getConfigKeys, and only those present in meta-data; a
        // numeric meta-data value such as 123 is stored as the string "123".
        for (String key : getConfigKeys()) {
            Object value = metaData.get(key);
            if (value != null) {
                configInfo.getSdkConfigMap().put(key, String.valueOf(value));
            }
        }
    }

    public void initGameActivity(Activity activity) {
        mActivity = activity;
    }

    public void initGameActivity(Activity activity, JSMasterInitCallBack initCallBack) {
        mActivity = activity;
    }

    public void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    /**
     * Records the callback and the start time for timeOut; no payment is made in the base class.
     */
    public void doPayBySDK(Context context, JSMasterCpPayInfo masterCpPayInfo, JSMasterCallBack<Bundle> masterPayCallBack) {
        this.payCallBack = masterPayCallBack;
        startTime = System.currentTimeMillis();
    }

    /**
     * True once PAY_INTERVAL has passed since time.
     */
    protected boolean timeOut(long time) {
        // The comparison is strict: with time at 1000, the result is false at 3000 and true at
        // 3001.
        return System.currentTimeMillis() - time > PAY_INTERVAL;
    }

    public void submitUserInfo(Context context, JSMasterGameAction action, JSMasterPlatformSubUserInfo subUserInfo) {
        LogUtil.i("submitUserInfo: " + action);
    }

    public void setFloatViewSwitchAccountListener(Context context, JSMasterCallBack<JSMasterGotUserInfo> switchCallBack) {
    }

    public void quit(Context context, JSMasterQuitCallBack quitCallBack) {
        this.quitCallBack = quitCallBack;
    }

    /**
     * 联运登录：由 JSMaster 服务器验证渠道的登录信息
     */
    protected void onGotUserInfo(Context context, String channelName, Map<String, String> loginMap, JSMasterCallBack<JSMasterGotUserInfo> callBack) {
        // Copies loginMap so that adding channel_code leaves the caller's map unchanged; a
        // channel_code already in loginMap is overwritten.
        Map<String, Object> params = new HashMap<String, Object>(loginMap);
        params.put("channel_code", channelName);
        requestData(JSMasterHttp.URL_LOGIN_VERIFY, params, new DataParser<JSMasterGotUserInfo>() {
            @Override
            public JSMasterGotUserInfo parse(JSONObject data) throws JSONException {
                JSMasterGotUserInfo userInfo = new JSMasterGotUserInfo();
                // getString and getInt throw when a field is missing, and requestData turns that
                // into error -1; chanenelUid and extra are not filled here.
                userInfo.setUserName(data.getString("username"));
                userInfo.setToken(data.getString("token"));
                userInfo.setTimestamp(data.getString("timestamp"));
                userInfo.setRegister_time(data.getString("register_time"));
                userInfo.setPay_times(data.getInt("pay_times"));
                return userInfo;
            }
        }, callBack);
    }

    /**
     * 联运下单：由 JSMaster 服务器生成订单及渠道签名
     */
    protected void onGotOrderInfo(Context context, String channelName, String token, JSMasterCpPayInfo cpPayInfo, Map<String, Object> payMap, JSMasterCallBack<JSMasterGotPayInfo> callBack) {
        // Copied for the same reason as in onGotUserInfo; the fixed keys put after the copy
        // override any keys of the same name in payMap.
        Map<String, Object> params = new HashMap<String, Object>(payMap);
        params.put("channel_code", channelName);
        params.put("token", token);
        params.put("cp_order_id", cpPayInfo.getTerminalId());
        params.put("extra_data", cpPayInfo.getExtraData());
        params.put("developer_url", cpPayInfo.getDeveloperUrl());
        requestData(JSMasterHttp.URL_CREATE_ORDER, params, new DataParser<JSMasterGotPayInfo>() {
            @Override
            public JSMasterGotPayInfo parse(JSONObject data) throws JSONException {
                JSMasterGotPayInfo payInfo = new JSMasterGotPayInfo();
                payInfo.setOrderId(data.getString("order_id"));
                payInfo.setExt(data.getString("ext"));
                // Unlike the other fields, extra is read with optString, so when it is missing it
                // becomes an empty string and the order still succeeds.
                payInfo.setExtra(data.optString("extra"));
                payInfo.setNotify_url(data.getString("notify_url"));
                return payInfo;
            }
        }, callBack);
    }

    /**
     * Turns the reply's data object into the result type; a JSONException thrown here fails the
     * whole request.
     */
    private interface DataParser<T> {
        T parse(JSONObject data) throws JSONException;
    }

    /**
     * Posts params to url; a reply with code 1 has its data parsed for onSuccess, any other reply,
     * bad JSON or a failed request goes to onFailed.
     */
    private static <T> void requestData(String url, Map<String, Object> params, final DataParser<T> parser, final JSMasterCallBack<T> callBack) {
        JSMasterAsyTask.newInstance().doPost(url, params, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String msg) {
                // Each reply leads to exactly one callback. For {"code":1,"data":{...}} the parsed
                // data goes to onSuccess; {"code":0,"msg":"x"} gives onFailed(0, "x"); a body of
                // oops gives onFailed(-1, "bad reply: oops").
                T result;
                try {
                    JSONObject jo = new JSONObject(msg);
                    // A missing code reads as 0 and therefore counts as a failure, with an empty
                    // message if msg is also missing.
                    if (jo.optInt("code") != 1) {
                        callBack.onFailed(new JSMasterErrorInfo(jo.optInt("code"), jo.optString("msg")));
                        return;
                    }
                    // A reply with code 1 but no data object also fails, through the catch below.
                    result = parser.parse(jo.getJSONObject("data"));
                } catch (JSONException e) {
                    callBack.onFailed(new JSMasterErrorInfo(-1, "bad reply: " + msg));
                    return;
                }
                // Reached only when the code was 1 and parsing succeeded, so result is always set
                // at this point.
                callBack.onSuccess(result);
            }

            @Override
            public void onCancel() {
                // The message names BASE_URL rather than the requested url; because the code is
                // -1, as for a bad reply, only the message tells the two cases apart.
                callBack.onFailed(new JSMasterErrorInfo(-1, "request failed: " + JSMasterHttp.BASE_URL));
            }
        });
    }

    /**
     * Empty lifecycle hooks from here down; a channel subclass overrides the ones it needs.
     */
    public void onCreate(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void destroySDK(Context context) {
    }
}
