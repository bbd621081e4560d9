/*
 * Stand-in for the Mi platform SDK (sign-in, pay, exit, role data), which is not served here and
 * is not rebuilt. It keeps what it is handed so that a caller can see it. Sign-in answers the
 * account that its caller set, or a cancel code when none; pay answers unpaid unless a test sets
 * payCode; exit answers exitCode, the exit code 10001 unless a test sets another.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final int LOGIN_CANCEL = -18006;
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT = 10001;

    private static MiCommplatform instance;
    private static MiAppInfo appInfo;

    /** The account that sign-in answers; null answers loginCancelCode. */
    public MiAccountInfo account;
    public int loginCancelCode = LOGIN_CANCEL;
    public int payCode = PAY_CANCEL;
    public int exitCode = EXIT;
    public boolean userAgreed;
    public RoleData roleData;
    public MiBuyInfo buyInfo;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /**
     * Init only keeps info; it ignores the context and never calls the listener, whereas the real
     * SDK reports back through onMiSplashEnd and finishInitProcess.
     */
    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        appInfo = info;
    }

    public static MiAppInfo getAppInfo() {
        return appInfo;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(account != null ? 0 : loginCancelCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        buyInfo = info;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    public void submitRoleData(Activity activity, RoleData data) {
        roleData = data;
    }
}
