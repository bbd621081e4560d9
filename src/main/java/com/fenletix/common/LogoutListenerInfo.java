/*
 * Callback invoked when the player has been logged out.
 */
package com.fenletix.common;

/**
 * 注销回调
 */
public interface LogoutListenerInfo {
    void onLogout();
}
