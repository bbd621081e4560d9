/*
 * Shared test helper. It points AppConfig.sdkUrl at a local SdkServer, stores a prior agreement,
 * launches the manifest's launcher activity after clearing InitActivity's static init flag, and
 * idles the main looper while it polls a condition. It also finds the page's WebView and the
 * JsInterface registered under "jimiJS".
 */
package com.jalvator.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenletix.config.AppConfig;
import com.fenletix.server.SdkServer;
import com.fenletix.utils.JsInterface;
import com.fenletix.utils.Seference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host does: starts the SDK server replacement and the launcher activity,
 * and runs the main looper until something happens.
 */
final class Driver {
    private Driver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SDK server replacement on a free loopback port, with WebApi pointed at it. */
    static SdkServer startServer(String payType) throws Exception {
        // The current AppConfig.appKey is handed to the server, and sdkUrl is replaced by the
        // server's url(), so all later WebApi requests go to it.
        SdkServer server = new SdkServer("http://localhost:0", AppConfig.appKey, payType);
        AppConfig.sdkUrl = server.url();
        return server;
    }

    /** As if the player had agreed on an earlier start. */
    static void agreed() {
        // Writes the same preference that the agreement screen stores when the player agrees, so
        // the next launch skips that screen.
        new Seference(app()).savePreferenceData("agrement", "agree", "1");
    }

    /** Starts the launcher activity of the manifest, as in a new process. */
    static ActivityController<? extends InitActivity> launch() throws Exception {
        // The private static init flag would otherwise carry over from an earlier launch in the
        // same JVM, so it is reset through reflection first.
        Field init = InitActivity.class.getDeclaredField("init");
        init.setAccessible(true);
        init.setBoolean(null, false);
        // The class comes from the manifest's launcher intent, so whatever subclass is declared
        // there is what gets built; asSubclass throws if that class is not an InitActivity.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends InitActivity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(InitActivity.class);
        // setup drives the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling the main looper, then sleeping 10 ms, which is roughly 5
        // seconds in all before failing. The sleeps let background threads, such as WebApi
        // requests, finish and post back to the looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static WebView webView(InitActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    static JsInterface bridge(InitActivity activity) {
        // The cast assumes that whatever is registered under "jimiJS" is a JsInterface.
        return (JsInterface) shadowOf(webView(activity)).getJavascriptInterface("jimiJS");
    }
}
