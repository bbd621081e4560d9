/*
 * Posts form-encoded parameters, signed with MD5, to the SDK server and turns the JSON answer into
 * a MobileUser for third-party login or a PayData for any other action. startThreadRequest runs
 * request on a new thread. request builds the URL from AppConfig.sdkUrl, writes formBody, and
 * passes the listener an HTTP status, ERROR_NETWORK, ERROR_PARSE or the parsed object.
 * AppConfig.sdkUrl must be set beforehand, as ConfigUtils.getConfigData does.
 */
package com.fenletix.config;

import android.util.Log;

import com.fenletix.http.ApiRequestListener;
import com.fenletix.model.MobileUser;
import com.fenletix.model.PayData;
import com.fenletix.utils.Utils;
import com.xiaomi.gamecenter.channel.apksig.util.HexEncoder;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Requests to the SDK server at AppConfig.sdkUrl. Each action is a path on that server.
 */
public class WebApi {
    private static final String TAG = "WebApi";
    public static final String THIRD_PLATFORM_LOGIN = "user/third_login";//第三方登录
    public static final String ACTION_CREATE = "pay/create_order";//创建订单
    /** No answer could be read from the server. */
    public static final int ERROR_NETWORK = -1;
    /** The server answered something other than the expected JSON. */
    public static final int ERROR_PARSE = -2;

    /**
     * Sends params, signed with appKey, on a thread of its own. The listener is called on that
     * thread: onSuccess with a MobileUser or a PayData, or onError with an HTTP status or one of
     * the ERROR codes.
     */
    public static void startThreadRequest(final String action, final ApiRequestListener listener,
                                          final Map<String, Object> params, final String appKey) {
        // Every call gets its own thread, named after the action, so several requests can run at
        // once; nothing here queues or cancels them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(action, listener, params, appKey);
            }
        }, "WebApi-" + action).start();
    }

    private static void request(String action, ApiRequestListener listener, Map<String, Object> params, String appKey) {
        String body;
        int status;
        try {
            // A null sdkUrl becomes the text "null/..." with no protocol, so URL throws, and the
            // catch below reports that as ERROR_NETWORK.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.sdkUrl + "/" + action).openConnection();
            // Both timeouts are 10 seconds; a server that is too slow ends in a timeout exception,
            // which is reported as ERROR_NETWORK.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written first, because getResponseCode is what sends the request and
            // waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(formBody(params, appKey).getBytes("UTF-8"));
            }
            status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes and redirects, goes to onError
            // with that status, and the body is never read.
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                listener.onError(status);
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                body = Utils.readAll(in);
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, action + " failed", e);
            listener.onError(ERROR_NETWORK);
            return;
        }
        Object result;
        try {
            JSONObject json = new JSONObject(body);
            // The action string alone picks the result type: only THIRD_PLATFORM_LOGIN yields a
            // MobileUser, while ACTION_CREATE and every other action are parsed as PayData.
            if (THIRD_PLATFORM_LOGIN.equals(action)) {
                MobileUser user = new MobileUser();
                // optString returns an empty string for a missing key, so absent fields never make
                // parsing fail; only a body that is not a JSON object leads to ERROR_PARSE.
                user.setCode(json.optString("code"));
                user.setMessage(json.optString("message"));
                user.setOpenid(json.optString("openid"));
                user.setUnname(json.optString("unname"));
                user.setLogin_token(json.optString("login_token"));
                user.setGame_token(json.optString("game_token"));
                result = user;
            } else {
                PayData payData = new PayData();
                payData.setCode(json.optString("code"));
                payData.setMessage(json.optString("message"));
                payData.setOrderid(json.optString("orderid"));
                payData.setOtype(json.optString("otype"));
                result = payData;
            }
        } catch (Exception e) {
            Log.e(TAG, action + " answer unreadable: " + body, e);
            listener.onError(ERROR_PARSE);
            return;
        }
        // onSuccess is called outside both try blocks, so an exception thrown by the listener is
        // not turned into an error code and ends the request thread instead.
        listener.onSuccess(result);
    }

    /**
     * The params and their sign as a form body.
     */
    static String formBody(Map<String, Object> params, String appKey) throws Exception {
        // Every pair is URL-encoded and followed by '&', so the sign always comes last. For
        // example, {a=1} with sign s gives "a=1&sign=s". The pairs follow the map's own order,
        // while the sign uses sorted order.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
        }
        return form.append("sign=").append(sign(params, appKey)).toString();
    }

    /**
     * The MD5 of the params sorted by name, as name=value joined with &amp;, followed by the app
     * key.
     */
    public static String sign(Map<String, ?> params, String appKey) throws Exception {
        StringBuilder text = new StringBuilder();
        // The TreeMap sorts by name, so the sign does not depend on the caller's map order. Values
        // are appended raw, not URL-encoded. For example, {b=2, a=1} with key k hashes the text
        // "a=1&b=2k".
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // An empty map signs the app key alone, and a null appKey is appended as the text "null".
        return md5(text + appKey);
    }

    public static String md5(String text) throws Exception {
        // The result is always 32 lower-case hex digits: MD5 gives 16 bytes, and HexEncoder writes
        // two digits per byte.
        return HexEncoder.encode(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
    }
}
