/*
 * Holds one vehicle registered to a unit, decoded by Gson and listed under Unit.unitVehicles. Each
 * entry repeats its unit, wing and society identifiers instead of referring back to the parent
 * Unit.
 */
package obvira.appsociety.request.vehicles.models;

import com.google.gson.annotations.SerializedName;

public class UnitVehicle {
    @SerializedName("UnitVehicleId")
    public int unitVehicleId;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("VehicleRegnNo")
    public String vehicleRegnNo;
    @SerializedName("VehicleModel")
    public String vehicleModel;
    @SerializedName("RegisteredOwner")
    public String registeredOwner;
    @SerializedName("Colour")
    public String colour;
    @SerializedName("Make")
    public String make;
    @SerializedName("Model")
    public String model;
    @SerializedName("CreatedDate")
    public String createdDate;
    /**
     * Both charge fields are doubles, so decimal amounts keep their fraction, and a missing key
     * reads as 0.0.
     */
    @SerializedName("TwoWPCharges")
    public double twoWPCharges;
    @SerializedName("FourWPCharges")
    public double fourWPCharges;
    /**
     * Untyped, so the tag and its expiry date take whatever JSON type arrives, and are null when
     * absent.
     */
    @SerializedName("BarrierTagId")
    public Object barrierTagId;
    @SerializedName("BarrierTagExpiryDate")
    public Object barrierTagExpiryDate;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    /**
     * Defaults to false when the key is missing.
     */
    @SerializedName("Rented")
    public boolean rented;
    @SerializedName("DocumentNo")
    public String documentNo;
    @SerializedName("VehicleTypeId")
    public int vehicleTypeId;
    @SerializedName("VehicleType")
    public String vehicleType;
    @SerializedName("ImageURL")
    public Object imageURL;
    @SerializedName("IconTag")
    public String iconTag;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("WingId")
    public int wingId;
    @SerializedName("ParkingNo")
    public String parkingNo;
}
