/*
 * Connects resend-order broadcasts to a callback set by the game. setBroadcastReceiverBack stores
 * one static callback, and every ResendReceiver instance reads that same field.
 */
package com.midevio.master.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midevio.master.callback.JSMasterBroadcastCallBack;

/**
 * 补发订单广播：游戏发出 ACTION_RESEND，清单中注册的 ResendReceiver 交给已设置的回调
 */
public class BroadCastUtils {

    public static final String ACTION_RESEND = "com.midevio.master.action.RESEND_ORDER";

    /**
     * A later setBroadcastReceiverBack replaces the earlier callback; passing null turns delivery
     * off.
     */
    private static JSMasterBroadcastCallBack broadcastCallBack;

    public static void setBroadcastReceiverBack(JSMasterBroadcastCallBack callBack) {
        broadcastCallBack = callBack;
    }

    public static class ResendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with any other action, or one that arrives before a callback is set, is
            // dropped without any call.
            if (ACTION_RESEND.equals(intent.getAction()) && broadcastCallBack != null) {
                broadcastCallBack.onReceiver(context, intent);
            }
        }
    }
}
