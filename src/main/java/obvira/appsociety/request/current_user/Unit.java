/*
 * Describes one unit of a society as Gson maps it from a JSON object; it is the element type of
 * the units list in CurrentUserTokenObject. Fields carry the unit's wing, number, type, area,
 * ledger and owner text, six hide flags, and several untyped nested collections that Gson fills
 * with generic maps and lists. Missing keys leave numbers at 0, flags false and references null.
 * toString gives a short wing/unit label.
 */
package obvira.appsociety.request.current_user;

import com.google.gson.annotations.SerializedName;

public class Unit {

    @SerializedName("WingId")
    public int wingId;
    @SerializedName("WingName")
    public Object wingName;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("UnitTypeId")
    public int unitTypeId;
    @SerializedName("UnitType")
    public String unitType;
    @SerializedName("NoOfUnits")
    public int noOfUnits;
    @SerializedName("AreaUnit")
    public String areaUnit;
    @SerializedName("AreaUnitId")
    public int areaUnitId;
    @SerializedName("CategoryDesc")
    public Object categoryDesc;
    @SerializedName("UnitLedgerId")
    public int unitLedgerId;
    @SerializedName("UserId")
    public int userId;
    @SerializedName("UnitArea")
    public double unitArea;
    @SerializedName("PresentOwnerText")
    public String presentOwnerText;

    @SerializedName("HideOnlinePayments")
    public boolean hideOnlinePayments;
    @SerializedName("HideUnitCharges")
    public boolean hideUnitCharges;
    @SerializedName("HideUnitNominees")
    public boolean hideUnitNominees;
    @SerializedName("HideUnitOwners")
    public boolean hideUnitOwners;
    @SerializedName("HideUnitRenters")
    public boolean hideUnitRenters;
    @SerializedName("HideUnitVehicles")
    public boolean hideUnitVehicles;
    @SerializedName("UnitDocuments")
    public Object unitDocuments;
    @SerializedName("OnlinePayments")
    public Object onlinePayments;
    @SerializedName("UnitCharges")
    public Object unitCharges;
    @SerializedName("UnitOwners")
    public Object unitOwners;
    @SerializedName("UnitRenters")
    public Object unitRenters;
    @SerializedName("UnitVehicles")
    public Object unitVehicles;
    @SerializedName("UnitNominees")
    public Object unitNominees;
    @SerializedName("UnitLedgers")
    public Object unitLedgers;
    @SerializedName("Users")
    public Object users;
    @SerializedName("GSTNo")
    public Object gSTNo;
    @SerializedName("UnitCategoryId")
    public int  unitCategoryId;
    @SerializedName("UnitSequenceList")
    public Object unitSequenceList;
    @SerializedName("Sequence")
    public int    sequence;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;

    @Override
    public String toString() {
        return this.wingCode+"/"+this.unitNo;
    }
}
