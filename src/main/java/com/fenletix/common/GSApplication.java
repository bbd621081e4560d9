/*
 * Runs MiApplication's config and Mi init first, then JiMiSDK's application hook.
 */
package com.fenletix.common;

import android.util.Log;

public class GSApplication extends MiApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        JiMiSDK.onApplicationOnCreate(this);
        Log.i("kk","GSApplication");
    }
}
