package obvira.appsociety.request.trial.models;

import k4.c_2;

/**
 * Every amount field is an int, so only whole values fit. A fractional amount cannot be held here.
 */
public class BillObject {
    @c_2("BillId")
    public int billId;

    @c_2("SocietyId")
    public int societyId;

    @c_2("BillBatchId")
    public int billBatchId;

    @c_2("UnitId")
    public int unitId;

    @c_2("WingCode")
    public String wingCode;

    @c_2("ShortCode")
    public String shortCode;

    @c_2("UnitNo")
    public String unitNo;

    @c_2("PresentOwnerText")
    public String presentOwnerText;

    @c_2("UnitType")
    public String unitType;

    @c_2("UnitArea")
    public int unitArea;

    @c_2("AreaUnit")
    public String areaUnit;

    @c_2("UnitCategory")
    public String unitCategory;

    @c_2("Period")
    public String period;

    @c_2("MonthId")
    public int monthId;

    @c_2("MonthName")
    public String monthName;

    @c_2("QuarterId")
    public int quarterId;

    @c_2("QuarterDescription")
    public String quarterDescription;

    @c_2("BillStatusId")
    public int billStatusId;

    @c_2("BillStatus")
    public String billStatus;

    /**
     * NetAmount and the amount fields below read 0 when unset, so zero and absent look the same.
     */
    @c_2("NetAmount")
    public int netAmount;

    @c_2("VoucherId")
    public int voucherId;

    @c_2("VoucherNo")
    public String voucherNo;

    @c_2("VoucherDate")
    public String voucherDate;

    @c_2("UnitGSTNo")
    public String unitGSTNo;

    /**
     * This is an untyped Object, unlike the other dates, which are Strings.
     */
    @c_2("LastBillDate")
    public Object lastBillDate;

    @c_2("CreatedDate")
    public String createdDate;

    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;

    @c_2("DueDate")
    public String dueDate;

    @c_2("ShowDueDate")
    public String showDueDate;

    @c_2("FYId")
    public int fYId;

    @c_2("FYShortDesc")
    public String fYShortDesc;

    @c_2("FYLongDesc")
    public String fYLongDesc;

    @c_2("HYId")
    public int hYId;

    @c_2("HYDesc")
    public String hYDesc;

    @c_2("IsCurrent")
    public boolean isCurrent;

    /**
     * Key is a String here and an Object in BillBatch.
     */
    @c_2("Key")
    public String key;

    @c_2("GSTApplicableAmount")
    public int gSTApplicableAmount;

    @c_2("OB")
    public int oB;

    @c_2("Principal")
    public int principal;

    @c_2("Interest")
    public int interest;

    @c_2("OtherAmount")
    public int otherAmount;

    @c_2("SGST")
    public int sGST;

    @c_2("CGST")
    public int cGST;

    @c_2("IGST")
    public int iGST;

    @c_2("GST")
    public int gST;

    @c_2("TotalCharges")
    public int totalCharges;

    @c_2("InterestArrear")
    public int interestArrear;

    /**
     * These nested fields are untyped Objects, so readers must cast their contents.
     */
    @c_2("BillDetails")
    public Object billDetails;

    @c_2("MeterReadings")
    public Object meterReadings;

    @c_2("Receipts")
    public Object receipts;

    @c_2("Emails")
    public Object emails;

    @c_2("UnitLedgerOutstandings")
    public Object unitLedgerOutstandings;
}
