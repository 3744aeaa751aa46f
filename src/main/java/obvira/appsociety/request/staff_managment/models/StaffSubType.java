/*
 * Pairs a staff subtype id with its description, read by Gson or built directly; toString returns
 * the description, so converting an instance to text shows that label.
 */
package obvira.appsociety.request.staff_managment.models;

import com.google.gson.annotations.SerializedName;

public class StaffSubType {
    @SerializedName("StaffSubTypeId")
    public int staffSubTypeId;
    @SerializedName("StaffSubTypeDesc")
    public String staffSubTypeDesc;
    public StaffSubType(int StaffSubTypeId, String StaffSubTypeDesc) {
        this.staffSubTypeId = StaffSubTypeId;
        this.staffSubTypeDesc = StaffSubTypeDesc;
    }
    @Override
    public String toString() {

        return this.staffSubTypeDesc;
    }
}
