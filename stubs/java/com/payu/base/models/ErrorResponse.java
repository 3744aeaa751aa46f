// Stand-in for PayU CheckoutPro's ErrorResponse (com.payu.base.models, a billing service not used
// on this machine): the message the app shows.
package com.payu.base.models;

public class ErrorResponse {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
