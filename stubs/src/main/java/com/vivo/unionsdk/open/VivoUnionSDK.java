/*
 * Stand-in for the vivo union SDK (vivo sign-in and billing, served by no registry): the members that
 * ChannelVivo calls, and the controls that a test or the example game sets. Login signs in the account
 * set with setAccount, or is cancelled when none is set; a payment is unpaid unless setPaid(true);
 * exit is cancelled unless setExitConfirmed(true). It records privacy consent, payments, role reports
 * and the orders reported complete, and hands missed orders to the registered handler on request.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VivoUnionSDK {
    private static String[] account;
    private static boolean paid;
    private static boolean exitConfirmed;
    private static int transCount;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderEventHandler;

    public static boolean privacyAgreed;
    public static final List<VivoPayInfo> payments = new ArrayList<>();
    public static final List<VivoRoleInfo> roleReports = new ArrayList<>();
    /** The trans number of each order reported complete, with the flag it was reported with. */
    public static final Map<String, Boolean> completedOrders = new LinkedHashMap<>();

    /** Back to a device where nobody is signed in and nothing is recorded. */
    public static void reset() {
        account = null;
        paid = false;
        exitConfirmed = false;
        privacyAgreed = false;
        payments.clear();
        roleReports.clear();
        completedOrders.clear();
    }

    public static void setAccount(String userName, String openId, String authtoken) {
        account = new String[]{userName, openId, authtoken};
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /** The signed-in account is logged out on the device. */
    public static void logout() {
        accountCallback.onVivoAccountLogout(0);
    }

    /** vivo finds orders paid but not reported complete, and hands them to the handler. */
    public static void handMissedOrders(List<OrderResultInfo> orders) {
        missOrderEventHandler.process(orders);
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /** This device has no channel info to give. */
    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult("");
    }

    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        }
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        payments.add(payInfo);
        String cpOrderNo = payInfo.toMapParams().get("cpOrderNumber");
        if (paid) {
            callback.onVivoPayResult(0, new OrderResultInfo(cpOrderNo, "vivo" + (++transCount)));
        } else {
            callback.onVivoPayResult(-1, new OrderResultInfo(cpOrderNo, null));
        }
    }

    public static void reportOrderComplete(List<String> transNos, boolean isMissOrder) {
        for (String transNo : transNos) {
            completedOrders.put(transNo, isMissOrder);
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        roleReports.add(roleInfo);
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        if (exitConfirmed) {
            callback.onExitConfirm();
        } else {
            callback.onExitCancel();
        }
    }
}
