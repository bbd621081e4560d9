/*
 * Base activity whose subclass supplies a WebView, on which initWebView enables JavaScript and DOM
 * storage.
 */
package com.jalvator.game;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * An activity that hosts its page in the WebView that getWebView returns.
 */
public abstract class BaseWebActivity extends BaseActivity {

    protected abstract WebView getWebView();

    /**
     * Turns on what the game page and its bridge need: JavaScript and DOM storage.
     */
    protected void initWebView() {
        // getWebView must already return a non-null view, so call this after the layout is set.
        WebSettings settings = getWebView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
