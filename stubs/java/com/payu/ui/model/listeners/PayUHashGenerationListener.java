// Stand-in for PayU CheckoutPro's PayUHashGenerationListener (a billing service not used on this
// machine): receives the hash that the app's backend made.
package com.payu.ui.model.listeners;

import java.util.HashMap;

public interface PayUHashGenerationListener {
    void onHashGenerated(HashMap<String, String> map);
}
