package obvira.appsociety.request.amenities.models;

import k4.c_2;

/**
 * Declaring a constructor removes the implicit no-argument one.
 */
public class AmenityBooking {
    @c_2("BookingId")
    public long bookingId;
    @c_2("UnitId")
    public long unitId;
    @c_2("SocietyId")
    public long societyId;
    @c_2("AmenityId")
    public long amenityId;
    @c_2("AmenitySlotId")
    public long amenitySlotId;
    @c_2("AmenityName")
    public String amenityName;
    @c_2("BookingDate")
    public String bookingDate;
    @c_2("SlotName")
    public String slotName;
    @c_2("TimingFrom")
    public String timingFrom;
    /**
     * The time is kept twice, as text in timingFrom and as an int here. AmenitySlot has only the
     * int form under the same key.
     */
    @c_2("TimingFromInt")
    public int timingFromInt;
    @c_2("TimingTo")
    public String timingTo;
    @c_2("TimingToInt")
    public int timingToInt;
    @c_2("HeadCount")
    public int headCount;
    @c_2("Notes")
    public String notes;
    @c_2("UserTypeId")
    public int userTypeId;
    @c_2("UserTypeDesc")
    public String userTypeDesc;
    @c_2("ChargePerUnit")
    public double chargePerUnit;
    @c_2("ChargeAmount")
    public double chargeAmount;
    @c_2("VoucherId")
    public long voucherId;
    @c_2("VoucherNo")
    public String voucherNo;
    @c_2("DateFrom")
    public String dateFrom;
    @c_2("DateTo")
    public String dateTo;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("IsApproved")
    public boolean isApproved;
    @c_2("ApprovedBy")
    public long approvedBy;
    @c_2("ApprovedByUser")
    public String approvedByUser;
    @c_2("ApprovedDate")
    public String approvedDate;
    @c_2("CancelledBy")
    public long cancelledBy;
    @c_2("CancelledByUser")
    public String cancelledByUser;
    @c_2("CancelledDate")
    public String cancelledDate;
    @c_2("CreatedBy")
    public long createdBy;
    @c_2("CreatedByUser")
    public String createdByUser;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("Key")
    public String key;

    /**
     * Sets eleven fields only. Every other field keeps its Java default: bookingId and voucherId
     * are 0, isApproved is false, and the text fields are null. The caller passes chargeAmount
     * directly; chargePerUnit stays 0.0 and is never multiplied by headCount.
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
