package obvira.appsociety.request.vehicles.models;

import k4.c_2;

public class BarrierLog {
    /**
     * Ids are plain ints, so one that is never assigned reads 0 and looks the same as an id of 0.
     */
    @c_2("BLogId")
    public int bLogId;
    @c_2("UnitId")
    public int unitId;
    @c_2("UnitVehicleId")
    public int unitVehicleId;
    /**
     * Key and both dates are untyped, so callers must check their runtime type before casting.
     */
    @c_2("Key")
    public Object key;
    @c_2("DateFrom")
    public Object dateFrom;
    @c_2("DateTo")
    public Object dateTo;
    @c_2("SocietyId")
    public int societyId;
    @c_2("PartnerCode")
    public String partnerCode;
    @c_2("TagId")
    public String tagId;
    @c_2("DeviceId")
    public String deviceId;
    /**
     * Device and record times stay as raw strings and are never parsed here.
     */
    @c_2("DeviceTime")
    public String deviceTime;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("ParkingNo")
    public String parkingNo;
    @c_2("VehicleRegnNo")
    public String vehicleRegnNo;
    @c_2("VehicleModel")
    public String vehicleModel;
    @c_2("Colour")
    public String colour;
    @c_2("Make")
    public String make;
    @c_2("Timestamp")
    public String timestamp;
    @c_2("Status")
    public String status;
}
