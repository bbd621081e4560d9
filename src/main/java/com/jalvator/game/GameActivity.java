/*
 * Hosts the H5 game in a full-screen WebView with a loading cover on top. onCreate inflates a
 * layout looked up by name, exposes a JsInterface to the page as "jimiJS" and installs clients
 * that show script alerts natively and fade the cover two seconds after each page load. Subclasses
 * call loadUrl after login: it hands the openId and token to the JsInterface, then loads the login
 * URL or, if that is empty, the init URL. The pause and hidden flags hold the fade back while the
 * activity is paused and replay it in onResume.
 */
package com.jalvator.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletix.config.AppConfig;
import com.fenletix.utils.JsInterface;

public abstract class GameActivity extends BaseWebActivity {

    private static final String TAG = "GameActivity";

    /**
     * Created in onCreate on the main thread for the delayed fade; onDestroy drops its pending
     * work.
     */
    private Handler handler;

    private WebView webView;

    private JsInterface jsInterface;

    protected View loading;

    /**
     * True from onPause until onResume, and read by hiddenLoading to defer the fade.
     */
    private boolean pause;

    /**
     * Set when a fade was asked for while paused, and replayed once by onResume.
     */
    private boolean hidden;

    /**
     * Turns false when the fade starts, so later calls to hiddenView return at once.
     */
    private boolean showLoading = true;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout and the ids "loading" and "webview" are resolved by name at runtime, so the
        // layout must contain views with those ids.
        setContentView(AppConfig.resourceId(this, "jm_activity_game", "layout"));
        handler = new Handler();
        loading = findViewById(AppConfig.resourceId(this, "loading", "id"));
        webView = findViewById(AppConfig.resourceId(this, "webview", "id"));
        initWebView();
        jsInterface = new JsInterface(this);
        // Page scripts reach the interface as "jimiJS"; it receives the openId and token later
        // through setUserInfo.
        webView.addJavascriptInterface(jsInterface, "jimiJS");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(final WebView webView, String url, String message, JsResult jsResult) {

                new AlertDialog.Builder(webView.getContext()).setMessage(message)
                        .setPositiveButton(R.string.confirm, null).create().show();
                // The alert is confirmed at once, so the script goes on without waiting for the
                // dialog's button. Returning true tells the WebView the alert was handled.
                jsResult.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "onProgressChanged " + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i(TAG, "onPageStarted " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "onPageFinished " + url);
                super.onPageFinished(view, url);
                // Each finished page queues one fade, 2000 ms later. Once the first fade has
                // started, the later runs return early in hiddenView.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLoading();
                    }
                }, 2000L);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.i(TAG, "onReceivedSslError");
                // On any SSL error the load is cancelled and the page is not shown.
                handler.cancel();
            }
        });
    }

    protected void loadUrl(String openId, String token) {

        // The credentials are stored before the page loads, so the page can read them from jimiJS
        // on start.
        setUserInfo(openId, token);

        String url;
        // The login URL wins when set; otherwise the init URL is loaded. The three logs below
        // print the same chosen URL.
        if (TextUtils.isEmpty(AppConfig.loginH5GameUrl)) {
            url = AppConfig.h5GameUrl;
            Log.i(TAG, "use init url");
        } else {
            url = AppConfig.loginH5GameUrl;
            Log.i(TAG, "use login url");
        }

        Log.i(TAG, "init url = " + url);
        Log.i(TAG, "login url = " + url);
        Log.i(TAG, "url = " + url);

        webView.loadUrl(url);
    }

    private void setUserInfo(String openId, String token) {
        Log.i(TAG, "openId = " + openId);
        jsInterface.setOpenId(openId);
        jsInterface.setToken(token);
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }

    @Override
    protected void onResume() {
        // pause is cleared before super.onResume, and a deferred fade is then replayed directly
        // through hiddenView.
        pause = false;
        super.onResume();

        if (hidden) {
            hidden = false;
            hiddenView(loading);
        }
    }

    @Override
    protected void onPause() {
        pause = true;
        super.onPause();
    }

    public void hiddenLoading() {
        // A fade asked for while paused would run unseen, so it is only marked here and done on
        // resume.
        if (pause) {
            hidden = true;
            return;
        }
        hiddenView(loading);
    }

    /**
     * The view is faded from alpha 1 to 0 over 300 ms and set GONE at the end. The guards make
     * repeat calls and calls on a GONE view do nothing.
     */
    private void hiddenView(final View view) {
        Log.i(TAG, "hiddenView");
        if (!showLoading) {
            Log.i(TAG, "hiddenView showLoading = false");
            return;
        }
        if (view.getVisibility() == View.GONE) {
            Log.i(TAG, "hiddenView view GONE");
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showLoading = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(alphaAnimation);

    }

    @Override
    protected void onDestroy() {
        // Pending fades are removed, so none runs against the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; the JsInterface
        // decides.
        jsInterface.exit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved "url" is always the init URL, even when the login URL was loaded.
        outState.putString("url", AppConfig.h5GameUrl);
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen immersive flags are set again each time focus returns, because the system
        // can show the bars while focus is elsewhere.
        if (hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    // set the content to appear under the system bars so that the
                                    // content doesn’t resize when the system bars hide and show.
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // On API 28 and above the window draws into the display cutout. The attributes are set
            // back to apply the change.
            if (Build.VERSION.SDK_INT >= 28) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(getWindow().getAttributes());
            }
        }
    }
}
