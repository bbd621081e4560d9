package com.fenletix.common;

import android.support.multidex.MultiDexApplication;

import com.fenletix.utils.ConfigUtils;
import com.elletra.sdk.activity.GsUseragrementActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads the config and starts Mi platform init once per process, before any activity.
 * FENLETIX.miappid and FENLETIX.xieyi are set here.
 */
public class MiApplication extends MultiDexApplication {
    //获取小米需要用的数据
    @Override
    public void onCreate() {
        super.onCreate();
        JSONObject jsonObject = ConfigUtils.getConfigData(this);
        // optString yields an empty string for a missing key. getConfigData must not return null.
        String app_id = jsonObject.optString("appid");
        String app_key = jsonObject.optString("appkey");
        FENLETIX.xieyi = jsonObject.optString("xieyi");
        FENLETIX.miappid = app_id;
        /*
         * 初始化参数对象，并为参数对象赋值
         */
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(app_id);
        appInfo.setAppKey(app_key);
        // The agreement is requested here from the application context, and FENLETIX.initInterface
        // skips its own request for the same id.
        if (app_id.equals("YOUR_MI_APP_ID")) {
            GsUseragrementActivity.requestAgrement(this, new GsUseragrementActivity.AgrementResultListener() {
                @Override
                public void onAgrementResult(boolean result) {

                }
            });
        }
        // Both callbacks are empty, so nothing waits for Mi init to finish.
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {
            @Override
            public void onMiSplashEnd() {
            }

            @Override
            public void finishInitProcess(List<String> loginMethod, int gameConfig) {

            }
        });
    }
}
