package callbacks;

import obvira.appsociety.request.staff_managment.models.StaffResponse;

/**
 * Receives the reply to adding or editing a staff member, or an error message string.
 */
public interface StaffCallback {
    void onStaffEdited(StaffResponse response);
    void onEditError(String message);
}
