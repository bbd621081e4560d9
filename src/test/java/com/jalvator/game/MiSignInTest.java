/*
 * Checks the Mi sign-in path against a loopback SdkServer that issues login tokens and answers
 * orders with pay type "1". The first test follows a tap on the loading view through the server
 * round trip to the game page. It then checks that openid and token reach the JavaScript bridge,
 * AppConfig, statistics, preferences and a file on external storage. The second test drives the
 * page-finished callback by hand to time the loading overlay's fade. The third checks which
 * sign-in outcomes reach LoginListener.onCancel.
 */
package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.fenletix.common.FENLETIX;
import com.fenletix.common.JiMiSDK;
import com.fenletix.common.LoginListener;
import com.fenletix.config.AppConfig;
import com.fenletix.server.SdkServer;
import com.fenletix.utils.JsInterface;
import com.fenletix.utils.Seference;
import com.fenletix.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiSignInTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = Driver.startServer("1");
        Driver.agreed();
        // Blank, so sign-in loads h5GameUrl. The overlay test sets it to show that a non-blank
        // value takes precedence, and the field is static, so it is cleared again before every
        // test.
        AppConfig.loginH5GameUrl = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInLoadsGamePageWithAccountOnBridge() throws Exception {
        InitActivity activity = Driver.launch().get();
        WebView webView = Driver.webView(activity);
        // Nothing may load before the tap: the Mi account is set only on the next line.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        MiCommplatform.getInstance().account = new MiAccountInfo("1001", "session-1");
        activity.findViewById(R.id.loading).performClick();
        // Sign-in makes an HTTP call to the server, so the test polls for the page rather than
        // asserting at once.
        Driver.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);

        assertEquals(AppConfig.h5GameUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
        JsInterface bridge = Driver.bridge(activity);
        // 32 characters is the length of the md5-based openid and tokens that the server hands
        // back.
        assertEquals(32, bridge.getOpenId().length());
        assertEquals(32, bridge.getToken().length());
        assertEquals(bridge.getOpenId(), AppConfig.openid);
        assertEquals(bridge.getOpenId(), JiMiSDK.getStatisticsSDK().loginOpenid);
        assertEquals(AppConfig.Token, new Seference(activity).getPreferenceData("account", "token"));
        // The server names the account "mi_" plus the uid.
        assertEquals("mi_1001", new Seference(activity).getPreferenceData("account", "name"));
        String kept = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), Utils.USER_FILE).toPath()), "UTF-8");
        assertTrue(kept, kept.contains("mi_1001") && kept.contains(AppConfig.Token));
        activity.finish();
    }

    @Test
    public void overlayFadesTwoSecondsAfterPageFinishesAndWaitsForResume() throws Exception {
        InitActivity activity = Driver.launch().get();
        AppConfig.loginH5GameUrl = "https://game.example.com/h5/login.html";
        activity.loadUrl("o-1", "t-1");
        WebView webView = Driver.webView(activity);
        assertEquals(AppConfig.loginH5GameUrl, shadowOf(webView).getLastLoadedUrl());
        View loading = activity.findViewById(R.id.loading);
        // Robolectric's WebView loads no page, so the client's onPageFinished is called directly.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConfig.loginH5GameUrl);
        // At 1990 ms, just under two seconds after the page finished, no fade has started. Another
        // 500 ms covers the rest of the delay and the fade, leaving the view gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertNull(loading.getAnimation());
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, loading.getVisibility());
        activity.finish();

        ActivityController<? extends InitActivity> controller = Driver.launch();
        loading = controller.get().findViewById(R.id.loading);
        webView = Driver.webView(controller.get());
        // Paused before the page finishes: three seconds pass with the overlay still up, and only
        // after resume does it fade within 500 ms.
        controller.pause();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConfig.h5GameUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, loading.getVisibility());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, loading.getVisibility());
        controller.get().finish();
    }

    @Test
    public void refusedLoginAndCancelCodesReportCancelOtherCodesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(InitActivity.class).get();
        List<String> calls = new ArrayList<>();
        LoginListener listener = new LoginListener() {
            @Override
            public void onSuccess(Object obj) {
                calls.add("success");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // An empty session is refused by the server, and the refusal is expected to arrive as
        // cancel.
        MiCommplatform.getInstance().account = new MiAccountInfo("1001", "");
        FENLETIX.login(activity, listener);
        Driver.waitFor(() -> !calls.isEmpty());
        assertEquals("[cancel]", calls.toString());

        MiCommplatform.getInstance().account = null;
        // With no account, each of these codes, set as loginCancelCode, is expected to report
        // cancel at once, since the list is read right after the loop without waiting.
        for (int code : new int[]{-102, -12, -18006, -1}) {
            MiCommplatform.getInstance().loginCancelCode = code;
            FENLETIX.login(activity, listener);
        }
        assertEquals("[cancel, cancel, cancel, cancel]", calls.toString());
        assertFalse(calls.contains("success"));
    }
}
