/*
 * Posts a new unit owner for the trial setup. The AddOwner model is turned into a JSON body with
 * Gson, and the reply is mapped back onto AddOwnerResponse. Both the reply and any failure are
 * reported through one AddOwnerCallback.
 */
package api;

import base.BaseFetcher;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.trial.models.AddOwner;
import obvira.appsociety.request.trial.models.AddOwnerResponse;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.AddOwnerCallback;

/**
 * Adds the owner of a unit during the trial setup (POST unitowner) on the app's Volley queue.
 */
public class TrialApi extends BaseFetcher {
    String unitOwnerUrl = "https://api.appsociety.in/api/unitowner";

    public void addOwner(AddOwner owner, final AddOwnerCallback callback) {
        try {
            // With a null id type the URL gets only _SocietyId and _AuthToken, both read from
            // MyApplication when this call is made.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url(unitOwnerUrl, null),
                    new JSONObject(new Gson().toJson(owner)),
                    response -> callback.onAddOwnerResponse(new Gson().fromJson(response.toString(), AddOwnerResponse.class)),
                    error -> callback.onAddOwnerError("An error occurred please try again later"));
            MyApplication.getAppClient().add(request);
        } catch (JSONException e) {
            // A body that fails to build reaches the same callback with the exception's message,
            // and no request is queued.
            callback.onAddOwnerError(e.getMessage());
        }
    }
}
