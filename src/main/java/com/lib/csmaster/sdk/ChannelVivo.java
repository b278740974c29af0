/*
 * Connects a game to the vivo union SDK through one shared instance. It registers the SDK's
 * account and missed-order handlers and forwards login, logout, payment, exit and missed-order
 * results to a single ChannelResultCallback as ActionCode-tagged successes or failures. The
 * expected order is getInstance, setCallback, then init before channelLogin, because any result
 * that arrives while no callback is set is dropped. The openId saved at login becomes the external
 * user id on later payments, and missed orders reach the callback only once initApplication has
 * registered the handler.
 */
package com.lib.csmaster.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: vivo 渠道
 */
public class ChannelVivo {
    private static final String TAG = ChannelVivo.class.getSimpleName();

    // 登录参数区
    Map<String, String> loginMap = new HashMap<String, String>();

    /**
     * Bundle key under which a successful purchase reports the cpOrderId taken from the purchase
     * map.
     */
    public static final String KEY_ORDER_ID = "key_order_id";

    /**
     * Starts empty and is replaced on each vivo login, so a payment made before any login passes
     * "" as the external uid.
     */
    private String mOpenId = "";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile ChannelVivo channelVivo = null;

    /**
     * 参数：context 上下文 privacyStatus 隐私合规，是否同意(true同意，false不同意)
     */
    public void initApplication(Context context, boolean privacyStatus) {
        // The privacy agreement is sent here only when the game passes true, but init later sends
        // it without any condition.
        if (privacyStatus) {
            VivoUnionSDK.onPrivacyAgreed(context);
        }
        // This is the only place the missed-order handler is registered, so BUDAN results depend
        // on this method having been called.
        VivoUnionSDK.registerMissOrderEventHandler(context, mMissOrderEventHandler);
    }

    /**
     * Shared by every SDK callback below; each one checks it for null, so events that arrive
     * before setCallback are lost.
     */
    private ChannelResultCallback callback;

    private ChannelVivo() {
        super();
    }

    public static ChannelVivo getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two racing threads from each creating one.
        if (channelVivo == null) {
            synchronized (ChannelVivo.class) {
                if (channelVivo == null) {
                    channelVivo = new ChannelVivo();
                }
            }
        }
        return channelVivo;
    }

    /**
     * 获取渠道的sdk的版本
     */
    public String getChannelSdkVersion() {
        return "4.7.6.4";
    }

    public void setCallback(ChannelResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 渠道的初始化,注册账号回调
     */
    public void init(Activity mActivity) {
        // 同意用户隐私
        VivoUnionSDK.onPrivacyAgreed(mActivity);

        // 注册账号回调监听
        VivoUnionSDK.registerAccountCallback(mActivity, new VivoAccountCallback() {

            @Override
            public void onVivoAccountLogin(String userName, String openId, String authtoken) {
                // loginMap is a field that is reused across logins, so keys are overwritten and a
                // referer_param from an earlier login stays unless a new one arrives.
                mOpenId = openId;
                loginMap.put("authtoken", authtoken);
                loginMap.put("username", userName);
                loginMap.put("mOpenId", openId);

                // loginMap is the same instance handed to the callback below, so a referer_param
                // added here appears in that map whenever this result arrives.
                VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                    @Override
                    public void onReadResult(String extraInfo) {
                        if (!TextUtils.isEmpty(extraInfo)) {
                            if (extraInfo != null) {
                                loginMap.put("referer_param", extraInfo);
                            }
                        }
                    }
                });

                // The map is handed over by reference, so later changes to it, such as a second
                // login or a late referer_param, are visible to whoever kept it.
                if (callback != null) {
                    callback.onSuccess(ActionCode.LOGIN, loginMap);
                }

            }

            /**
             * 登出vivo账户后回调
             */
            @Override
            public void onVivoAccountLogout(int callbackCode) {
                Log.e("vivo", "onVivoAccountLogout");
                // Logout is reported through onFailure, and the SDK's callbackCode is passed
                // through as the error code.
                if (callback != null) {
                    callback.onFailure(ActionCode.LOGOUT, callbackCode, "onVivoAccountLogout failed");
                }
            }

            /**
             * 取消登录
             */
            @Override
            public void onVivoAccountLoginCancel() {
                Log.e("vivo", "onVivoAccountLoginCancel");
                if(callback != null){
                    // -100101 is the code this class uses for a login the user cancelled.
                    callback.onFailure(ActionCode.LOGIN,-100101,"取消登录");
                }
            }
        });
    }

    /**
     * vivo的登录,开启vivo的sdk
     */
    public void channelLogin(final Activity context) {
        Log.e(TAG, "-----------channelLogin---------");
        VivoUnionSDK.login(context);
    }

    public void channelPay(final Activity context, final Map<String, String> purchaseMap) {
        // A null or empty map returns at once, and no callback is made, so the caller gets no
        // result for that purchase.
        if (purchaseMap == null || purchaseMap.isEmpty()) {
            return;
        }
        // Every field comes from the map by fixed keys, with productName used for both the
        // description and the name, and the vivo openId saved at login as the external uid.
        final VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder().setAppId(purchaseMap.get("appId")).setCpOrderNo(purchaseMap.get("cpOrderId")).setExtInfo(purchaseMap.get("mExtInfo")).setNotifyUrl(purchaseMap.get("notifyUrl")).setOrderAmount(purchaseMap.get("finalMoney")).setProductDesc(purchaseMap.get("productName")).setProductName(purchaseMap.get("productName")).setVivoSignature(purchaseMap.get("signature")).setExtUid(mOpenId).build();
        Log.d(TAG, "vivoPayInfo:" + vivoPayInfo.toMapParams());
        VivoUnionSDK.payV2(context, vivoPayInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int resultCode, OrderResultInfo orderInfo) {
                // Only resultCode 0 counts as paid; every other code becomes the single failure
                // -100201.
                if (resultCode == 0) {
                    // success. 上报订单完成
                    List<String> status = new ArrayList<>();
                    // The vivo transaction number is reported complete with the flag false before
                    // the game is told, unlike reportVivo, which passes true.
                    status.add(orderInfo.getTransNo());
                    VivoUnionSDK.reportOrderComplete(status, false);
                    Bundle bundle = new Bundle();
                    // Success carries a Bundle rather than a map, holding only the game's own
                    // cpOrderId.
                    bundle.putString(KEY_ORDER_ID, purchaseMap.get("cpOrderId"));
                    if (callback != null) {
                        callback.onSuccess(ActionCode.PURCHASE, bundle);
                    }
                } else {
                    // failed;
                    if (callback != null) {
                        callback.onFailure(ActionCode.PURCHASE, -100201, "支付失败");
                    }
                }
            }
        });
    }

    public void submitUserInfoData(Map<String, String> userInfo) {
        // The map values are passed to the constructor in this order: roleId, gameLevel, roleName,
        // zoneId, zoneName.
        VivoRoleInfo roleInfo = new VivoRoleInfo(userInfo.get("roleId"), userInfo.get("gameLevel"), userInfo.get("roleName"), userInfo.get("zoneId"), userInfo.get("zoneName"));
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }

    /**
     * 退出游戏
     */
    public void quitGame(final Activity context) {
        // The user's choice in the SDK exit dialog decides the result: cancel reports EXIT as a
        // failure with code -1, and confirm reports it as a success with 0.
        VivoUnionSDK.exit(context, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                // 用户取消
                if (callback != null) {
                    callback.onFailure(ActionCode.EXIT, -1, "继续游戏");
                }
            }

            @Override
            public void onExitConfirm() {
                // 用户确定
                if (callback != null) {
                    callback.onSuccess(ActionCode.EXIT, 0);
                }
            }
        });
    }


    // 补单回调
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {

        // The SDK passes a raw List, so each element is cast to OrderResultInfo; an element of any
        // other type would throw ClassCastException.
        @Override
        public void process(List orderResultInfos) {
            // Each missed order is delivered as its own BUDAN success carrying transNo and
            // order_id (the CP order number). An empty list, or one handed before setCallback, produces
            // no callbacks.
            for (int i = 0; i < orderResultInfos.size(); i++) {
                Map<String, String> purchaseResult = new HashMap<>();
                purchaseResult.put("transNo", ((OrderResultInfo) orderResultInfos.get(i)).getTransNo());
                purchaseResult.put("order_id", ((OrderResultInfo) orderResultInfos.get(i)).getCpOrderNumber());
                if (callback != null) {
                    callback.onSuccess(ActionCode.BUDAN, purchaseResult);
                }
            }
        }
    };

    /**
     * 上报vivo平台完成购买
     */
    public void reportVivo(String vivoOrderNumber) {
        // Reports a single vivo order number as complete with the flag true, for orders such as
        // missed ones that the game finishes on its own.
        List<String> orderList = new ArrayList<>();
        orderList.add(vivoOrderNumber);
        VivoUnionSDK.reportOrderComplete(orderList, true);
    }
}
