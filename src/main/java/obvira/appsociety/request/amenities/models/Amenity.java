package obvira.appsociety.request.amenities.models;

import k4.c_2;

/**
 * Only amenityName is printed by toString, so a null name prints as null. The daysAllowed text and
 * the seven day flags are stored side by side, and nothing here keeps them in agreement.
 */
public class Amenity {
    @c_2("SocietyId")
    public long societyId;
    @c_2("AmenityId")
    public long amenityId;
    @c_2("AmenityName")
    public String amenityName;
    @c_2("LedgerId")
    public long ledgerId;
    @c_2("LedgerName")
    public String ledgerName;
    @c_2("DaysAllowed")
    public String daysAllowed;
    @c_2("Monday")
    public boolean monday;
    @c_2("Tuesday")
    public boolean tuesday;
    @c_2("Wednesday")
    public boolean wednesday;
    @c_2("Thursday")
    public boolean thursday;
    @c_2("Friday")
    public boolean friday;
    @c_2("Saturday")
    public boolean saturday;
    @c_2("Sunday")
    public boolean sunday;
    @c_2("Key")
    public String key;

    /**
     * Shows the amenity by name alone.
     */
    public String toString(){
        return amenityName;
    }
}
