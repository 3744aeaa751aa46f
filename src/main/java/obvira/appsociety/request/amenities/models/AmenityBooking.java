/*
 * Carries one amenity booking both ways: Gson fills every field from a server record, while the
 * constructor builds a new booking from the eleven values a caller supplies. Fields the
 * constructor does not set keep Java defaults (0, 0.0, false or null) until a response fills them.
 */
package obvira.appsociety.request.amenities.models;

import com.google.gson.annotations.SerializedName;

public class AmenityBooking {
    @SerializedName("BookingId")
    public long bookingId;
    @SerializedName("UnitId")
    public long unitId;
    @SerializedName("SocietyId")
    public long societyId;
    @SerializedName("AmenityId")
    public long amenityId;
    @SerializedName("AmenitySlotId")
    public long amenitySlotId;
    @SerializedName("AmenityName")
    public String amenityName;
    @SerializedName("BookingDate")
    public String bookingDate;
    @SerializedName("SlotName")
    public String slotName;
    /**
     * Start and end times appear twice, as TimingFrom/TimingTo text and as
     * TimingFromInt/TimingToInt integers; the constructor sets only the text pair, so the int pair
     * stays 0 on a locally built booking.
     */
    @SerializedName("TimingFrom")
    public String timingFrom;
    @SerializedName("TimingFromInt")
    public int timingFromInt;
    @SerializedName("TimingTo")
    public String timingTo;
    @SerializedName("TimingToInt")
    public int timingToInt;
    @SerializedName("HeadCount")
    public int headCount;
    @SerializedName("Notes")
    public String notes;
    @SerializedName("UserTypeId")
    public int userTypeId;
    @SerializedName("UserTypeDesc")
    public String userTypeDesc;
    /**
     * chargePerUnit is filled only from JSON, while chargeAmount is the one charge value the
     * constructor takes.
     */
    @SerializedName("ChargePerUnit")
    public double chargePerUnit;
    @SerializedName("ChargeAmount")
    public double chargeAmount;
    @SerializedName("VoucherId")
    public long voucherId;
    @SerializedName("VoucherNo")
    public String voucherNo;
    @SerializedName("DateFrom")
    public String dateFrom;
    @SerializedName("DateTo")
    public String dateTo;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("IsApproved")
    public boolean isApproved;
    @SerializedName("ApprovedBy")
    public long approvedBy;
    @SerializedName("ApprovedByUser")
    public String approvedByUser;
    @SerializedName("ApprovedDate")
    public String approvedDate;
    @SerializedName("CancelledBy")
    public long cancelledBy;
    @SerializedName("CancelledByUser")
    public String cancelledByUser;
    @SerializedName("CancelledDate")
    public String cancelledDate;
    @SerializedName("CreatedBy")
    public long createdBy;
    @SerializedName("CreatedByUser")
    public String createdByUser;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("Key")
    public String key;

    /**
     * Parameter order differs from field order: unitId comes first and societyId last, so
     * positional callers must follow this signature. The booking id, voucher, approval,
     * cancellation and user-name fields are left at 0, false or null.
     */
    public AmenityBooking(long unitId,long amenityId, long amenitySlotId, String bookingDate, String timingFrom, String timingTo, int headCount, String notes, double chargeAmount, long createdBy, long societyId){
        this.unitId = unitId;
        this.amenityId = amenityId;
        this.amenitySlotId = amenitySlotId;
        this.bookingDate = bookingDate;
        this.timingFrom = timingFrom;
        this.timingTo = timingTo;
        this.headCount = headCount;
        this.notes = notes;
        this.chargeAmount = chargeAmount;
        this.createdBy = createdBy;
        this.societyId = societyId;
    }
}
