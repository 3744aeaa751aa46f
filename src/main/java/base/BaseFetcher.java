package base;

import obvira.appsociety.MyApplication;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the fetchers and requesters that queue Volley requests on MyApplication.getAppClient().
 */
public class BaseFetcher {

    /** The address with the session's _SocietyId and _AuthToken, and _IdType when one is given. */
    protected static String url(String address, String idType) {
        Uri.Builder builder = Uri.parse(address).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        if (idType != null) {
            builder.appendQueryParameter("_IdType", idType);
        }
        return builder.build().toString();
    }

    /** Queues a JSON request; the body (when there is one) and the reply are mapped with Gson. */
    protected static <T> void send(int method, String url, Object body, final Class<T> type,
                                   final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JSONObject jsonBody = null;
        try {
            if (body != null) jsonBody = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonBody,
                response -> listener.onResponse(new Gson().fromJson(response.toString(), type)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
