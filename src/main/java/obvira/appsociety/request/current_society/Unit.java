/*
 * One flat or unit of a society as read by Gson: ids linking it to its user, wing, society, type,
 * category and ledger, its area and area unit, display names, and six Hide flags. Nested owner,
 * renter, nominee, vehicle, document, charge, ledger and user data are typed as Object, so Gson
 * fills them with its generic maps and lists, or leaves them null when absent.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class Unit {
    /**
     * unitId is the only boxed id, so it can be null while wingId, societyId and the other int ids
     * fall back to 0.
     */
    @SerializedName("UnitId")
    public Long unitId;
    @SerializedName("UserId")
    public int userId;
    @SerializedName("WingId")
    public int wingId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("UnitTypeId")
    public int unitTypeId;
    @SerializedName("UnitType")
    public String unitType;
    @SerializedName("UnitCategoryId")
    public int unitCategoryId;
    @SerializedName("UnitLedgerId")
    public int unitLedgerId;
    @SerializedName("UnitArea")
    public double unitArea;
    @SerializedName("PresentOwnerText")
    public String presentOwnerText;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("OnlinePayments")
    public Object onlinePayments;
    @SerializedName("Sequence")
    public int sequence;
    @SerializedName("CategoryDesc")
    public String categoryDesc;
    @SerializedName("WingName")
    public String wingName;
    @SerializedName("AreaUnitId")
    public int areaUnitId;
    @SerializedName("AreaUnit")
    public String areaUnit;
    @SerializedName("UnitDocuments")
    public Object unitDocuments;
    @SerializedName("UnitOwners")
    public Object unitOwners;
    @SerializedName("UnitVehicles")
    public Object unitVehicles;
    @SerializedName("UnitRenters")
    public Object unitRenters;
    @SerializedName("UnitNominees")
    public Object unitNominees;
    @SerializedName("UnitSequenceList")
    public Object unitSequenceList;
    @SerializedName("HideUnitOwners")
    public boolean hideUnitOwners;
    @SerializedName("HideUnitRenters")
    public boolean hideUnitRenters;
    @SerializedName("HideUnitNominees")
    public boolean hideUnitNominees;
    @SerializedName("HideUnitVehicles")
    public boolean hideUnitVehicles;
    @SerializedName("HideUnitCharges")
    public boolean hideUnitCharges;
    @SerializedName("HideOnlinePayments")
    public boolean hideOnlinePayments;
    @SerializedName("NoOfUnits")
    public int noOfUnits;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("GSTNo")
    public Object gSTNo;
    @SerializedName("UnitCharges")
    public Object unitCharges;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("Users")
    public Object users;
    @SerializedName("UnitLedgers")
    public Object unitLedgers;



    /**
     * Builds the label from wingCode and unitNo: wing "A" and unit "101" give "A/101"; if WingCode
     * was absent the result reads "null/101", since string concatenation prints a null field as
     * "null".
     */
    @Override
    public String toString() {
        return wingCode +"/"+ unitNo;
    }
}
