/*
 * Adapts the game-facing JSMasterBaseSDK calls to ChannelVivo: login, payment, role submission and
 * quit are passed to ChannelVivo. ChannelVivo reports every result through one shared
 * ChannelResultCallback, which routes it by ActionCode to loginCallBack, payCallBack or
 * quitCallBack. initApplication registers that callback and reads gameId. initGameActivity then
 * initialises the channel and installs a broadcast hook that repeats the stored payment. Payment
 * converts the amount to hundredths. When ConfigUtil.isCombine is true, login and payment first go
 * through the server (onGotUserInfo, onGotOrderInfo); otherwise they are built locally from
 * channel or caller data. BUDAN results are posted to the server, and only confirmed ones are
 * reported back to ChannelVivo.
 */
package com.lib.jsmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.midevio.master.api.JSMasterBaseSDK;
import com.midevio.master.callback.JSMasterBroadcastCallBack;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.callback.JSMasterInitCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.pay.JSMasterGotPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.utils.BroadCastUtils;
import com.midevio.master.utils.ConfigUtil;
import com.midevio.master.utils.LogUtil;
import com.midevio.master.utils.OAIDReflexUtil;
import com.midevio.master.utils.OaidUtil;
import com.lib.csmaster.sdk.ActionCode;
import com.lib.csmaster.sdk.ChannelResultCallback;
import com.lib.csmaster.sdk.ChannelVivo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSMasterSDK extends JSMasterBaseSDK {

    private static JSMasterSDK masterSDk;
    private String gameId;
    private String sdkuserName;
    private long curTime, registerTime;
    private int pay_times;
    private JSMasterCallBack<JSMasterGotUserInfo> switchCallBack;
    private JSMasterCpPayInfo mPayInfo;
    private JSMasterGotUserInfo mUserInfo;

    /**
     * Channel name used both as the value of getChannelName and as channel_code in the BUDAN
     * request.
     */
    private final String CHANNEL_NAME = "vivo";

    /**
     * Lazily creates the shared instance; the lock is taken only while the instance is still null,
     * so later calls return without synchronising.
     */
    public static JSMasterSDK getInstance() {
        if (masterSDk == null) {
            synchronized (JSMasterSDK.class) {
                if (masterSDk == null) {
                    masterSDk = new JSMasterSDK();
                }
            }
        }
        return masterSDk;
    }

    /**
     * Single result sink for every ChannelVivo action, registered in initApplication; success data
     * types differ per action (a Map for LOGIN and BUDAN, a Bundle for PURCHASE).
     */
    ChannelResultCallback callback = new ChannelResultCallback() {
        @Override
        public void onSuccess(ActionCode code, Object data) {
            switch (code) {
                case LOGIN:
                    masterLogin(data);
                    break;

                case PURCHASE:
                    payCallBack.onSuccess((Bundle) data);
                    break;

                // quit() runs before System.exit so the game's quit callback still executes before
                // the process ends.
                case EXIT:
                    quitCallBack.quit();
                    System.exit(0);
                    break;
                // BUDAN data is checked with the server in checkOrder rather than being reported
                // straight away.
                case BUDAN:
                    checkOrder(data);
                    break;
                // A successful LOGOUT takes no action here; only a LOGOUT failure reaches the
                // game.
                case LOGOUT:

                    break;
            }

        }

        @Override
        public void onFailure(ActionCode code, int stateCode, String msg) {
            switch (code) {
                case LOGIN:
                    // A stateCode of -100101 is passed through as the error code; every other
                    // login failure is reported as -100103.
                    if (stateCode == -100101) {
                        loginCallBack.onFailed(new JSMasterErrorInfo(-100101, "登陆取消"));
                    } else loginCallBack.onFailed(new JSMasterErrorInfo(-100103, "登录失败"));
                    break;

                case PURCHASE:
                    payCallBack.onFailed(new JSMasterErrorInfo(-100201, "支付失败"));
                    break;

                case EXIT:
                    quitCallBack.cancel();
                    break;
                case BUDAN:
                    break;
                // The LOGOUT failure goes to the login callback, so the game receives it as a
                // failed login.
                case LOGOUT:
                    loginCallBack.onFailed(new JSMasterErrorInfo(-1000103, "用户失效"));
                    break;
            }
        }
    };

    private Map<String, Object> payMap;

    private String mOpenId = "";

    /**
     * Expects data to be a Map holding transNo and order_id, and posts them with gameId to the
     * BUDAN URL. Only a response with code 1 and data.result 1 triggers reportVivo for that
     * transNo. Any other code or result, or a JSON parse error, ends without a report.
     */
    public void checkOrder(Object data) {
        Map<String, String> orderMap = (Map<String, String>) data;
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("channel_code", CHANNEL_NAME);
        paramsMap.put("game_id", gameId);
        paramsMap.put("transNo", orderMap.get("transNo"));
        paramsMap.put("order_id", orderMap.get("order_id"));
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_VIVO_BUDAN, paramsMap, new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String msg) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(msg);
                    int code = jo.optInt("code");
                    if (code == 1) {
                        // getJSONObject throws if data is missing; the catch below turns that into
                        // a printed stack trace.
                        JSONObject joData = jo.getJSONObject("data");
                        int result = joData.optInt("result");
                        if (result == 1) {
                            ChannelVivo.getInstance().reportVivo(orderMap.get("transNo"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void initApplication(Context context, JSMasterConfig masterConfig) {
        super.initApplication(context, masterConfig);
        ChannelVivo.getInstance().setCallback(callback);
        ApplicationInfo info = null;
        try {
            // gameId comes from the integer meta-data JS_APPGAME_APPID. It becomes "-1" when the
            // package lookup fails or there is no meta-data, and "0" when the bundle exists but
            // lacks the key, since Bundle.getInt returns 0 by default.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            gameId = "-1";
        }
        if (null == info || null == info.metaData) {
            gameId = "-1";
        } else {
            gameId = String.valueOf(info.metaData.getInt("JS_APPGAME_APPID"));
        }
        // privacyPass defaults to false and is only written as true in initGameActivity, so it is
        // false on the very first start and true on starts after any activity init.
        boolean isPassPrivacy = (boolean) SharedPreferenceUtil.getPreference(context, "privacyPass", false);
        LogUtil.e("==========registerOrderResultEventHandler: isPassPrivacy ===========" + isPassPrivacy);
        ChannelVivo.getInstance().initApplication(context, isPassPrivacy);
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String[] getConfigKeys() {
        return new String[]{"appId"};
    }

    /**
     * A null data map ends the method without calling any callback.
     */
    private void masterLogin(Object data) {
        if (data != null) {
            Map<String, String> loginMap = (Map<String, String>) data;
            // This local shadows the mOpenId field, so the field keeps its initial empty string;
            // the local is set as the channel uid on both paths.
            String mOpenId = loginMap.get("mOpenId");
            String authToken = loginMap.get("authtoken");
            String userName = loginMap.get("username");
            if (ConfigUtil.isCombine(mActivity)) {
                // In combine mode the channel login map is exchanged with the server. The returned
                // user info is cached, and its token is later passed to onGotOrderInfo in vivoPay.
                onGotUserInfo(mActivity, getChannelName(), loginMap, new JSMasterCallBack<JSMasterGotUserInfo>() {
                    @Override
                    public void onSuccess(JSMasterGotUserInfo csMasterGotUserInfo) {
                        mUserInfo = csMasterGotUserInfo;
                        sdkuserName = csMasterGotUserInfo.getUserName();
                        // Timestamp and register time are parsed as longs; a non-numeric value
                        // would throw inside this callback.
                        curTime = Long.valueOf(csMasterGotUserInfo.getTimestamp());
                        registerTime = Long.valueOf(csMasterGotUserInfo.getRegister_time());
                        pay_times = csMasterGotUserInfo.getPay_times();
                        csMasterGotUserInfo.setChanenelUid(mOpenId);
                        loginCallBack.onSuccess(csMasterGotUserInfo);
                    }

                    @Override
                    public void onFailed(JSMasterErrorInfo masterErrorInfo) {
                        loginCallBack.onFailed(new JSMasterErrorInfo(-100103, "登录失败"));
                    }
                });
            } else {
                // Without combine, the user info is built locally and the raw token, username and
                // openId are packed into the extra JSON.
                JSMasterGotUserInfo csMasterGotUserInfo = new JSMasterGotUserInfo();
                csMasterGotUserInfo.setChanenelUid(mOpenId);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authtoken", authToken);
                    jsonObject.put("username", userName);
                    jsonObject.put("openId", mOpenId);
                    csMasterGotUserInfo.setExtra(jsonObject.toString());
                    csMasterGotUserInfo.setUserName(userName);
                    csMasterGotUserInfo.setToken(authToken);
                    loginCallBack.onSuccess(csMasterGotUserInfo);
                } catch (JSONException e) {
                    // The failure is reported to the game first; the exception is then rethrown.
                    loginCallBack.onFailed(new JSMasterErrorInfo(-100103, "登录失败"));
                    throw new RuntimeException(e);
                }
            }
        }
    }


    @Override
    public void initGameActivity(Activity activity) {
        super.initGameActivity(activity);
        // The OAID is fetched asynchronously, so OaidUtil.oaid may still be unset when this method
        // returns.
        OAIDReflexUtil.init(activity.getApplicationContext());
        OAIDReflexUtil.getOaid(activity.getApplicationContext(), new OAIDReflexUtil.OAIDCallBack() {
            @Override
            public void valid(String oaid) {
                LogUtil.e("AApplication  oaid:" + oaid);
                OaidUtil.oaid = oaid;

            }
        });
        // Marks privacy as passed so that the next initApplication hands true to ChannelVivo.
        SharedPreferenceUtil.savePreference(activity, "privacyPass", true);
        ChannelVivo.getInstance().init(activity);
        // Any received broadcast re-runs vivoPay with mPayInfo, the order stored by the most
        // recent doPayBySDK call.
        BroadCastUtils.setBroadcastReceiverBack(new JSMasterBroadcastCallBack() {
            @Override
            public void onReceiver(Context context, Intent intent) {
                vivoPay(mPayInfo);
            }

            @Override
            public void onReceiver(Context context, String publicKeys, int type) {

            }
        });
    }

    @Override
    public void initGameActivity(Activity activity, JSMasterInitCallBack initCallBack) {
        // Same set-up as the single-argument overload, plus a success callback at the end.
        super.initGameActivity(activity, initCallBack);
        OAIDReflexUtil.init(activity.getApplicationContext());
        OAIDReflexUtil.getOaid(activity.getApplicationContext(), new OAIDReflexUtil.OAIDCallBack() {
            @Override
            public void valid(String oaid) {
                LogUtil.e("AApplication  oaid:" + oaid);
                OaidUtil.oaid = oaid;

            }
        });
        SharedPreferenceUtil.savePreference(activity, "privacyPass", true);
        ChannelVivo.getInstance().init(activity);
        BroadCastUtils.setBroadcastReceiverBack(new JSMasterBroadcastCallBack() {
            @Override
            public void onReceiver(Context context, Intent intent) {
                vivoPay(mPayInfo);
            }

            @Override
            public void onReceiver(Context context, String publicKeys, int type) {

            }
        });
        // Success is signalled synchronously after set-up, without waiting for the OAID callback
        // or for ChannelVivo to finish.
        initCallBack.onSuccess();
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
    }

    @Override
    public void login(Context context, JSMasterCallBack<JSMasterGotUserInfo> loginCallBack) {
        super.login(context, loginCallBack);
        Log.e("vivo", "onVivoAccount");
        ChannelVivo.getInstance().channelLogin(mActivity);
    }

    private void channelLogin() {

    }

    @Override
    public void doPayBySDK(Context context, JSMasterCpPayInfo masterCpPayInfo, JSMasterCallBack<Bundle> masterPayCallBack) {
        if (timeOut(startTime)) {
            super.doPayBySDK(context, masterCpPayInfo, masterPayCallBack);
            this.mPayInfo = masterCpPayInfo;
            vivoPay(masterCpPayInfo);

        } else {
            Log.e("demogame libMaster", "支付操作频繁");
        }
    }

    /**
     * Sends the amount in hundredths as a string: "12.5" gives "1250", "0.29" gives "29", and "6"
     * gives "600". Any fraction left after the decimal shift is cut off, not rounded.
     */
    private void vivoPay(JSMasterCpPayInfo masterCpPayInfo) {
        // amount is converted to the smallest currency unit (x100)
        String money;
        // The branch depends only on whether a dot is present: "6.00" takes the BigDecimal path
        // and still gives "600", while "6" is multiplied as an int.
        if (masterCpPayInfo.getAmount().contains(".")) {
            money = new BigDecimal(masterCpPayInfo.getAmount()).movePointRight(2).toBigInteger().toString();
        } else {
            int amount = Integer.valueOf(masterCpPayInfo.getAmount());
            money = String.valueOf(amount*100);
        }
        Map<String, Object> paymap = new HashMap<>();
        // appId comes from the SDK config map under the key listed by getConfigKeys.
        paymap.put("appId", configInfo.getSdkConfigMap().get("appId"));
        paymap.put("orderAmount", money);
        paymap.put("productName", masterCpPayInfo.getProductName());
        // The product name is used for both the name and the description.
        paymap.put("productDesc", masterCpPayInfo.getProductName());
        if (ConfigUtil.isCombine(mActivity)) {
            // In combine mode the server creates the order from the cached login token. The
            // signature is read from vivoSignature inside getExt, and the order id, extra data and
            // notify URL come from the returned pay info.
            onGotOrderInfo(mActivity, CHANNEL_NAME, mUserInfo.getToken(), masterCpPayInfo, paymap, new JSMasterCallBack<JSMasterGotPayInfo>() {
                @Override
                public void onSuccess(JSMasterGotPayInfo csMasterGotPayInfo) {
                    String signature;
                    String mExtInfo;
                    String cpOrderId;
                    String notifyUrl;
                    try {
                        JSONObject json = new JSONObject(csMasterGotPayInfo.getExt());
                        // optString yields an empty string when vivoSignature is absent, and that
                        // empty value is still sent.
                        signature = json.optString("vivoSignature");

                        mExtInfo = csMasterGotPayInfo.getExtra();
                        cpOrderId = csMasterGotPayInfo.getOrderId();

                        notifyUrl = csMasterGotPayInfo.getNotify_url();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    launchPurchase(signature, mExtInfo, cpOrderId, notifyUrl, masterCpPayInfo.getProductName(), money);
                }

                @Override
                public void onFailed(JSMasterErrorInfo masterErrorInfo) {
                    // Any server order failure is reported as -100204, whatever error the server
                    // returned.
                    payCallBack.onFailed(new JSMasterErrorInfo(-100204, "生成订单失败"));
                }
            });
        } else {
            JSONObject json;
            String signature;
            String mExtInfo;
            String cpOrderId;
            String notifyUrl;
            try {
                // Without combine, the caller must put a JSON object in extraData holding
                // vivoSignature and extraInfo. terminalId serves as the order id and developerUrl
                // as the notify URL. Malformed JSON throws a RuntimeException instead of calling
                // payCallBack.
                json = new JSONObject(masterCpPayInfo.getExtraData());
                signature = json.optString("vivoSignature");
                mExtInfo = json.optString("extraInfo");
                cpOrderId = masterCpPayInfo.getTerminalId();
                notifyUrl = masterCpPayInfo.getDeveloperUrl();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            launchPurchase(signature, mExtInfo, cpOrderId, notifyUrl, masterCpPayInfo.getProductName(), money);
        }
    }

    /**
     * Packs the order into the string map that ChannelVivo.channelPay reads. finalMoney is the
     * amount in hundredths from vivoPay. The outcome arrives later through the PURCHASE case.
     */
    private void launchPurchase(String signature, String mExtInfo, String cpOrderId, String notifyUrl, String productName, String finalMoney) {
        Map<String, String> params = new HashMap<>();
        params.put("cpOrderId", cpOrderId);
        params.put("mExtInfo", mExtInfo);
        params.put("notifyUrl", notifyUrl);
        params.put("finalMoney", finalMoney);
        params.put("productName", productName);
        params.put("appId", configInfo.getSdkConfigMap().get("appId"));
        params.put("signature", signature);
        ChannelVivo.getInstance().channelPay(mActivity, params);
    }

    private void channelPay(JSMasterCpPayInfo payInfo) {
        Map<String, Object> paymap = new HashMap<>();
        // Requests an order with an empty parameter map; success takes no action and only a
        // failure reaches payCallBack.
        onGotOrderInfo(mActivity, getChannelName(), mUserInfo.getToken(), payInfo, paymap, new JSMasterCallBack<JSMasterGotPayInfo>() {
            @Override
            public void onSuccess(JSMasterGotPayInfo csMasterGotPayInfo) {
            }

            @Override
            public void onFailed(JSMasterErrorInfo masterErrorInfo) {
                payCallBack.onFailed(new JSMasterErrorInfo(-100204, "生成订单失败"));
            }
        });
    }

    @Override
    public void submitUserInfo(Context activity, JSMasterGameAction action, JSMasterPlatformSubUserInfo subUserInfo) {
        super.submitUserInfo(activity, action, subUserInfo);
        Map<String, String> userInfoMap = new HashMap<>();
        userInfoMap.put("roleId", subUserInfo.getRoleId());
        userInfoMap.put("gameLevel", subUserInfo.getGameLevel());
        userInfoMap.put("roleName", subUserInfo.getRoleName());
        userInfoMap.put("zoneId", subUserInfo.getZoneId());
        userInfoMap.put("zoneName", subUserInfo.getZoneName());
        // Role data reaches ChannelVivo only on CREATE_ROLE; every other action goes to the base
        // class alone.
        if (action == JSMasterGameAction.CREATE_ROLE) {
            LogUtil.i("tag", "提交成功");
            ChannelVivo.getInstance().submitUserInfoData(userInfoMap);
        }

    }


    @Override
    public boolean hadPlatformQuitUI() {
        // Returns true because quit() hands the exit dialog to ChannelVivo.quitGame.
        return true;
    }

    @Override
    public void setFloatViewSwitchAccountListener(Context context, JSMasterCallBack<JSMasterGotUserInfo> switchCallBack) {
        super.setFloatViewSwitchAccountListener(context, switchCallBack);
        // Keeps the switch-account callback in a field in addition to handing it to the base
        // class.
        this.switchCallBack = switchCallBack;
    }

    @Override
    public void quit(Context context, JSMasterQuitCallBack quitCallBack) {
        LogUtil.i("==========quit==========");
        // The callback is stored before quitGame so the EXIT case can call quit() or cancel() on
        // it.
        this.quitCallBack = quitCallBack;
        ChannelVivo.getInstance().quitGame(mActivity);
    }

    @Override
    public String getPlatformVersion() {
        return ChannelVivo.getInstance().getChannelSdkVersion();
    }

    @Override
    public String getUsername() {
        // Always returns an empty string; the logged-in name is kept in sdkuserName instead.
        return "";
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        super.onNewIntent(context, intent);
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void destroySDK(Context context) {
        super.destroySDK(context);
    }
}
