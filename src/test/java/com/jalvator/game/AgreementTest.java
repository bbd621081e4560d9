/*
 * Robolectric tests of the user-agreement screen around InitActivity. On a first launch,
 * initialization waits until the player agrees, and the answer is stored under file "agrement",
 * key "agree", so the next launch skips the screen. FENLETIX.setXieYi opens the screen on demand:
 * back steps through the page's history before closing it. With miappid set to the literal
 * "YOUR_MI_APP_ID", no agreement screen is started at all.
 */
package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elletra.sdk.activity.GsUseragrementActivity;
import com.fenletix.common.FENLETIX;
import com.fenletix.utils.Seference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /**
     * Takes the next started intent, checks that it targets GsUseragrementActivity with
     * FENLETIX.xieyi as its url extra, and builds that activity from the intent. If nothing was
     * started, the intent is null and the test fails on getComponent.
     */
    private GsUseragrementActivity openedAgreement() {
        Intent intent = shadowOf(Driver.app()).getNextStartedActivity();
        assertEquals(GsUseragrementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FENLETIX.xieyi, intent.getStringExtra("url"));
        return Robolectric.buildActivity(GsUseragrementActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartWaitsForAgreementThenInitGoesOnAndNextStartSkipsIt() throws Exception {
        InitActivity activity = Driver.launch().get();
        TextView tip = activity.findViewById(R.id.tip);
        // Just after launch the tip still shows the init text, because initialization waits for
        // the agreement.
        assertEquals(activity.getString(R.string.init), tip.getText().toString());

        GsUseragrementActivity screen = openedAgreement();
        WebView page = screen.findViewById(R.id.webview);
        assertEquals(FENLETIX.xieyi, shadowOf(page).getLastLoadedUrl());
        // agclose means agreeing: the screen finishes and stores "1", which lets initialization
        // continue.
        screen.findViewById(R.id.agclose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("1", new Seference(screen).getPreferenceData("agrement", "agree"));
        // Initialization continues in the background, so the main looper is idled until the tip
        // shows the click-to-login text.
        Driver.waitFor(() -> tip.getText().toString().equals(activity.getString(R.string.click_to_login)));
        activity.finish();

        // Launching again with "1" already stored starts no agreement screen.
        Driver.launch().get().finish();
        assertNull(shadowOf(Driver.app()).getNextStartedActivity());
    }

    @Test
    public void setXieYiShowsItAndBackOrCloseLeaveIt() {
        // setXieYi starts the agreement screen even from an activity that has not been set up.
        FENLETIX.setXieYi(Robolectric.buildActivity(InitActivity.class).get());
        GsUseragrementActivity screen = openedAgreement();
        WebView page = screen.findViewById(R.id.webview);
        // While the page has history, the on-screen back button calls goBack instead of closing
        // the screen.
        shadowOf(page).setCanGoBack(true);
        screen.findViewById(R.id.iphoneback).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        // With no history, the back key is consumed and does not finish the screen; the on-screen
        // back button is what closes it.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iphoneback).performClick();
        assertTrue(screen.isFinishing());

        FENLETIX.setXieYi(Robolectric.buildActivity(InitActivity.class).get());
        screen = openedAgreement();
        // ivclose finishes the screen without agreeing, so the preference stays unset and reads
        // back as an empty string.
        screen.findViewById(R.id.ivclose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", new Seference(screen).getPreferenceData("agrement", "agree"));
    }

    @Test
    public void literalMiAppIdLeavesTheAgreementToTheApplication() throws Exception {
        String appId = FENLETIX.miappid;
        // miappid is a static field, so the old value is put back at the end of the test.
        FENLETIX.miappid = "YOUR_MI_APP_ID";
        InitActivity activity = Driver.launch().get();
        TextView tip = activity.findViewById(R.id.tip);
        // With this app id no agreement screen is started, and the tip goes straight to the
        // click-to-login text.
        assertNull(shadowOf(Driver.app()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.click_to_login), tip.getText().toString());
        activity.finish();
        FENLETIX.miappid = appId;
    }
}
