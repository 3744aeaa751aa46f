package obvira.appsociety.request.staff_managment.models;

import k4.c_2;

/**
 * A staff member record. Dates, mobile number and ID number are plain strings, and nothing here
 * checks their format.
 */
public class Staff  {
    @c_2("StaffCode")
    public String staffCode;
    @c_2("StaffTypeDesc")
    public String staffTypeDesc;
    @c_2("StaffSubTypeDesc")
    public String staffSubTypeDesc;
    @c_2("UpdatedBy")
    public long updatedBy;
    @c_2("CreatedBy")
    public long createdBy;
    @c_2("CreatedByUser")
    public String createdByUser;
    @c_2("UpdatedByUser")
    public String updatedByUser;
    @c_2("AttachmentURL")
    public String attachmentURL;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("StaffId")
    public long staffId;
    @c_2("SocietyId")
    public long societyId;
    @c_2("StaffTypeId")
    public int staffTypeId;
    @c_2("StaffSubTypeId")
    public int staffSubTypeId;
    @c_2("EffectiveDate")
    public String effectiveDate;
    @c_2("EndDate")
    public String endDate;
    @c_2("MobileNo")
    public String mobileNo;
    @c_2("Email")
    public String email;
    @c_2("AadharNo")
    public String aadharNo;
    @c_2("StaffName")
    public String staffName;
    /**
     * staffID is an int widened into the long staffId, so ids beyond the int range cannot pass
     * through here. createdBy, updatedBy and both timestamps keep their defaults.
     */
    public Staff(int staffID, String staffName_, int staffTypeID, int staffSubTypeID, String effectiveDate_, String endDate_, String mobileNo_, String email_, String aadharNo_,Long society_ID) {
        this.staffId = staffID;
        this.staffName = staffName_;
        this.staffTypeId = staffTypeID;
        this.staffSubTypeId = staffSubTypeID;
        this.effectiveDate = effectiveDate_;
        this.endDate = endDate_;
        this.mobileNo = mobileNo_;
        this.email = email_;
        this.aadharNo = aadharNo_;
        // society_ID is unboxed here. A null argument throws NullPointerException after the
        // earlier fields are already assigned.
        this.societyId = society_ID;
    }

}
