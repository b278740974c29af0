/*
 * Stand-in for the JSMaster server (the SDK's own game server): a small HTTP server on this machine
 * that answers, from its input, the three requests of JSMasterHttp. Login verify issues a token for the
 * vivo user it is given (and refuses one without an authtoken); order creation makes an order id and a
 * signature computed from the order (refused for a token it did not issue or an amount not above 0);
 * the missed-order check answers result 1 only for an order it created. Every reply sets a session
 * cookie.
 */
package com.midevio.master.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class JSMasterServer {
    private static final String SIGN_KEY = UUID.randomUUID().toString();

    private final HttpServer server;
    private final Map<String, String> userOfToken = new ConcurrentHashMap<>();
    private final Map<String, Long> registerTimes = new ConcurrentHashMap<>();
    private final Map<String, Integer> payTimes = new ConcurrentHashMap<>();
    private final Map<String, String> signatureOfOrder = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    private JSMasterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/login/verify", exchange -> reply(exchange, () -> verifyLogin(readForm(exchange))));
        server.createContext("/api/pay/order", exchange -> reply(exchange, () -> createOrder(readForm(exchange))));
        server.createContext("/api/vivo/budan", exchange -> reply(exchange, () -> checkOrder(readForm(exchange))));
        server.start();
    }

    /** Starts the server on this machine's loopback address; port 0 takes a free one. */
    public static JSMasterServer start(int port) throws IOException {
        return new JSMasterServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The signature made for an order, or null for an order this server did not create. */
    public String signatureOf(String orderId) {
        return signatureOfOrder.get(orderId);
    }

    private JSONObject verifyLogin(Map<String, String> form) throws Exception {
        String openId = form.get("mOpenId");
        if (isEmpty(form.get("authtoken")) || isEmpty(openId)) {
            return result(0, "login not verified", null);
        }
        long now = System.currentTimeMillis() / 1000;
        String token = md5(form.get("channel_code") + openId + form.get("authtoken") + now + SIGN_KEY);
        userOfToken.put(token, openId);
        registerTimes.putIfAbsent(openId, now);
        return result(1, "ok", new JSONObject().put("username", form.get("channel_code") + "_" + openId)
                .put("token", token).put("timestamp", String.valueOf(now))
                .put("register_time", String.valueOf(registerTimes.get(openId)))
                .put("pay_times", payTimes.getOrDefault(openId, 0)));
    }

    private JSONObject createOrder(Map<String, String> form) throws Exception {
        String user = userOfToken.get(String.valueOf(form.get("token")));
        long amount = Long.parseLong(form.getOrDefault("orderAmount", "0"));
        if (user == null || amount <= 0) {
            return result(0, "order refused", null);
        }
        String orderId = "JS" + System.currentTimeMillis() + orderCount.incrementAndGet();
        String notifyUrl = "http://localhost:" + getPort() + "/api/vivo/notify";
        String signature = md5("appId=" + form.get("appId") + "&cpOrderNumber=" + orderId + "&notifyUrl=" + notifyUrl
                + "&orderAmount=" + amount + "&productName=" + form.get("productName") + "&" + SIGN_KEY);
        signatureOfOrder.put(orderId, signature);
        payTimes.merge(user, 1, Integer::sum);
        return result(1, "ok", new JSONObject().put("order_id", orderId)
                .put("ext", new JSONObject().put("vivoSignature", signature).toString())
                .put("extra", form.getOrDefault("extra_data", "")).put("notify_url", notifyUrl));
    }

    private JSONObject checkOrder(Map<String, String> form) throws Exception {
        boolean known = signatureOfOrder.containsKey(String.valueOf(form.get("order_id")));
        return result(1, "ok", new JSONObject().put("result", known ? 1 : 0));
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data);
    }

    /** The URL-encoded body "a=1&b=2" as sent by JSMasterAsyTask. */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private interface Answer {
        JSONObject answer() throws Exception;
    }

    private static void reply(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body;
        try {
            body = answer.answer().toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + UUID.randomUUID() + "; Path=/");
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
