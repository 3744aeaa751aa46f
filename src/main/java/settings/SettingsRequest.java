package settings;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.settings.models.SettingsResponseModel;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * Loads the society's settings (GET societysettings) through the app's Volley queue and hands
 * them on parsed as SettingsResponseModel.
 */
public class SettingsRequest {
    String settingsUrl = "https://api.appsociety.in/api/societysettings";

    public void fetch(final Response.Listener<SettingsResponseModel> listener, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(settingsUrl).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                response -> listener.onResponse(new Gson().fromJson(response, SettingsResponseModel.class)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
