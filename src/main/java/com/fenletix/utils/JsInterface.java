/*
 * Object exposed to a WebView's JavaScript. Java code sets openId and token, and the page reads
 * them through the annotated getters. exit hops to the UI thread, runs FENLETIX.exit there and
 * finishes the activity once the exit is confirmed.
 */
package com.fenletix.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.fenletix.common.ExitListener;
import com.fenletix.common.FENLETIX;

/**
 * The bridge that pages reach from JavaScript: the signed-in openId and token, and exit.
 */
public class JsInterface {
    private final Activity activity;
    private String openId;
    private String token;

    public JsInterface(Activity activity) {
        this.activity = activity;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns null until setOpenId has been called; getToken behaves the same way with setToken.
     */
    @JavascriptInterface
    public String getOpenId() {
        return openId;
    }

    @JavascriptInterface
    public String getToken() {
        return token;
    }

    /**
     * Asks the SDK to exit, and finishes the activity once the exit is confirmed.
     */
    @JavascriptInterface
    public void exit() {
        // JavaScript calls arrive on a WebView background thread, so the exit flow is posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FENLETIX.exit(activity, new ExitListener() {
                    @Override
                    public void ExitSuccess(String exit) {
                        // Runs only when FENLETIX reports the exit; if it never calls back, the
                        // activity stays open.
                        activity.finish();
                    }
                });
            }
        });
    }
}
