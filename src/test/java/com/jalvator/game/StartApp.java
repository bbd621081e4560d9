/*
 * Runs one scripted session of the app and prints each step instead of asserting. System
 * properties choose the sign-in path, the accounts, whether the terms are already agreed and which
 * actions follow. It starts a loopback SdkServer, launches the activity, taps through the
 * agreement screen if one was started, then waits for the tip to vanish as the sign of a finished
 * sign-in. Once signed in it can pay, switch account and press back. It always ends by trying a
 * second launch and a restart.
 */
package com.jalvator.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elletra.sdk.activity.GsUseragrementActivity;
import com.fenletix.common.FENLETIX;
import com.fenletix.common.JiMiSDK;
import com.fenletix.config.AppConfig;
import com.fenletix.model.LoginMessageinfo;
import com.fenletix.model.PaymentInfo;
import com.fenletix.server.SdkServer;
import com.fenletix.utils.JsInterface;
import com.fenletix.utils.Seference;
import com.fenletix.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Starts the app under Robolectric and prints what the screen shows (see the README):
 * mvn test -Dtest=StartApp [-Dmi.uid=U -Dmi.session=S] [-Dswitch_login=1 -Djimi.openid=O
 * -Djimi.token=T] [-Dagreed=true] [-Dpay.amount=600.00 -Dpay.type=1] [-Dswitch=true] [-Dback=true]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Listens on the port in AppConfig.sdkUrl, or on a free one if the URL names none. sdkUrl
        // is not repointed, so the app calls the server where it is configured.
        SdkServer server = new SdkServer(AppConfig.sdkUrl, AppConfig.appKey, System.getProperty("pay.type", "1"));
        if (System.getProperty("switch_login") != null) {
            AppConfig.switch_login = System.getProperty("switch_login");
        }
        if (System.getProperty("mi.uid") != null) {
            // mi.session defaults to empty, which the server refuses, so a uid alone is expected
            // to end in cancel rather than sign-in.
            MiCommplatform.getInstance().account =
                    new MiAccountInfo(System.getProperty("mi.uid"), System.getProperty("mi.session", ""));
        }
        if (System.getProperty("jimi.openid") != null) {
            LoginMessageinfo account = new LoginMessageinfo();
            account.setResult("success");
            account.setOpenid(System.getProperty("jimi.openid"));
            // jimi.token has no default and stays null when it is not given.
            account.setGametoken(System.getProperty("jimi.token"));
            JiMiSDK.account = account;
        }
        // Boolean.getBoolean is true only when the property reads "true". Without it, the
        // agreement screen is expected to start.
        if (Boolean.getBoolean("agreed")) {
            Driver.agreed();
        }
        InitActivity activity = Driver.launch().get();
        TextView tip = activity.findViewById(R.id.tip);
        say("tip: " + tip.getText());
        // Takes the next started intent off the application's queue; null means no screen was
        // started.
        Intent agreement = shadowOf(Driver.app()).getNextStartedActivity();
        if (agreement != null) {
            say("agreement screen: " + agreement.getStringExtra("url"));
            GsUseragrementActivity screen =
                    Robolectric.buildActivity(GsUseragrementActivity.class, agreement).setup().get();
            say("agreement page loaded: " + shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
            say("click: " + ((TextView) screen.findViewById(R.id.agclose)).getText());
            screen.findViewById(R.id.agclose).performClick();
        }
        // waitFor signals a timeout with an AssertionError. Catching it prints the tip the user
        // would see instead of failing the run.
        try {
            Driver.waitFor(() -> tip.getVisibility() == View.GONE);
        } catch (AssertionError notSignedIn) {
            say("tip: " + tip.getText());
        }
        // A gone tip is taken as signed in; otherwise the game page, payment, switch and back
        // press are all skipped.
        if (tip.getVisibility() == View.GONE) {
            JsInterface bridge = Driver.bridge(activity);
            say("game page: " + shadowOf(Driver.webView(activity)).getLastLoadedUrl());
            say("jimiJS openId: " + bridge.getOpenId() + " token: " + bridge.getToken());
            // The JiMi path reports its float; the Mi path reports where the account was kept.
            if ("1".equals(AppConfig.switch_login)) {
                say("float shown: " + JiMiSDK.floatShown);
            } else {
                say("account kept: " + new Seference(activity).getPreferenceData("account", "name") + ", on external storage: "
                        + new File(Environment.getExternalStorageDirectory(), Utils.USER_FILE).exists());
            }
            if (System.getProperty("pay.amount") != null) {
                pay(activity);
            }
            if (Boolean.getBoolean("switch")) {
                FENLETIX.setUserListener(() -> say("signed out"));
                FENLETIX.switchAccount(activity);
            }
            if (Boolean.getBoolean("back")) {
                activity.onBackPressed();
                Driver.waitFor(() -> true);
                say("back press: game finished " + activity.isFinishing());
            }
        }
        // A second launch while the first is still open is expected to finish itself at once.
        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        say("second launch finished at once: " + second.isFinishing());
        // The first screen is finished before relaunching, so the printout shows how a fresh
        // launch treats the earlier agreement.
        activity.finish();
        TextView restarted = Driver.launch().get().findViewById(R.id.tip);
        say("restart: agreement screen again: " + (shadowOf(Driver.app()).getNextStartedActivity() != null)
                + ", tip: " + restarted.getText());
        server.stop();
    }

    /** Sends a role, then pays for it; the SDK server's pay type decides where the payment goes. */
    private static void pay(InitActivity activity) throws InterruptedException {
        FENLETIX.setExtData(activity, "enterServer", "r1", "hero", "30", "m", "7", "zone 7", "500", "9000", "3", "0", "0", "");
        say("role data: JiMi " + String.join(",", JiMiSDK.extData) + "; Mi " + MiCommplatform.getInstance().roleData.getRoleName());
        PaymentInfo payment = new PaymentInfo();
        // The current time keeps each run's order id distinct.
        payment.setCporderid("cp-" + System.currentTimeMillis());
        payment.setOrdername("gems");
        payment.setAmount(System.getProperty("pay.amount"));
        payment.setRoleid("r1");
        payment.setRolename("hero");
        payment.setLevel("30");
        payment.setServerno("7");
        payment.setZoneName("zone 7");
        // A one-element array lets the lambda store the answer, since a captured local must be
        // effectively final.
        String[] answer = new String[1];
        FENLETIX.payment(activity, payment, result -> answer[0] = String.valueOf(result));
        try {
            // Stops at the first of an answer or a dialog; a server refusal shows a dialog and
            // leaves the answer empty.
            Driver.waitFor(() -> answer[0] != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        } catch (AssertionError noAnswer) {
            say("payment: no answer");
            return;
        }
        // A set buyInfo means Mi pay took the order, payData means JiMi coin pay did, and neither
        // means a dialog is what appeared.
        MiBuyInfo buy = MiCommplatform.getInstance().buyInfo;
        if (buy != null) {
            say("Mi pay: order " + buy.getCpOrderId() + ", amount " + buy.getAmount() + ", extra " + buy.getExtraInfo());
        } else if (JiMiSDK.payData != null) {
            say("JiMi coin pay: order " + JiMiSDK.payData.getOrderid());
        } else {
            say("tip shown: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        say("payment answer: " + answer[0]);
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
