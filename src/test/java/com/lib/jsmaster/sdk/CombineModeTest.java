/*
 * Robolectric tests of combine mode and of JSMasterAsyTask. A JSMasterServer is started once for
 * the class on the port of JSMasterHttp.BASE_URL, so requests built from that base reach it, and
 * it is stopped after all tests. The vivo side is set up through VivoUnionSDK's static setters and
 * checked through its recorded payments and completed orders. The login and pay helpers wait until
 * their callback has reported before the test reads value or error. The last two tests use their
 * own addresses instead of this server.
 */
package com.lib.jsmaster.sdk;

import static com.lib.jsmaster.sdk.GameSetup.payInfo;
import static com.lib.jsmaster.sdk.GameSetup.startGame;
import static com.lib.jsmaster.sdk.GameSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lib.csmaster.sdk.ChannelVivo;
import com.lib.jsmaster.sdk.GameSetup.Got;
import com.midevio.master.callback.JSMasterHttpCallBack;
import com.midevio.master.entity.user.JSMasterGotUserInfo;
import com.midevio.master.http.JSMasterAsyTask;
import com.midevio.master.http.JSMasterHttp;
import com.midevio.master.server.JSMasterServer;
import com.sun.net.httpserver.HttpServer;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** What goes through the JSMaster server, here its stand-in at the jsmaster.server setting. */
@RunWith(RobolectricTestRunner.class)
public class CombineModeTest {

    /**
     * Shared by all tests; payment tests compare server.signatureOf(orderId) with the
     * vivoSignature that vivo received.
     */
    private static JSMasterServer server;
    private final JSMasterSDK sdk = JSMasterSDK.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // The port comes from BASE_URL, so the server listens where the SDK sends its requests;
        // with the default BASE_URL this is 8080.
        server = JSMasterServer.start(URI.create(JSMasterHttp.BASE_URL).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Sets the vivo account with the given authtoken before each login, so one test can log in
     * twice with different tokens.
     */
    private Got<JSMasterGotUserInfo> login(Activity activity, String authtoken) throws InterruptedException {
        VivoUnionSDK.setAccount("player", "open-1", authtoken);
        Got<JSMasterGotUserInfo> got = new Got<>();
        sdk.login(activity, got);
        waitFor(got::done);
        return got;
    }

    private Got<Bundle> pay(Activity activity, String amount) throws InterruptedException {
        // Called before every pay, including the second pay within one test.
        GameSetup.waitPayWindow();
        Got<Bundle> got = new Got<>();
        sdk.doPayBySDK(activity, payInfo(amount, "cp-1"), got);
        waitFor(got::done);
        return got;
    }

    @Test
    public void loginIsVerifiedByTheServer() throws Exception {
        Activity activity = startGame(true);
        JSMasterGotUserInfo user = login(activity, "auth-1").value;
        // The expected name is vivo_ followed by the open id: open-1 gives vivo_open-1.
        assertEquals("vivo_open-1", user.getUserName());
        assertEquals("open-1", user.getChanenelUid());
        assertNotEquals("auth-1", user.getToken());

        // Logging in with an empty authtoken must fail with code -100103 instead of succeeding.
        assertEquals(-100103, login(activity, "").error.getCode());
    }

    @Test
    public void payTakesTheServersOrderAndSignatureAndMapsARefusedOrder() throws Exception {
        Activity activity = startGame(true);
        login(activity, "auth-1");
        // With setPaid(true), the first pay is expected to succeed and return the order id in its
        // Bundle.
        VivoUnionSDK.setPaid(true);
        Got<Bundle> paid = pay(activity, "6");
        // The first recorded payment holds the parameters the channel sent to vivo, read here as a
        // string map.
        Map<String, String> sent = VivoUnionSDK.payments.get(0).toMapParams();
        String orderId = sent.get("cpOrderNumber");
        assertNotNull(server.signatureOf(orderId));
        assertEquals(server.signatureOf(orderId), sent.get("vivoSignature"));
        assertEquals(payInfo("6", "cp-1").getExtraData(), sent.get("extInfo"));
        // The game's amount "6" must reach vivo as "600".
        assertEquals("600", sent.get("orderAmount"));
        assertEquals(orderId, paid.value.getString(ChannelVivo.KEY_ORDER_ID));

        // An amount of "0" must be refused with code -100204.
        assertEquals(-100204, pay(activity, "0").error.getCode());
    }

    @Test
    public void missedOrderIsReportedOnlyWhenTheServerKnowsIt() throws Exception {
        // vivo may hand missed orders before the SDK's callback is set: they stay unreported
        ChannelVivo.getInstance().setCallback(null);
        ChannelVivo.getInstance().initApplication(RuntimeEnvironment.getApplication(), false);
        VivoUnionSDK.handMissedOrders(Arrays.asList(new OrderResultInfo("JS-early", "trans-early")));

        Activity activity = startGame(true);
        login(activity, "auth-1");
        // The pay fails with -100201, yet the first recorded payment carries the server's order
        // id, so the server knows that id.
        assertEquals(-100201, pay(activity, "6").error.getCode());
        String orderId = VivoUnionSDK.payments.get(0).toMapParams().get("cpOrderNumber");

        // checked one after another: the known one is answered last
        VivoUnionSDK.handMissedOrders(Arrays.asList(new OrderResultInfo("JS-unknown", "trans-unknown"),
                new OrderResultInfo(orderId, "trans-known")));
        // Because the known order is listed last, once it completes the unknown one has already
        // been checked, so its absence below is final and not merely undecided.
        waitFor(() -> VivoUnionSDK.completedOrders.containsKey("trans-known"));
        // Completed with TRUE because the server knows this order id.
        assertEquals(Boolean.TRUE, VivoUnionSDK.completedOrders.get("trans-known"));
        assertFalse(VivoUnionSDK.completedOrders.containsKey("trans-unknown"));
    }

    @Test
    public void asyTaskCancelsOnceOnADeadAddressAndKeepsOnlyLoginVerifyCookies() throws Exception {
        Activity activity = startGame(false);
        int deadPort;
        // Port 0 picks a free port; closing the socket right away leaves an address where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        StringBuilder calls = new StringBuilder();
        JSMasterHttpCallBack callBack = new JSMasterHttpCallBack() {
            @Override
            public void onResponse(String msg) {
                calls.append("response;");
            }

            @Override
            public void onCancel() {
                calls.append("cancel;");
            }
        };
        JSMasterAsyTask.newInstance().doPost("http://localhost:" + deadPort + "/api", null, callBack);
        waitFor(() -> calls.length() > 0);
        // The condition never holds, so this waits the full time and lets any second, late
        // callback show up in calls before the exact check below.
        waitFor(() -> false);
        // Exactly one cancel and no response: retries, if there are any, must not each report.
        assertEquals("cancel;", calls.toString());

        // The same file AppPreference uses; the cookie is expected under the key login_verify.
        SharedPreferences preferences = activity.getSharedPreferences("jsmaster_app", Context.MODE_PRIVATE);
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_VIVO_BUDAN, null, callBack);
        waitFor(() -> calls.toString().endsWith("response;"));
        // A reply from any other endpoint must not store a cookie.
        assertFalse(preferences.contains("login_verify"));
        JSMasterAsyTask.newInstance().doPost(JSMasterHttp.URL_LOGIN_VERIFY, null, callBack);
        waitFor(() -> preferences.contains("login_verify"));
        // The stored value is expected to be a cookie starting with sid=.
        assertTrue(preferences.getString("login_verify", "").startsWith("sid="));
    }

    @Test
    public void asyTaskGetPutsItsParametersOnTheUrlAndRetriesAStalledServer() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        ExecutorService threads = Executors.newCachedThreadPool();
        // Port 0 on loopback gives a free port. The cached pool lets a second request be handled
        // while the first handler sleeps; the default executor runs handlers on the server's own
        // thread and would block the retry.
        HttpServer stalling = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stalling.setExecutor(threads);
        stalling.createContext("/", exchange -> {
            // Only the first request stalls; each later request answers at once with its own query
            // string.
            if (requests.incrementAndGet() == 1) {
                try {
                    Thread.sleep(60_000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // String.valueOf turns a missing query into "null", so GET parameters left off the URL
            // would show up as that text instead of page=2.
            byte[] query = String.valueOf(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, query.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(query);
            }
        });
        stalling.start();
        StringBuilder got = new StringBuilder();
        Map<String, Object> params = new HashMap<>();
        params.put("page", "2");
        // doGET must put params on the URL and retry after the stalled first request; a cancel
        // would append cancel instead.
        JSMasterAsyTask.newInstance().doGET("http://localhost:" + stalling.getAddress().getPort() + "/list", params,
                new JSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String msg) {
                        got.append(msg);
                    }

                    @Override
                    public void onCancel() {
                        got.append("cancel");
                    }
                });
        waitFor(20, () -> got.length() > 0);
        // Stopping the server and the pool interrupts the sleeping first handler, which then
        // returns without answering.
        stalling.stop(0);
        threads.shutdownNow();
        // Exactly page=2: one answer from the retry and nothing from the stalled request or a
        // cancel.
        assertEquals("page=2", got.toString());
    }
}
