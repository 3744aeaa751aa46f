// Stand-in for Razorpay Checkout's PaymentResultListener (com.razorpay:checkout, a billing
// service not used on this machine): the two results the app handles.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
