/*
 * Replacement for the SDK server, which is not to be had: a small working server on this
 * machine's loopback, on Java's built-in HTTP server, that answers WebApi's two actions. It checks
 * the sign made with the app key, signs a Mi uid and session in, and creates orders for the login
 * tokens that it issued, with the pay type of its own setting ("1": Mi pay, else JiMi coin pay).
 */
package com.fenletix.server;

import com.fenletix.config.WebApi;
import com.fenletix.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    private final HttpServer server;
    private final String appKey;
    private final String payType;
    /** openid by the login token that was issued for it */
    private final Map<String, String> openidByToken = new ConcurrentHashMap<>();
    private final AtomicInteger orders = new AtomicInteger();

    /**
     * Starts on loopback at the port of url (0 takes a free one).
     */
    public SdkServer(String url, String appKey, String payType) throws IOException {
        this.appKey = appKey;
        this.payType = payType;
        int port = URI.create(url).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Math.max(port, 0)), 0);
        server.createContext("/" + WebApi.THIRD_PLATFORM_LOGIN, exchange -> answer(exchange, true));
        server.createContext("/" + WebApi.ACTION_CREATE, exchange -> answer(exchange, false));
        server.start();
    }

    /** The address that WebApi is to be pointed at. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean login) throws IOException {
        JSONObject result;
        try {
            Map<String, String> params = parseForm(Utils.readAll(exchange.getRequestBody()));
            String sign = params.remove("sign");
            if (!WebApi.sign(params, appKey).equals(sign)) {
                result = refuse(4, "bad sign");
            } else if (login) {
                result = login(new JSONObject(new JSONObject(params.get("context")).getString("login_data")));
            } else {
                result = createOrder(params.get("access_token"), new JSONObject(params.get("context")));
            }
        } catch (Exception e) {
            result = refuse(5, "bad request: " + e.getMessage());
        }
        byte[] body = result.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject login(JSONObject loginData) throws Exception {
        String uid = loginData.optString("uid");
        String session = loginData.optString("session");
        if (uid.isEmpty() || session.isEmpty()) {
            return refuse(1, "empty uid or session");
        }
        String openid = WebApi.md5("openid:" + uid);
        String loginToken = WebApi.md5("login:" + uid + ":" + session);
        openidByToken.put(loginToken, openid);
        return new JSONObject().put("code", "0").put("message", "ok").put("openid", openid)
                .put("unname", "mi_" + uid).put("login_token", loginToken)
                .put("game_token", WebApi.md5("game:" + uid + ":" + session));
    }

    private JSONObject createOrder(String accessToken, JSONObject context) throws Exception {
        if (!openidByToken.containsKey(accessToken)) {
            return refuse(2, "unknown token");
        }
        double amount;
        try {
            amount = Double.parseDouble(context.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return refuse(3, "bad amount: " + context.optString("amount"));
        }
        return new JSONObject().put("code", "0").put("message", "ok")
                .put("orderid", "JM" + System.currentTimeMillis() + "-" + orders.incrementAndGet())
                .put("otype", payType);
    }

    private static JSONObject refuse(int code, String message) {
        try {
            return new JSONObject().put("code", String.valueOf(code)).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
