/*
 * Robolectric tests that drive the JSMasterSDK singleton against the VivoUnionSDK stub and check
 * what reaches vivo and what the game's callbacks receive. The stub keeps its controls and
 * recordings (privacy consent, payments, role reports, completed orders) in static fields. So each
 * test calls VivoUnionSDK.reset before initialising the SDK, directly or through
 * GameSetup.startGame. Initialisation has to run in order, initApplication before
 * initGameActivity, because the tests then call login, pay, submitUserInfo and quit on that same
 * set-up activity. The stub answers synchronously, so most callbacks have already fired when the
 * SDK call returns.
 */
package com.lib.jsmaster.sdk;

import static com.lib.jsmaster.sdk.GameSetup.payInfo;
import static com.lib.jsmaster.sdk.GameSetup.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.device.oaid.OaidService;
import com.lib.csmaster.sdk.ChannelVivo;
import com.lib.jsmaster.sdk.GameSetup.Got;
import com.midevio.master.callback.JSMasterQuitCallBack;
import com.midevio.master.contacts.JSMasterGameAction;
import com.midevio.master.entity.JSMasterConfig;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.entity.user.JSMasterPlatformSubUserInfo;
import com.midevio.master.utils.BroadCastUtils;
import com.midevio.master.utils.OaidUtil;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSMasterSDKTest {

    /**
     * One instance serves every test, so any state it keeps carries over between tests unless a
     * test starts the game again.
     */
    private final JSMasterSDK sdk = JSMasterSDK.getInstance();

    @Test
    public void startAndInitReadTheManifestAndGiveConsentOnlyAfterTheGameActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rest of this test drives initApplication by hand, so it first checks that
        // Robolectric built the SDK's own Application subclass.
        assertTrue(app instanceof JSMasterApplication);
        VivoUnionSDK.reset();
        sdk.initApplication(app, new JSMasterConfig());
        // Straight after a reset the stub holds no consent, and initApplication alone must not
        // give it on the first start.
        assertFalse(VivoUnionSDK.privacyAgreed);
        // gameId is private, so reflection reads it; the test expects 1001 once initApplication
        // has run.
        Field gameId = JSMasterSDK.class.getDeclaredField("gameId");
        gameId.setAccessible(true);
        assertEquals("1001", gameId.get(sdk));

        // A one-element array lets the lambda set a flag, since a captured local variable must be
        // effectively final.
        boolean[] inited = {false};
        sdk.initGameActivity(Robolectric.buildActivity(Activity.class).setup().get(), () -> inited[0] = true);
        assertTrue(inited[0]);
        assertEquals(Boolean.TRUE, SharedPreferenceUtil.getPreference(app, "privacyPass", false));
        // The OAID stub makes its random id once per process, so both reads must match.
        assertEquals(OaidService.getOaid(app), OaidUtil.oaid);

        // The preference saved above now makes a fresh initApplication give consent at once,
        // without waiting for the game activity.
        VivoUnionSDK.reset();
        sdk.initApplication(app, new JSMasterConfig());
        assertTrue(VivoUnionSDK.privacyAgreed);
    }

    @Test
    public void loginGivesVivoUserInfoAndMapsCancelAndLogout() throws Exception {
        Activity activity = startGame(false);
        Got<JSMasterGotUserInfo> got = new Got<>();
        // With an account set, the stub's login calls onVivoAccountLogin synchronously, so
        // got.value can be read without waiting.
        VivoUnionSDK.setAccount("player", "open-1", "auth-1");
        sdk.login(activity, got);
        assertEquals("auth-1", got.value.getToken());
        assertEquals("open-1", got.value.getChanenelUid());
        JSONObject extra = new JSONObject(got.value.getExtra());
        assertEquals("auth-1", extra.getString("authtoken"));
        assertEquals("player", extra.getString("username"));
        assertEquals("open-1", extra.getString("openId"));

        // The stub's logout calls the registered account callback with code 0. The test expects
        // the SDK to report this to the same login callback as error -1000103.
        VivoUnionSDK.logout();
        assertEquals(-1000103, got.error.getCode());

        // Reset clears the account, so the stub reports a cancel, which maps to -100101.
        VivoUnionSDK.reset();
        Got<JSMasterGotUserInfo> cancelled = new Got<>();
        sdk.login(activity, cancelled);
        assertEquals(-100101, cancelled.error.getCode());
    }

    @Test
    public void payReachesVivoInHundredthsDropsARepeatAndMapsUnpaid() throws Exception {
        Activity activity = startGame(false);
        // The pay window may still be open from an earlier test on the shared singleton, so the
        // test waits it out first.
        GameSetup.waitPayWindow();
        VivoUnionSDK.setPaid(true);
        Got<Bundle> got = new Got<>();
        sdk.doPayBySDK(activity, payInfo("4.35", "cp-1"), got);
        Map<String, String> sent = VivoUnionSDK.payments.get(0).toMapParams();
        // The amount goes to vivo in hundredths: 4.35 becomes 435, and 6 becomes 600.
        assertEquals("435", sent.get("orderAmount"));
        assertEquals("cp-1", sent.get("cpOrderNumber"));
        // The two fields of the extraData JSON reach vivo as vivoSignature and extInfo.
        assertEquals("cp-sign", sent.get("vivoSignature"));
        assertEquals("role=7&server=2", sent.get("extInfo"));
        assertEquals("https://game.example/notify", sent.get("notifyUrl"));
        assertEquals("105000001", sent.get("appId"));
        assertEquals("cp-1", got.value.getString(ChannelVivo.KEY_ORDER_ID));
        // One trans number is recorded as complete with the flag false, so a normal payment is not
        // reported as a missed order.
        assertEquals("[false]", VivoUnionSDK.completedOrders.values().toString());

        Got<Bundle> repeat = new Got<>();
        // This second request comes inside the pay window and is dropped: nothing reaches vivo and
        // the callback is never called.
        sdk.doPayBySDK(activity, payInfo("6", "cp-2"), repeat);
        assertEquals(1, VivoUnionSDK.payments.size());
        assertFalse(repeat.done());

        GameSetup.waitPayWindow();
        VivoUnionSDK.setPaid(false);
        Got<Bundle> unpaid = new Got<>();
        // The stub answers -1 for an unpaid order, and the test expects the SDK to map it to
        // -100201. The order is still recorded as the second payment.
        sdk.doPayBySDK(activity, payInfo("6", "cp-3"), unpaid);
        assertEquals("600", VivoUnionSDK.payments.get(1).toMapParams().get("orderAmount"));
        assertEquals(-100201, unpaid.error.getCode());
    }

    @Test
    public void resendBroadcastPaysTheLastOrderAgain() throws Exception {
        Activity activity = startGame(false);
        GameSetup.waitPayWindow();
        sdk.doPayBySDK(activity, payInfo("6", "cp-resend"), new Got<>());
        // The broadcast names the app's package explicitly, and idling the main looper delivers it
        // before the check.
        activity.sendBroadcast(new Intent(BroadCastUtils.ACTION_RESEND).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, VivoUnionSDK.payments.size());
        assertEquals("cp-resend", VivoUnionSDK.payments.get(1).toMapParams().get("cpOrderNumber"));
    }

    @Test
    public void onlyCreateRoleReachesVivo() {
        Activity activity = startGame(false);
        JSMasterPlatformSubUserInfo role = new JSMasterPlatformSubUserInfo();
        role.setRoleId("role-1");
        // ENTER_SERVER is not forwarded; only CREATE_ROLE produces a vivo role report.
        sdk.submitUserInfo(activity, JSMasterGameAction.ENTER_SERVER, role);
        assertTrue(VivoUnionSDK.roleReports.isEmpty());
        sdk.submitUserInfo(activity, JSMasterGameAction.CREATE_ROLE, role);
        assertEquals("role-1", VivoUnionSDK.roleReports.get(0).roleId);
    }

    @Test
    public void quitCancelKeepsTheGameAndConfirmEndsIt() {
        Activity activity = startGame(false);
        StringBuilder told = new StringBuilder();
        JSMasterQuitCallBack quitCallBack = new JSMasterQuitCallBack() {
            @Override
            public void quit() {
                told.append("quit;");
            }

            @Override
            public void cancel() {
                told.append("cancel;");
            }
        };
        // After the reset, exit is not confirmed, so only cancel is told.
        sdk.quit(activity, quitCallBack);
        assertEquals("cancel;", told.toString());

        VivoUnionSDK.setExitConfirmed(true);
        SecurityManager previous = System.getSecurityManager();
        // This SecurityManager turns System.exit into an exception so the test process survives.
        // checkPermission is left empty to allow everything else, and the previous manager is
        // restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            sdk.quit(activity, quitCallBack);
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // quit() is told before the process exits with status 0.
        assertEquals("cancel;quit;", told.toString());
    }

    @Test
    public void channelFacts() {
        assertEquals("vivo", sdk.getChannelName());
        assertArrayEquals(new String[]{"appId"}, sdk.getConfigKeys());
        assertEquals("4.7.6.4", sdk.getPlatformVersion());
        assertTrue(sdk.hadPlatformQuitUI());
        // With no one signed in, getUsername gives an empty string rather than null.
        assertEquals("", sdk.getUsername());
    }
}
