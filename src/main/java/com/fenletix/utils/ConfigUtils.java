/*
 * Reads the JSON config asset on every call and copies six of its keys into AppConfig's static
 * fields, which WebApi and others read later.
 */
package com.fenletix.utils;

import android.content.Context;
import android.util.Log;

import com.fenletix.config.AppConfig;

import org.json.JSONObject;

import java.io.InputStream;

public class ConfigUtils {
    private static final String CONFIG_FILE = "jm_config.json";

    /**
     * Reads the config asset into AppConfig and returns it, or an empty object when it can't be
     * read.
     */
    public static JSONObject getConfigData(Context context) {
        JSONObject json = new JSONObject();
        // A missing or malformed asset is only logged. json then stays the empty object, so every
        // AppConfig field below becomes an empty string rather than null.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            json = new JSONObject(Utils.readAll(in));
        } catch (Exception e) {
            Log.e("kk", "config read failed", e);
        }
        AppConfig.switch_login = json.optString("switch_login");
        AppConfig.is_sdk_float_on = json.optString("is_sdk_float_on");
        AppConfig.h5GameUrl = json.optString("h5GameUrl");
        AppConfig.loginH5GameUrl = json.optString("loginH5GameUrl");
        // The asset keys sdk_appkey and sdk_url differ from the names of the fields they fill.
        AppConfig.appKey = json.optString("sdk_appkey");
        AppConfig.sdkUrl = json.optString("sdk_url");
        return json;
    }
}
