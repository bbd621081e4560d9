/*
 * Stand-in for the Mi platform SDK's init callback (the SDK is not served here).
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> loginMethod, int gameConfig);
}
