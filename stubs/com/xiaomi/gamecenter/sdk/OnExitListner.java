/*
 * Stand-in for the Mi platform SDK's exit callback (the SDK is not served here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
