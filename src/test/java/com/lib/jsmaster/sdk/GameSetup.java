package com.lib.jsmaster.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What a game does around the SDK in the tests: starts it, fills pay info, waits for replies. */
final class GameSetup {

    /** A fresh vivo device, and the SDK started as a game starts it, in the mode given. */
    static Activity startGame(boolean combine) {
        VivoUnionSDK.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("JS_COMBINE", combine);
        JSMasterSDK.getInstance().initApplication(activity.getApplication(), new JSMasterConfig());
        JSMasterSDK.getInstance().initGameActivity(activity);
        return activity;
    }

    static JSMasterCpPayInfo payInfo(String amount, String terminalId) {
        JSMasterCpPayInfo info = new JSMasterCpPayInfo();
        info.setAmount(amount);
        info.setProductName("gems");
        info.setTerminalId(terminalId);
        info.setDeveloperUrl("https://game.example/notify");
        info.setExtraData("{\"vivoSignature\":\"cp-sign\",\"extraInfo\":\"role=7&server=2\"}");
        return info;
    }

    /** Lets the pay window of the previous request pass. */
    static void waitPayWindow() throws InterruptedException {
        Thread.sleep(2100);
    }

    /** Runs the main looper, as the game's main thread does, until done holds or 5 seconds pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(5, done);
    }

    static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static class Got<T> implements JSMasterCallBack<T> {
        T value;
        JSMasterErrorInfo error;

        boolean done() {
            return value != null || error != null;
        }

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFailed(JSMasterErrorInfo errorInfo) {
            error = errorInfo;
        }
    }
}
