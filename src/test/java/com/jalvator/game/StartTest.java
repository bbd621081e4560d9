/*
 * Checks how the app starts: the application class, values read from configuration at start, the
 * launch screen after the terms are agreed, and that only one launch screen lives at a time. The
 * second test makes init fail through an empty h5GameUrl, which JiMiSDK.initInterface answers with
 * fail, and then retries it with a tap.
 */
package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenletix.common.FENLETIX;
import com.fenletix.common.GSApplication;
import com.fenletix.config.AppConfig;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReadsConfigInitsAndStaysOnLaunchScreenWithoutAccount() throws Exception {
        assertTrue(Driver.app() instanceof GSApplication);
        // Read at start from the app's configuration; the test pins the expected id.
        assertEquals("2882303761520000001", MiCommplatform.getAppInfo().getAppId());
        assertEquals("file:///android_asset/agreement.html", FENLETIX.xieyi);
        Driver.agreed();

        ActivityController<? extends InitActivity> controller = Driver.launch();
        InitActivity activity = controller.get();
        TextView tip = activity.findViewById(R.id.tip);
        assertEquals(activity.getString(R.string.click_to_login), tip.getText().toString());
        assertTrue(MiCommplatform.getInstance().userAgreed);

        // While the first screen is open, any further launch finishes itself, but a recreate of
        // the first one does not.
        InitActivity second = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertTrue(Robolectric.buildActivity(InitActivity.class).setup().get().isFinishing());
        assertFalse(activity.isFinishing());

        InitActivity recreated = controller.recreate().get();
        assertFalse(recreated.isFinishing());
        recreated.finish();
    }

    @Test
    public void failedInitShowsToastAndTapRetries() throws Exception {
        Driver.agreed();
        String url = AppConfig.h5GameUrl;
        AppConfig.h5GameUrl = "";
        // Cleared first, so that the later true can only come from the retried init; a failed init
        // is expected to leave it false.
        MiCommplatform.getInstance().userAgreed = false;
        InitActivity activity = Driver.launch().get();
        TextView tip = activity.findViewById(R.id.tip);
        assertEquals(activity.getString(R.string.init_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.click_to_login), tip.getText().toString());
        assertFalse(MiCommplatform.getInstance().userAgreed);

        AppConfig.h5GameUrl = url;
        ShadowToast.reset();
        // The tap repeats init, now with the game URL restored, and idling the main looper lets
        // the retry finish.
        activity.findViewById(R.id.loading).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(MiCommplatform.getInstance().userAgreed);
        activity.finish();
    }
}
