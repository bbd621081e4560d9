/*
 * Process-wide static state. ConfigUtils fills the config fields from the asset, WebApi builds its
 * request URLs from sdkUrl, and userMap keeps accounts in insertion order so that
 * Utils.saveUserToSd can write them out.
 */
package com.fenletix.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings read from the config asset by ConfigUtils, and the signed-in account.
 */
public class AppConfig {
    public static String switch_login;//等于1时使用JiMi SDK登录
    public static String is_sdk_float_on;//等于1时显示悬浮窗
    public static String h5GameUrl;//游戏地址
    public static String loginH5GameUrl;//登录后的游戏地址，为空时使用h5GameUrl
    public static String appKey;//SDK服务器签名用的key
    public static String sdkUrl;//SDK服务器地址
    public static String openid;
    public static String Token;
    /**
     * Signed-in accounts by name: password, then login token.
     */
    public static Map<String, String[]> userMap = new LinkedHashMap<>();

    /**
     * Looks up a resource id by name and type in the app's own package; getIdentifier returns 0
     * when no such resource exists.
     */
    public static int resourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Saving a name that is already present replaces its array but keeps the name's original place
     * in the LinkedHashMap order.
     */
    public static void saveMap(String name, String pwd, String token) {
        userMap.put(name, new String[]{pwd, token});
    }
}
