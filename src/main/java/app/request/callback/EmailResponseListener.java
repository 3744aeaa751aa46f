/*
 * Callback for an email request: receives an EmailResponse on success, or an error message.
 */
package app.request.callback;

import obvira.appsociety.request.contact_us.models.EmailResponse;

public interface EmailResponseListener {

    void onResponse(EmailResponse response);
    void onError(String message);
}
