/*
 * Holds one visitor entry decoded by Gson, and VisitorResponseModel carries a list of these. It
 * covers visit and visitor types, the unit visited, contact details, check-in times and any
 * check-out or expected times. It also records the users who created, updated, authorised or
 * rejected the entry, plus its call records.
 */
package obvira.appsociety.request.visitors.models;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the fields. Adding,
 * removing or retyping a field changes it, and older serialized copies then fail to read back.
 */
public class VisitorModel implements Serializable {
    /**
     * These ids are long, unlike the int ids in the vehicle and alert models, so values past the
     * int range fit.
     */
    @SerializedName("VisitorId")
    public long visitorId;
    @SerializedName("VisitTypeId")
    public int visitTypeId;
    @SerializedName("VisitTypeDesc")
    public String visitTypeDesc;
    @SerializedName("VisitorTypeId")
    public int visitorTypeId;
    @SerializedName("VisitorTypeDesc")
    public String visitorTypeDesc;
    @SerializedName("ShortlinkCode")
    public String shortlinkCode;
    @SerializedName("Key")
    public Object key;
    @SerializedName("DateFrom")
    public Object dateFrom;
    @SerializedName("DateTo")
    public Object dateTo;
    @SerializedName("UnitId")
    public long unitId;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("VisitorCategoryId")
    public int visitorCategoryId;
    @SerializedName("VisitorCategoryDesc")
    public String visitorCategoryDesc;
    @SerializedName("VisitorAddress")
    public String visitorAddress;
    @SerializedName("VisitorName")
    public String visitorName;
    @SerializedName("VisitorFirmName")
    public String visitorFirmName;
    /**
     * A long, so a leading zero or plus sign is lost, and a value with other characters makes Gson
     * throw.
     */
    @SerializedName("VisitorMobileNo")
    public long visitorMobileNo;
    @SerializedName("VehicleNo")
    public String vehicleNo;
    @SerializedName("AttachmentURL")
    public String attachmentURL;
    @SerializedName("TotalHeadCount")
    public int totalHeadCount;
    @SerializedName("CheckInDate")
    public String checkInDate;
    @SerializedName("CheckInTime")
    public String checkInTime;
    /**
     * Check-out and expected check-in values are untyped and stay null when absent, unlike the
     * string check-in fields.
     */
    @SerializedName("CheckOutDate")
    public Object checkOutDate;
    @SerializedName("CheckOutTime")
    public Object checkOutTime;
    @SerializedName("ExpectedCheckInDate")
    public Object expectedCheckInDate;
    @SerializedName("ExpectedCheckInTime")
    public Object expectedCheckInTime;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("CreatedBy")
    public long createdBy;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("CreatedByUserName")
    public String createdByUserName;
    @SerializedName("UpdatedBy")
    public long updatedBy;
    @SerializedName("UpdatedByUserName")
    public String updatedByUserName;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("AuthorisedBy")
    public long authorisedBy;
    @SerializedName("AuthorisedByUserName")
    public String authorisedByUserName;
    @SerializedName("AuthorisedDate")
    public String authorisedDate;
    @SerializedName("RejectedBy")
    public long rejectedBy;
    @SerializedName("RejectedByUserName")
    public String rejectedByUserName;
    @SerializedName("RejectedDate")
    public String rejectedDate;
    @SerializedName("ContactsForTextMessage")
    public Object contactsForTextMessage;
    @SerializedName("SocietyShortName")
    public String societyShortName;
    /**
     * The explicit null equals the default, and the list is set only when CallLogs is present, so
     * test for null before use.
     */
    @SerializedName("CallLogs")
    public ArrayList<CallLog> callLogs = null;

}
