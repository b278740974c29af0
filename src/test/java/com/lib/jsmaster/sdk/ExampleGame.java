/*
 * Plays a scripted game through JSMasterSDK and prints what each call returns. GameActivity's
 * onCreate initializes the SDK, then chains login, pay, role submission and quit through Step
 * callbacks, and each step starts the next whether it succeeded or failed. The quit answer sets
 * finished, which playInMode waits on after setting JS_COMBINE in the application's meta-data.
 * play starts the JSMaster server only around the combine-mode run.
 */
package com.lib.jsmaster.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lib.csmaster.sdk.ChannelVivo;
import com.midevio.master.callback.JSMasterCallBack;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.JSMasterErrorInfo;
import com.midevio.master.entity.pay.JSMasterCpPayInfo;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.server.JSMasterServer;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.function.Function;

/**
 * An example game, not a test: `mvn -q test -Dtest=ExampleGame -Drobolectric.logging=stdout`.
 * Robolectric is the Android host: it creates JSMasterApplication from the manifest, then the game's
 * activity does the game's part and prints each result. It plays once as a plain vivo game, then in combine mode (JS_COMBINE true)
 * against the JSMaster server stand-in. The vivo stand-in has a signed-in player; its billing answers
 * unpaid, and its exit dialog is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Runs the whole flow from onCreate; finished is the only state read from outside.
     */
    public static class GameActivity extends Activity {
        private final JSMasterSDK sdk = JSMasterSDK.getInstance();
        /**
         * Written by the quit callback and polled by playInMode; nothing else signals the end.
         */
        boolean finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // initApplication runs first, so the config and AppPreference are ready before login.
            sdk.initApplication(getApplication(), new JSMasterConfig());
            sdk.initGameActivity(this, () -> System.out.println("initGameActivity: onSuccess"));
            // On success the Step prints the user name and token; either way it calls pay next.
            sdk.login(this, new Step<JSMasterGotUserInfo>("login",
                    user -> user.getUserName() + ", token " + user.getToken(), this::pay));
        }

        private void pay() {
            JSMasterCpPayInfo payInfo = new JSMasterCpPayInfo();
            payInfo.setAmount("6");
            payInfo.setProductName("60 gems");
            // Appending the current time in milliseconds gives each run its own game order id.
            payInfo.setTerminalId("game-order-" + System.currentTimeMillis());
            payInfo.setDeveloperUrl("https://game.example/pay/notify");
            // A JSON string with vivoSignature and extraInfo keys; in combine mode it reaches vivo
            // unchanged as extInfo.
            payInfo.setExtraData("{\"vivoSignature\":\"signed-by-the-game-server\",\"extraInfo\":\"server-1\"}");
            sdk.doPayBySDK(this, payInfo, new Step<Bundle>("doPayBySDK",
                    bundle -> "order " + bundle.getString(ChannelVivo.KEY_ORDER_ID), this::submitRoleAndQuit));
        }

        private void submitRoleAndQuit() {
            JSMasterPlatformSubUserInfo role = new JSMasterPlatformSubUserInfo();
            role.setRoleId("role-1");
            role.setRoleName("Hero");
            role.setGameLevel("1");
            role.setZoneId("1");
            role.setZoneName("Zone 1");
            // Sent without a callback, so the next line prints as soon as the call returns.
            sdk.submitUserInfo(this, JSMasterGameAction.CREATE_ROLE, role);
            System.out.println("submitUserInfo: CREATE_ROLE sent");
            // Both answers set finished, so playInMode stops waiting whether the player quits or
            // cancels.
            sdk.quit(this, new JSMasterQuitCallBack() {
                @Override
                public void quit() {
                    System.out.println("quit: quit");
                    finished = true;
                }

                @Override
                public void cancel() {
                    System.out.println("quit: cancel, the game goes on");
                    finished = true;
                }
            });
        }
    }

    /** Prints what came back, then goes on with the game. */
    static class Step<T> implements JSMasterCallBack<T> {
        private final String name;
        private final Function<T, String> describe;
        /**
         * Runs after printing on both success and failure, which keeps the chain going after a
         * failed login or an unpaid order.
         */
        private final Runnable next;

        Step(String name, Function<T, String> describe, Runnable next) {
            this.name = name;
            this.describe = describe;
            this.next = next;
        }

        @Override
        public void onSuccess(T result) {
            // describe runs only on success; on failure the code and message are printed instead.
            System.out.println(name + ": onSuccess, " + describe.apply(result));
            next.run();
        }

        @Override
        public void onFailed(JSMasterErrorInfo errorInfo) {
            System.out.println(name + ": onFailed, " + errorInfo.getCode() + " " + errorInfo.getMsg());
            next.run();
        }
    }

    @Test
    public void play() throws Exception {
        System.out.println("Android started " + RuntimeEnvironment.getApplication().getClass().getName());
        // One account serves both runs and is set before any login.
        VivoUnionSDK.setAccount("player", "open-1001", "vivo-auth-1001");
        playInMode(false);
        // Called between the two runs, before the second run's pay, as CombineModeTest does before
        // each pay.
        GameSetup.waitPayWindow();
        // Listens on the port of BASE_URL, where the combine-mode SDK sends its requests; it is
        // started only for the second run.
        JSMasterServer server = JSMasterServer.start(URI.create(JSMasterHttp.BASE_URL).getPort());
        try {
            playInMode(true);
        } finally {
            // Stopped in finally so that a failing combine run doesn't leave the port bound for
            // later tests.
            server.stop();
        }
    }

    private static void playInMode(boolean combine) throws InterruptedException {
        System.out.println("==== JS_COMBINE " + combine);
        Context app = RuntimeEnvironment.getApplication();
        // Writes JS_COMBINE into the installed package's meta-data, which ConfigUtil reads through
        // getApplicationInfo; the manifest must supply metaData, or putBoolean fails on null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("JS_COMBINE", combine);
        // setup takes the activity through create, start and resume, so onCreate starts the whole
        // chain here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Returns once either quit answer has set finished.
        GameSetup.waitFor(() -> game.finished);
    }
}
