// Stand-in for PayU's PayUCheckoutPro (com.payu:payu-checkout-pro, a billing service not used on
// this machine): open() takes no payment and answers the listener with a cancel before any
// transaction starts.
package com.payu.checkoutpro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

public class PayUCheckoutPro {
    public static void open(Activity activity, PayUPaymentParams params, PayUCheckoutProConfig config, PayUCheckoutProListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentCancel(false));
    }
}
