package api;

import base.BaseFetcher;

import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;

import com.android.volley.Request;

import callbacks.StaffCallback;
import callbacks.StaffDeleteCallback;
import callbacks.StaffLoadCallback;

/**
 * Society staff requests on the app's Volley queue: list (GET staff/{id} by _IdType), add (POST),
 * edit (PUT) and delete (DELETE staff/{StaffId}). Replies are parsed as StaffResponse.
 */
public class StaffRequester extends BaseFetcher {
    static final String ERROR_MESSAGE = "An error occurred please try again later";
    String staffUrl = "https://api.appsociety.in/api/staff";

    /**
     * isRefresh only tells whether the list was pulled down to refresh; the request is the same.
     */
    public void fetchStaff(long id, String idType, final StaffLoadCallback callback, boolean isRefresh) {
        send(Request.Method.GET, url(staffUrl + "/" + id, idType), null, StaffResponse.class,
                callback::onStaffLoaded, error -> callback.onStaffError(ERROR_MESSAGE));
    }

    public void addStaff(Staff staff, final StaffCallback callback) {
        send(Request.Method.POST, url(staffUrl, null), staff, StaffResponse.class,
                callback::onStaffEdited, error -> callback.onEditError(ERROR_MESSAGE));
    }

    public void editStaff(Staff staff, final StaffCallback callback) {
        send(Request.Method.PUT, url(staffUrl, null), staff, StaffResponse.class,
                callback::onStaffEdited, error -> callback.onEditError(ERROR_MESSAGE));
    }

    public void deleteStaff(final Staff staff, final StaffDeleteCallback callback) {
        send(Request.Method.DELETE, url(staffUrl + "/" + staff.staffId, null), null, StaffResponse.class,
                response -> callback.onStaffDeleted(response, staff), error -> callback.onError(ERROR_MESSAGE));
    }

}
