package obvira.appsociety.request.amenities.models;

import k4.c_2;

/**
 * toString shows only slotName. The timings are ints here, while AmenityBooking also keeps them as
 * text.
 */
public class AmenitySlot {
    @c_2("SocietyId")
    public long societyId;
    @c_2("AmenitySlotId")
    public long amenitySlotId;
    @c_2("AmenityId")
    public long amenityId;
    @c_2("AmenityName")
    public String amenityName;
    @c_2("SlotName")
    public String slotName;
    @c_2("TimingFrom")
    public int timingFrom;
    @c_2("TimingTo")
    public int timingTo;
    @c_2("UserTypeId")
    public int userTypeId;
    @c_2("UserTypeDesc")
    public String userTypeDesc;
    /**
     * charge and bookingDuration are doubles, but maxBookings is a whole int.
     */
    @c_2("Charge")
    public double charge;
    @c_2("BookingDuration")
    public double bookingDuration;
    @c_2("ChargeType")
    public int chargeType;
    @c_2("ChargeTypeDesc")
    public String chargeTypeDesc;
    @c_2("EffectiveDate")
    public String effectiveDate;
    @c_2("MaxBookings")
    public int maxBookings;
    @c_2("Key")
    public String key;

    public String toString(){
        return slotName;
    }
}
