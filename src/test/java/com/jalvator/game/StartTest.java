package com.jalvator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.fenletix.common.GSApplication;
import com.fenletix.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GSApplication);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = activity.findViewById(R.id.tip);
        System.out.println("tip=" + tip.getText());
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("next=" + next);
        System.out.println("h5=" + AppConfig.h5GameUrl);
    }
}
