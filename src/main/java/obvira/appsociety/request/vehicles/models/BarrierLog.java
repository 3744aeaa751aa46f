/*
 * Holds one barrier log entry decoded by Gson, each field bound to the JSON key named in its
 * @SerializedName. BarrierLogResponse collects these in a list, and dates and times stay as raw
 * strings or untyped objects, so nothing here parses them.
 */
package obvira.appsociety.request.vehicles.models;

import com.google.gson.annotations.SerializedName;

public class BarrierLog {
    @SerializedName("BLogId")
    public int bLogId;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("UnitVehicleId")
    public int unitVehicleId;
    /**
     * Typed as Object so Gson accepts any JSON value: a string, a number read as Double, an object
     * read as a map, or null.
     */
    @SerializedName("Key")
    public Object key;
    @SerializedName("DateFrom")
    public Object dateFrom;
    @SerializedName("DateTo")
    public Object dateTo;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("PartnerCode")
    public String partnerCode;
    @SerializedName("TagId")
    public String tagId;
    @SerializedName("DeviceId")
    public String deviceId;
    @SerializedName("DeviceTime")
    public String deviceTime;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("ParkingNo")
    public String parkingNo;
    @SerializedName("VehicleRegnNo")
    public String vehicleRegnNo;
    @SerializedName("VehicleModel")
    public String vehicleModel;
    @SerializedName("Colour")
    public String colour;
    @SerializedName("Make")
    public String make;
    @SerializedName("Timestamp")
    public String timestamp;
    @SerializedName("Status")
    public String status;
}
