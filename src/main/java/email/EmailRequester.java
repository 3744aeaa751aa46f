/*
 * Sends a contact request to the e-mail endpoint. The EmailModel is turned into a JSON body with
 * Gson, and the reply is mapped onto EmailResponse. Success goes to
 * EmailResponseListener.onResponse, and a failed request or a failed body goes to onError.
 */
package email;

import base.BaseFetcher;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.contact_us.models.EmailModel;
import obvira.appsociety.request.contact_us.models.EmailResponse;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.callback.EmailResponseListener;

/**
 * Sends an e-mail request (here: a request for a callback) to POST email on the app's Volley
 * queue.
 */
public class EmailRequester extends BaseFetcher {
    String emailUrl = "https://api.appsociety.in/api/email";

    /**
     * This instance method overloads, and does not override, the static send of BaseFetcher,
     * because the parameters differ.
     */
    public void send(EmailModel email, final EmailResponseListener listener) {
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url(emailUrl, null),
                    new JSONObject(new Gson().toJson(email)),
                    response -> listener.onResponse(new Gson().fromJson(response.toString(), EmailResponse.class)),
                    error -> listener.onError("An error occurred please try again later"));
            // The request is queued only when the body was built; otherwise the catch below
            // reports the failure.
            MyApplication.getAppClient().add(request);
        } catch (JSONException e) {
            // The listener gets the JSON exception's message here, and a fixed text for network
            // errors.
            listener.onError(e.getMessage());
        }
    }
}
