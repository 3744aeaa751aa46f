package obvira.appsociety.request.staff_managment.models;

import k4.c_2;

/**
 * A staff type choice. Lists show the description, while staffTypeId carries the value.
 */
public class StaffType  {
    @c_2("StaffTypeId")
    public int staffTypeId;
    @c_2("StaffTypeDesc")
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
