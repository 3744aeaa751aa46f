package obvira.appsociety.request.staff_managment.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * A status pair wrapping the staff list. The staffs field is null until assigned.
 */
public class StaffResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("Staffs")
    public ArrayList<Staff> staffs;
}
