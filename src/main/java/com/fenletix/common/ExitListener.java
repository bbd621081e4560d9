/*
 * Callback invoked once an exit completes; JsInterface finishes its activity there.
 */
package com.fenletix.common;

/**
 * 退出回调
 */
public interface ExitListener {
    void ExitSuccess(String exit);
}
