package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * Many fields are declared Object, so they carry no declared type and need casting before use. The
 * Hide flags are only stored here; nothing in this class acts on them.
 */
public class Unit {
    /**
     * A boxed Long that may be null; unboxing a null throws NullPointerException.
     */
    @c_2("UnitId")
    public Long unitId;
    @c_2("UserId")
    public int userId;
    @c_2("WingId")
    public int wingId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("UnitTypeId")
    public int unitTypeId;
    @c_2("UnitType")
    public String unitType;
    @c_2("UnitCategoryId")
    public int unitCategoryId;
    @c_2("UnitLedgerId")
    public int unitLedgerId;
    @c_2("UnitArea")
    public double unitArea;
    @c_2("PresentOwnerText")
    public String presentOwnerText;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("OnlinePayments")
    public Object onlinePayments;
    @c_2("Sequence")
    public int sequence;
    @c_2("CategoryDesc")
    public String categoryDesc;
    @c_2("WingName")
    public String wingName;
    @c_2("AreaUnitId")
    public int areaUnitId;
    @c_2("AreaUnit")
    public String areaUnit;
    @c_2("UnitDocuments")
    public Object unitDocuments;
    @c_2("UnitOwners")
    public Object unitOwners;
    @c_2("UnitVehicles")
    public Object unitVehicles;
    @c_2("UnitRenters")
    public Object unitRenters;
    @c_2("UnitNominees")
    public Object unitNominees;
    @c_2("UnitSequenceList")
    public Object unitSequenceList;
    @c_2("HideUnitOwners")
    public boolean hideUnitOwners;
    @c_2("HideUnitRenters")
    public boolean hideUnitRenters;
    @c_2("HideUnitNominees")
    public boolean hideUnitNominees;
    @c_2("HideUnitVehicles")
    public boolean hideUnitVehicles;
    @c_2("HideUnitCharges")
    public boolean hideUnitCharges;
    @c_2("HideOnlinePayments")
    public boolean hideOnlinePayments;
    @c_2("NoOfUnits")
    public int noOfUnits;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("GSTNo")
    public Object gSTNo;
    @c_2("UnitCharges")
    public Object unitCharges;
    @c_2("WingCode")
    public String wingCode;
    @c_2("Users")
    public Object users;
    @c_2("UnitLedgers")
    public Object unitLedgers;



    /**
     * Joins wingCode and unitNo with a slash. For example, wing "A" and unit "101" give "A/101",
     * and a null wingCode gives "null/101".
     */
    @Override
    public String toString() {
        return wingCode +"/"+ unitNo;
    }
}
