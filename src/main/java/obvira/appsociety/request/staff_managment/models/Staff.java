/*
 * Models one staff member of a society, mapped by Gson from the objects in a staff reply or built
 * in code from individual values. Besides name, contact and identity-number fields it carries type
 * and subtype ids with their descriptions, effective and end dates, and audit fields for who
 * created or updated the record and when. Gson does not run the constructor when deserializing,
 * since there is no no-arg constructor.
 */
package obvira.appsociety.request.staff_managment.models;

import com.google.gson.annotations.SerializedName;

public class Staff  {
    @SerializedName("StaffCode")
    public String staffCode;
    @SerializedName("StaffTypeDesc")
    public String staffTypeDesc;
    @SerializedName("StaffSubTypeDesc")
    public String staffSubTypeDesc;
    @SerializedName("UpdatedBy")
    public long updatedBy;
    @SerializedName("CreatedBy")
    public long createdBy;
    @SerializedName("CreatedByUser")
    public String createdByUser;
    @SerializedName("UpdatedByUser")
    public String updatedByUser;
    @SerializedName("AttachmentURL")
    public String attachmentURL;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("StaffId")
    public long staffId;
    @SerializedName("SocietyId")
    public long societyId;
    @SerializedName("StaffTypeId")
    public int staffTypeId;
    @SerializedName("StaffSubTypeId")
    public int staffSubTypeId;
    @SerializedName("EffectiveDate")
    public String effectiveDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("MobileNo")
    public String mobileNo;
    @SerializedName("Email")
    public String email;
    @SerializedName("AadharNo")
    public String aadharNo;
    @SerializedName("StaffName")
    public String staffName;
    /**
     * Fills only the editable fields; staffCode, the type descriptions, the audit fields and
     * attachmentURL stay null or 0. The int staffID widens into the long staffId, and society_ID
     * is unboxed into a long, so passing null throws a NullPointerException.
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
        this.societyId = society_ID;
    }

}
