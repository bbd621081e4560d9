/*
 * Callback for login: a result object on success, or a cancellation.
 */
package com.fenletix.common;

/**
 * 登录回调
 */
public interface LoginListener {
    void onSuccess(Object obj);

    void onCancel();
}
