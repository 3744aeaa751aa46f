// Stand-in for Razorpay's Checkout (com.razorpay:checkout, a billing service not used on this
// machine): only the members the app calls. No payment is ever taken: open() answers the
// activity's PaymentResultListener with a cancelled payment.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    /** Code of a payment the user cancelled. */
    public static final int PAYMENT_CANCELED = 0;
    private String keyId;
    private int image;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void open(Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled"));
    }
}
