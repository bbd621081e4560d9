/*
 * Callback for initialization: a URL string on success, a reason on failure.
 */
package com.fenletix.common;

/**
 * 初始化回调
 */
public interface InitListener {
    void Success(String url);

    void fail(String fail);
}
