/*
 * Receives resend-order broadcasts; BroadCastUtils.ResendReceiver calls only the Intent overload.
 */
package com.midevio.master.callback;

import android.content.Context;
import android.content.Intent;

/**
 * 广播回调
 */
public interface JSMasterBroadcastCallBack {

    void onReceiver(Context context, Intent intent);

    void onReceiver(Context context, String publicKeys, int type);
}
