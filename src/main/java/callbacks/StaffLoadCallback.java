package callbacks;

import obvira.appsociety.request.staff_managment.models.StaffResponse;

/**
 * Receives the loaded staff list, or an error message string.
 */
public interface StaffLoadCallback {
    void onStaffLoaded(StaffResponse response);
    void onStaffError(String message);
}
