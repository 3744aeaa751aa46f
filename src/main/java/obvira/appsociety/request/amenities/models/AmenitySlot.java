/*
 * Describes one bookable time slot of an amenity as Gson reads it, including its charge, charge
 * type, booking duration and MaxBookings limit.
 */
package obvira.appsociety.request.amenities.models;

import com.google.gson.annotations.SerializedName;

public class AmenitySlot {
    @SerializedName("SocietyId")
    public long societyId;
    @SerializedName("AmenitySlotId")
    public long amenitySlotId;
    @SerializedName("AmenityId")
    public long amenityId;
    @SerializedName("AmenityName")
    public String amenityName;
    @SerializedName("SlotName")
    public String slotName;
    /**
     * Unlike AmenityBooking, TimingFrom and TimingTo are read here as ints, so the JSON values
     * under these keys must be whole numbers.
     */
    @SerializedName("TimingFrom")
    public int timingFrom;
    @SerializedName("TimingTo")
    public int timingTo;
    @SerializedName("UserTypeId")
    public int userTypeId;
    @SerializedName("UserTypeDesc")
    public String userTypeDesc;
    @SerializedName("Charge")
    public double charge;
    @SerializedName("BookingDuration")
    public double bookingDuration;
    @SerializedName("ChargeType")
    public int chargeType;
    @SerializedName("ChargeTypeDesc")
    public String chargeTypeDesc;
    @SerializedName("EffectiveDate")
    public String effectiveDate;
    @SerializedName("MaxBookings")
    public int maxBookings;
    @SerializedName("Key")
    public String key;

    /**
     * Returns slotName alone, so a slot prints as its name, or this returns null when SlotName was
     * absent.
     */
    public String toString(){
        return slotName;
    }
}
