package obvira.appsociety.request.staff_managment.models;

import k4.c_2;

/**
 * A subtype choice. toString gives the description for display, while staffSubTypeId carries the
 * value.
 */
public class StaffSubType {
    @c_2("StaffSubTypeId")
    public int staffSubTypeId;
    @c_2("StaffSubTypeDesc")
    public String staffSubTypeDesc;
    public StaffSubType(int StaffSubTypeId, String StaffSubTypeDesc) {
        this.staffSubTypeId = StaffSubTypeId;
        this.staffSubTypeDesc = StaffSubTypeDesc;
    }
    @Override
    public String toString() {

        // Returns null if no description was given.
        return this.staffSubTypeDesc;
    }
}
