/*
 * Holds one unit as decoded by Gson, with its wing, area, category and owner text plus nested
 * collections, and VehicleListModel carries one under the _Unit key. Only the vehicle list is
 * typed; the other nested collections keep Gson's generic maps and lists.
 */
package obvira.appsociety.request.vehicles.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Unit {
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("WingId")
    public int wingId;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("WingName")
    public String wingName;
    @SerializedName("UnitNo")
    public String unitNo;
    /**
     * A double, so a fractional area keeps its fraction and a JSON integer also fits.
     */
    @SerializedName("UnitArea")
    public double unitArea;
    @SerializedName("AreaUnitId")
    public int areaUnitId;
    @SerializedName("AreaUnit")
    public String areaUnit;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("UnitCategoryId")
    public int unitCategoryId;
    @SerializedName("CategoryDesc")
    public String categoryDesc;
    @SerializedName("PresentOwnerText")
    public String presentOwnerText;
    @SerializedName("UnitTypeId")
    public int unitTypeId;
    @SerializedName("UnitType")
    public String unitType;
    @SerializedName("GSTNo")
    public String gSTNo;
    @SerializedName("UnitLedgerId")
    public int unitLedgerId;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("UserId")
    public int userId;
    /**
     * These Object fields take whatever JSON the server sends and stay null when the key is absent
     * or null.
     */
    @SerializedName("OnlinePayments")
    public Object onlinePayments;
    @SerializedName("Users")
    public Object users;
    @SerializedName("UnitCharges")
    public Object unitCharges;
    @SerializedName("UnitRenters")
    public Object unitRenters;
    @SerializedName("UnitOwners")
    public Object unitOwners;
    @SerializedName("UnitNominees")
    public Object unitNominees;
    @SerializedName("UnitSequenceList")
    public Object unitSequenceList;
    @SerializedName("NoOfUnits")
    public int noOfUnits;
    /**
     * A missing flag defaults to false, so an absent key reads as not hidden.
     */
    @SerializedName("HideUnitCharges")
    public boolean hideUnitCharges;
    @SerializedName("HideUnitOwners")
    public boolean hideUnitOwners;
    @SerializedName("HideUnitNominees")
    public boolean hideUnitNominees;
    @SerializedName("HideUnitRenters")
    public boolean hideUnitRenters;
    @SerializedName("HideOnlinePayments")
    public boolean hideOnlinePayments;
    @SerializedName("HideUnitVehicles")
    public boolean hideUnitVehicles;
    @SerializedName("Sequence")
    public int sequence;
    /**
     * Elements are untyped, so JSON objects in this list arrive as Gson's generic maps, not model
     * objects.
     */
    @SerializedName("UnitLedgers")
    public ArrayList<Object> unitLedgers;
    @SerializedName("UnitDocuments")
    public ArrayList<Object> unitDocuments;
    /**
     * The explicit null matches the default, and Gson sets the list only when UnitVehicles is
     * present, so check for null before iterating.
     */
    @SerializedName("UnitVehicles")
    public ArrayList<UnitVehicle> unitVehicles = null;

}
