/*
 * Stand-in for the JiMi platform SDK (sign-in, coin pay, float window, statistics), which is not
 * in this project and is not rebuilt. Lifecycle calls do nothing; init answers success with the
 * configured game URL; sign-in answers the account that its caller set (null when none); coin
 * pay answers unpaid; exit confirms; switchAccount signs out and tells the user listener. It
 * records what it is shown so that a caller can see it.
 */
package com.fenletix.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenletix.config.AppConfig;
import com.fenletix.model.LoginMessageinfo;
import com.fenletix.model.PayData;

public class JiMiSDK {
    public static final String UNPAID = "unpaid";

    /** The account that sign-in answers. */
    public static LoginMessageinfo account;
    public static boolean floatShown;
    public static String[] extData;
    public static PayData payData;
    private static LogoutListenerInfo userListener;
    private static final StatisticsSDK statisticsSDK = new StatisticsSDK();

    public static class StatisticsSDK {
        public String loginOpenid;

        public void onLogin(String openid) {
            loginOpenid = openid;
        }
    }

    public static void onApplicationOnCreate(Context context) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void initInterface(Context context, InitListener listener) {
        if (TextUtils.isEmpty(AppConfig.h5GameUrl)) {
            listener.fail("no game url");
        } else {
            listener.Success(AppConfig.h5GameUrl);
        }
    }

    public static void login(Activity activity, ApiListenerInfo listener) {
        listener.onSuccess(account);
    }

    public static void showFloat() {
        floatShown = true;
    }

    public static void exit(Activity activity, ExitListener listener) {
        listener.ExitSuccess("exit");
    }

    public static void setUserListener(LogoutListenerInfo listener) {
        userListener = listener;
    }

    public static void switchAccount(Context context) {
        account = null;
        floatShown = false;
        if (userListener != null) {
            userListener.onLogout();
        }
    }

    public static void setExtData(Context context, String... data) {
        extData = data;
    }

    public static StatisticsSDK getStatisticsSDK() {
        return statisticsSDK;
    }

    public static void payment(Activity activity, PayData data, ApiListenerInfo listener) {
        payData = data;
        listener.onSuccess(UNPAID);
    }
}
