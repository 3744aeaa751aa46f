/*
 * Pairs a staff type id with its description, read by Gson or built directly; toString returns the
 * description, so converting an instance to text shows that label.
 */
package obvira.appsociety.request.staff_managment.models;

import com.google.gson.annotations.SerializedName;

public class StaffType  {
    @SerializedName("StaffTypeId")
    public int staffTypeId;
    @SerializedName("StaffTypeDesc")
    public String staffTypeDesc;
    public StaffType(int StaffTypeId, String StaffTypeDesc) {
        this.staffTypeId = StaffTypeId;
        this.staffTypeDesc = StaffTypeDesc;
    }

    @Override
    public String toString() {
        return this.staffTypeDesc;
    }
}
