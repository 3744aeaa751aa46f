// Stand-in for PayU's PayUCheckoutPro (com.payu:payu-checkout-pro, a billing service not used on
// this machine): open() takes no payment and answers the listener with a cancel before any
// transaction starts. Only test code (in this package) may set testPaid to make it answer
// success instead.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;

public class PayUCheckoutPro {
    static boolean testPaid = false;

    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProConfig config, PayUCheckoutProListener listener) {
        final boolean paid = testPaid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) {
                HashMap<String, Object> response = new HashMap<>();
                response.put("payuResponse", "{\"status\":\"success\"}");
                response.put("merchantResponse", "");
                listener.onPaymentSuccess(response);
            } else {
                listener.onPaymentCancel(false);
            }
        });
    }
}
