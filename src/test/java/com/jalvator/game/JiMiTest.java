/*
 * Runs the launch screen through the JiMi sign-in path, which AppConfig.switch_login "1" selects,
 * with JiMiSDK.login answering whatever JiMiSDK.account holds. setUp agrees to the terms and
 * presets a successful account, so a plain launch signs in by itself. Tests that want another
 * outcome overwrite account before calling FENLETIX.login. The shared listener appends to calls
 * and each assertion reads the whole list, so the order of sign-in attempts matters. The last test
 * sets switch_login to "0" and then back to "1", to show that switchAccount reaches the user
 * listener only on the JiMi path.
 */
package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenletix.common.FENLETIX;
import com.fenletix.common.JiMiSDK;
import com.fenletix.common.LoginListener;
import com.fenletix.config.AppConfig;
import com.fenletix.model.LoginMessageinfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JiMiTest {
    private final List<String> calls = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(Object obj) {
            // Records floatShown as it stands when success arrives, so the list shows whether the
            // float was already up at that moment.
            calls.add("success " + JiMiSDK.floatShown);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() {
        Driver.agreed();
        AppConfig.switch_login = "1";
        // JiMiSDK.account is static and switchAccount nulls it, so each test starts again from a
        // fresh successful account.
        JiMiSDK.account = account("success");
    }

    private static LoginMessageinfo account(String result) {
        LoginMessageinfo account = new LoginMessageinfo();
        account.setResult(result);
        account.setOpenid("jimi-openid");
        account.setGametoken("jimi-token");
        return account;
    }

    @Test
    public void signInLoadsGameWithFloatAndBackPressExits() throws Exception {
        AppConfig.is_sdk_float_on = "1";
        InitActivity activity = Driver.launch().get();
        assertEquals(AppConfig.h5GameUrl, shadowOf(Driver.webView(activity)).getLastLoadedUrl());
        assertEquals("jimi-openid", Driver.bridge(activity).getOpenId());
        assertEquals("jimi-token", Driver.bridge(activity).getToken());
        assertTrue(JiMiSDK.floatShown);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatOnlyWhenFlaggedAndOtherResultsCancel() throws Exception {
        // floatShown is static and setUp leaves it alone, so a true left by the first test would
        // otherwise carry over.
        JiMiSDK.floatShown = false;
        AppConfig.is_sdk_float_on = "0";
        InitActivity activity = Driver.launch().get();
        FENLETIX.login(activity, listener);
        JiMiSDK.account = account("fail");
        FENLETIX.login(activity, listener);
        JiMiSDK.account = null;
        FENLETIX.login(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The "success" account gives success with the float still down, because is_sdk_float_on
        // is "0". A "fail" result and a null account both give cancel.
        assertEquals("[success false, cancel, cancel]", calls.toString());
        assertFalse(JiMiSDK.floatShown);
        activity.finish();
    }

    @Test
    public void miExitFinishesOnlyOnExitCode() throws Exception {
        AppConfig.switch_login = "0";
        InitActivity activity = Driver.launch().get();
        MiCommplatform.getInstance().exitCode = 0;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        MiCommplatform.getInstance().exitCode = MiCommplatform.EXIT;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchAccountTellsUserListenerOnJiMiPathOnly() throws Exception {
        FENLETIX.setUserListener(() -> calls.add("logout"));
        AppConfig.switch_login = "0";
        FENLETIX.switchAccount(Driver.app());
        assertEquals("[]", calls.toString());
        AppConfig.switch_login = "1";
        FENLETIX.switchAccount(Driver.app());
        assertEquals("[logout]", calls.toString());
    }
}
