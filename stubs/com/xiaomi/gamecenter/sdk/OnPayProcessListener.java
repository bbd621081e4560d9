/*
 * Stand-in for the Mi platform SDK's pay callback (the SDK is not served here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
