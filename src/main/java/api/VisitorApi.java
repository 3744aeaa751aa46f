/*
 * Builds GET requests for the visitor features on MyApplication's Volley queue. Each public method
 * fills a map of query parameters and passes it to the private get helper. The helper adds the
 * session's _SocietyId and _AuthToken, appends the map, sends a StringRequest and maps the reply
 * text with Gson onto the class the caller asked for. Failures are passed unchanged to the
 * caller's Response.ErrorListener, without a message of their own.
 */
package api;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.visitors.models.AlertSettingsResponseModel;
import obvira.appsociety.request.visitors.models.IVRResponse;
import obvira.appsociety.request.visitors.models.VisitorResponseModel;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import listeners.AlertSettingsListener;
import listeners.IvrCallListener;
import listeners.VisitorSearchListener;

/**
 * Visitor calls made through the app's Volley queue: the alert settings of a unit, an IVR call
 * to a member, one visitor with its call logs, and the earlier visits of a phone number. Each
 * reply is mapped with Gson onto its request model; failures go to the error listener.
 */
public class VisitorApi {
    /**
     * Each request path is added to this base with no separator, so it has to keep its trailing
     * slash.
     */
    String apiUrl = "https://api.appsociety.in/api/";

    public void loadAlertSettings(String unitId, AlertSettingsListener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Id", unitId);
        // Example: loadAlertSettings("12") adds Id=12 and _IdType=UnitId after the society and
        // token parameters.
        params.put("_IdType", "UnitId");
        get("alertsetting", params, AlertSettingsResponseModel.class, listener::onAlertSettingsLoaded, errorListener);
    }

    public void initiateIvrCall(String visitorId, String phoneNumber, IvrCallListener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_VisitorId", visitorId);
        params.put("_MobileNo", phoneNumber);
        get("ivrcall", params, IVRResponse.class, listener::onCallResult, errorListener);
    }

    public void fetchVisitor(String visitorId, VisitorSearchListener listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("_id", visitorId);
        params.put("_idType", "VisitorId");
        // Empty strings still go out as keys with blank values, for example "_DateFrom=", so both
        // date keys are always present.
        params.put("_DateFrom", "");
        params.put("_DateTo", "");
        params.put("_AddlId", "0");
        get("visitor/", params, VisitorResponseModel.class, listener::onSuccess, errorListener);
    }

    /**
     * All earlier visits of the number, whatever their date.
     */
    public void searchByPhone(VisitorSearchListener listener, Response.ErrorListener errorListener, String phoneNumber) {
        // The phone number is sent as _id with _idType MobileNo, using the same visitor endpoint
        // and parameter set as fetchVisitor.
        HashMap<String, String> params = new HashMap<>();
        params.put("_id", phoneNumber);
        params.put("_idType", "MobileNo");
        params.put("_DateFrom", "");
        params.put("_DateTo", "");
        params.put("_AddlId", "0");
        get("visitor", params, VisitorResponseModel.class, listener::onSuccess, errorListener);
    }

    private <T> void get(String path, HashMap<String, String> params, final Class<T> type,
                         final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(apiUrl + path).buildUpon();
        // Read at the moment of the call, so a request made before login sends whatever values
        // MyApplication holds then.
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        // The HashMap gives no fixed order, so the order of these parameters in the query can
        // change; only the session pair is always first.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                response -> listener.onResponse(new Gson().fromJson(response, type)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
