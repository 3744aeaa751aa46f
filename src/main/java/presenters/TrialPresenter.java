package presenters;

import base.BaseFetcher;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.trial.models.TrialResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.TrialCallback;
import callbacks.TrialResultCallback;

/**
 * The trial setup of a new society's units on the app's Volley queue: GET trialflow with _IdType
 * TrialFlow gives the units and wings; PUT the same with the encoded unit list saves them.
 */
public class TrialPresenter extends BaseFetcher {
    String societyUrl = "https://api.appsociety.in/api/trialflow";

    public void fetchSetup(final TrialCallback callback, Response.ErrorListener errorListener) {
        send(Request.Method.GET, url(societyUrl, "TrialFlow"), null, TrialResponse.class, callback::onTrialResponse, errorListener);
    }

    /**
     * unitUpdateString holds one unitId%23wingId~unitNo$unitTypeId^| record per unit.
     */
    public void saveUnits(String unitUpdateString, final TrialResultCallback callback, Response.ErrorListener errorListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("SocietyId", MyApplication.societyId);
            body.put("UnitUpdateString", unitUpdateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url(societyUrl, "TrialFlow"), body,
                response -> callback.onTrialResult(new Gson().fromJson(response.toString(), TrialResponse.class)),
                errorListener);
        MyApplication.getAppClient().add(request);
    }
}
