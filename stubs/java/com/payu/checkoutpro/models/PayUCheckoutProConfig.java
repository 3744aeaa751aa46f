// Stand-in for PayU CheckoutPro's PayUCheckoutProConfig (a billing service not used on this
// machine): the two settings the app makes.
package com.payu.checkoutpro.models;

public class PayUCheckoutProConfig {
    private String merchantName;
    private int merchantLogo;

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantLogo(int merchantLogo) {
        this.merchantLogo = merchantLogo;
    }
}
