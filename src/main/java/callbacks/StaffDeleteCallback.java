package callbacks;

import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;

/**
 * Receives the reply to deleting a staff member (with the staff member deleted), or an error
 * message string.
 */
public interface StaffDeleteCallback {
    void onStaffDeleted(StaffResponse response, Staff staff);
    void onError(String message);
}
