/*
 * Callback that receives the result object of a finished request.
 */
package com.fenletix.common;

/**
 * 接口结果回调（登录、支付）
 */
public interface ApiListenerInfo {
    void onSuccess(Object obj);
}
