package obvira.appsociety.request.visitors.models;

import java.io.Serializable;
import java.util.ArrayList;

import k4.c_2;

/**
 * Serialization walks every field. The Object fields must hold serializable values at runtime for
 * writing to succeed.
 */
public class VisitorModel implements Serializable {
    @c_2("VisitorId")
    public long visitorId;
    @c_2("VisitTypeId")
    public int visitTypeId;
    @c_2("VisitTypeDesc")
    public String visitTypeDesc;
    @c_2("VisitorTypeId")
    public int visitorTypeId;
    @c_2("VisitorTypeDesc")
    public String visitorTypeDesc;
    @c_2("ShortlinkCode")
    public String shortlinkCode;
    @c_2("Key")
    public Object key;
    @c_2("DateFrom")
    public Object dateFrom;
    @c_2("DateTo")
    public Object dateTo;
    @c_2("UnitId")
    public long unitId;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("WingCode")
    public String wingCode;
    @c_2("VisitorCategoryId")
    public int visitorCategoryId;
    @c_2("VisitorCategoryDesc")
    public String visitorCategoryDesc;
    @c_2("VisitorAddress")
    public String visitorAddress;
    @c_2("VisitorName")
    public String visitorName;
    @c_2("VisitorFirmName")
    public String visitorFirmName;
    /**
     * Held as a long, so a leading zero or a plus sign cannot survive. For example, 0987654321 is
     * stored as 987654321.
     */
    @c_2("VisitorMobileNo")
    public long visitorMobileNo;
    @c_2("VehicleNo")
    public String vehicleNo;
    @c_2("AttachmentURL")
    public String attachmentURL;
    @c_2("TotalHeadCount")
    public int totalHeadCount;
    @c_2("CheckInDate")
    public String checkInDate;
    @c_2("CheckInTime")
    public String checkInTime;
    /**
     * Check-out values stay untyped and are null until a check-out is recorded on the object.
     */
    @c_2("CheckOutDate")
    public Object checkOutDate;
    @c_2("CheckOutTime")
    public Object checkOutTime;
    @c_2("ExpectedCheckInDate")
    public Object expectedCheckInDate;
    @c_2("ExpectedCheckInTime")
    public Object expectedCheckInTime;
    @c_2("SocietyId")
    public int societyId;
    @c_2("CreatedBy")
    public long createdBy;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("CreatedByUserName")
    public String createdByUserName;
    @c_2("UpdatedBy")
    public long updatedBy;
    @c_2("UpdatedByUserName")
    public String updatedByUserName;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("AuthorisedBy")
    public long authorisedBy;
    @c_2("AuthorisedByUserName")
    public String authorisedByUserName;
    @c_2("AuthorisedDate")
    public String authorisedDate;
    @c_2("RejectedBy")
    public long rejectedBy;
    @c_2("RejectedByUserName")
    public String rejectedByUserName;
    @c_2("RejectedDate")
    public String rejectedDate;
    @c_2("ContactsForTextMessage")
    public Object contactsForTextMessage;
    @c_2("SocietyShortName")
    public String societyShortName;
    /**
     * CallLog does not implement Serializable, so this list must be null or empty when the model
     * is serialized, or writing fails with NotSerializableException.
     */
    @c_2("CallLogs")
    public ArrayList<CallLog> callLogs = null;

}
