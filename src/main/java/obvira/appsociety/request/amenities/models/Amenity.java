/*
 * Holds one amenity record as Gson reads it from JSON, mapping each capitalised key onto a field,
 * with seven weekday flags kept alongside the DaysAllowed text.
 */
package obvira.appsociety.request.amenities.models;

import com.google.gson.annotations.SerializedName;

public class Amenity {
    @SerializedName("SocietyId")
    public long societyId;
    @SerializedName("AmenityId")
    public long amenityId;
    @SerializedName("AmenityName")
    public String amenityName;
    @SerializedName("LedgerId")
    public long ledgerId;
    @SerializedName("LedgerName")
    public String ledgerName;
    @SerializedName("DaysAllowed")
    public String daysAllowed;
    @SerializedName("Monday")
    public boolean monday;
    @SerializedName("Tuesday")
    public boolean tuesday;
    @SerializedName("Wednesday")
    public boolean wednesday;
    @SerializedName("Thursday")
    public boolean thursday;
    @SerializedName("Friday")
    public boolean friday;
    @SerializedName("Saturday")
    public boolean saturday;
    @SerializedName("Sunday")
    public boolean sunday;
    @SerializedName("Key")
    public String key;

    /**
     * Returns only the name, so an Amenity prints as its amenityName, and this returns null when
     * the AmenityName key was absent.
     */
    public String toString(){
        return amenityName;
    }
}
