package obvira.appsociety.request.vehicles.models;

import k4.c_2;

public class UnitVehicle {
    @c_2("UnitVehicleId")
    public int unitVehicleId;
    @c_2("UnitId")
    public int unitId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("VehicleRegnNo")
    public String vehicleRegnNo;
    @c_2("VehicleModel")
    public String vehicleModel;
    @c_2("RegisteredOwner")
    public String registeredOwner;
    @c_2("Colour")
    public String colour;
    @c_2("Make")
    public String make;
    /**
     * Model is a separate field from VehicleModel; the two are not kept in sync here.
     */
    @c_2("Model")
    public String model;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("TwoWPCharges")
    public double twoWPCharges;
    @c_2("FourWPCharges")
    public double fourWPCharges;
    /**
     * This is Object here, but BarrierLog carries its tag as a String, so compare through a cast
     * or toString.
     */
    @c_2("BarrierTagId")
    public Object barrierTagId;
    @c_2("BarrierTagExpiryDate")
    public Object barrierTagExpiryDate;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("Rented")
    public boolean rented;
    @c_2("DocumentNo")
    public String documentNo;
    @c_2("VehicleTypeId")
    public int vehicleTypeId;
    @c_2("VehicleType")
    public String vehicleType;
    @c_2("ImageURL")
    public Object imageURL;
    @c_2("IconTag")
    public String iconTag;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("WingCode")
    public String wingCode;
    @c_2("WingId")
    public int wingId;
    @c_2("ParkingNo")
    public String parkingNo;
}
