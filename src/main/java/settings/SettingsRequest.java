package settings;

import base.BaseFetcher;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.settings.models.SettingsResponseModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * Loads the society's settings (GET societysettings) through the app's Volley queue and hands
 * them on parsed as SettingsResponseModel.
 */
public class SettingsRequest extends BaseFetcher {
    String settingsUrl = "https://api.appsociety.in/api/societysettings";

    public void fetch(final Response.Listener<SettingsResponseModel> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.GET, url(settingsUrl, null),
                response -> listener.onResponse(new Gson().fromJson(response, SettingsResponseModel.class)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
