// Stand-in for PayU CheckoutPro's PayUPaymentParams (com.payu.base.models, a billing service not
// used on this machine): the builder the app fills. The stand-in keeps the values and sends none.
package com.payu.base.models;

import java.util.HashMap;
import java.util.Map;

public class PayUPaymentParams {
    final Map<String, Object> values;

    private PayUPaymentParams(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder set(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAmount(String amount) { return set("amount", amount); }
        public Builder setIsProduction(boolean isProduction) { return set("isProduction", isProduction); }
        public Builder setProductInfo(String productInfo) { return set("productInfo", productInfo); }
        public Builder setKey(String key) { return set("key", key); }
        public Builder setPhone(String phone) { return set("phone", phone); }
        public Builder setTransactionId(String transactionId) { return set("transactionId", transactionId); }
        public Builder setFirstName(String firstName) { return set("firstName", firstName); }
        public Builder setEmail(String email) { return set("email", email); }
        public Builder setSurl(String surl) { return set("surl", surl); }
        public Builder setFurl(String furl) { return set("furl", furl); }
        public Builder setUserCredential(String userCredential) { return set("userCredential", userCredential); }
        public Builder setAdditionalParams(HashMap<String, ?> additionalParams) { return set("additionalParams", additionalParams); }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(values);
        }
    }
}
