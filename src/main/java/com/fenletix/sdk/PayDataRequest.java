/*
 * Keeps one PaymentInfo in a static field; each set replaces the one before.
 */
package com.fenletix.sdk;

import com.fenletix.model.PaymentInfo;

/**
 * Keeps the payment that goes to JiMi coin pay.
 */
public class PayDataRequest {
    private static PaymentInfo mPayInfo;

    public static void setmPayInfo(PaymentInfo payInfo) {
        mPayInfo = payInfo;
    }
}
