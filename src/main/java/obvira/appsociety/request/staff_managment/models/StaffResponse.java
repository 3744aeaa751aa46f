/*
 * Wraps a staff reply: a status string, its message, and the Staffs array parsed into Staff
 * objects.
 */
package obvira.appsociety.request.staff_managment.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class StaffResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("Staffs")
    public ArrayList<Staff> staffs;
}
