package api;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.StaffCallback;
import callbacks.StaffDeleteCallback;
import callbacks.StaffLoadCallback;

/**
 * Society staff requests on the app's Volley queue: list (GET staff/{id} by _IdType), add (POST),
 * edit (PUT) and delete (DELETE staff/{StaffId}). Replies are parsed as StaffResponse.
 */
public class StaffRequester {
    static final String ERROR_MESSAGE = "An error occurred please try again later";
    String staffUrl = "https://api.appsociety.in/api/staff";

    /**
     * isRefresh only tells whether the list was pulled down to refresh; the request is the same.
     */
    public void fetchStaff(long id, String idType, final StaffLoadCallback callback, boolean isRefresh) {
        send(Request.Method.GET, url("/" + id, idType), null,
                callback::onStaffLoaded, error -> callback.onStaffError(ERROR_MESSAGE));
    }

    public void addStaff(Staff staff, final StaffCallback callback) {
        send(Request.Method.POST, url("", null), staff,
                callback::onStaffEdited, error -> callback.onEditError(ERROR_MESSAGE));
    }

    public void editStaff(Staff staff, final StaffCallback callback) {
        send(Request.Method.PUT, url("", null), staff,
                callback::onStaffEdited, error -> callback.onEditError(ERROR_MESSAGE));
    }

    public void deleteStaff(final Staff staff, final StaffDeleteCallback callback) {
        send(Request.Method.DELETE, url("/" + staff.staffId, null), null,
                response -> callback.onStaffDeleted(response, staff), error -> callback.onError(ERROR_MESSAGE));
    }

    private String url(String path, String idType) {
        Uri.Builder builder = Uri.parse(staffUrl + path).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        if (idType != null) {
            builder.appendQueryParameter("_IdType", idType);
        }
        return builder.build().toString();
    }

    private void send(int method, String url, Staff body, final Response.Listener<StaffResponse> listener,
                      Response.ErrorListener errorListener) {
        JSONObject jsonBody = null;
        try {
            if (body != null) jsonBody = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonBody,
                response -> listener.onResponse(new Gson().fromJson(response.toString(), StaffResponse.class)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
