/*
 * Describes one bill for one unit, read from JSON: unit details, period labels, voucher data and
 * the breakdown of amounts. Gson sets the public fields directly. Absent keys leave numbers at 0
 * and references at null.
 */
package obvira.appsociety.request.trial.models;

import com.google.gson.annotations.SerializedName;

public class BillObject {
    @SerializedName("BillId")
    public int billId;

    @SerializedName("SocietyId")
    public int societyId;

    @SerializedName("BillBatchId")
    public int billBatchId;

    @SerializedName("UnitId")
    public int unitId;

    @SerializedName("WingCode")
    public String wingCode;

    @SerializedName("ShortCode")
    public String shortCode;

    @SerializedName("UnitNo")
    public String unitNo;

    @SerializedName("PresentOwnerText")
    public String presentOwnerText;

    @SerializedName("UnitType")
    public String unitType;

    @SerializedName("UnitArea")
    public int unitArea;

    @SerializedName("AreaUnit")
    public String areaUnit;

    @SerializedName("UnitCategory")
    public String unitCategory;

    @SerializedName("Period")
    public String period;

    @SerializedName("MonthId")
    public int monthId;

    @SerializedName("MonthName")
    public String monthName;

    @SerializedName("QuarterId")
    public int quarterId;

    @SerializedName("QuarterDescription")
    public String quarterDescription;

    @SerializedName("BillStatusId")
    public int billStatusId;

    @SerializedName("BillStatus")
    public String billStatus;

    /**
     * Amounts are ints. Gson accepts a JSON number here only if it is whole: 1500 and 1500.0
     * parse, but 1500.5 raises a JsonSyntaxException and the whole bill fails to parse.
     */
    @SerializedName("NetAmount")
    public int netAmount;

    @SerializedName("VoucherId")
    public int voucherId;

    @SerializedName("VoucherNo")
    public String voucherNo;

    @SerializedName("VoucherDate")
    public String voucherDate;

    @SerializedName("UnitGSTNo")
    public String unitGSTNo;

    /**
     * LastBillDate is Object, not String like the other dates. A JSON string arrives as a String
     * and a JSON null as null.
     */
    @SerializedName("LastBillDate")
    public Object lastBillDate;

    @SerializedName("CreatedDate")
    public String createdDate;

    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;

    @SerializedName("DueDate")
    public String dueDate;

    @SerializedName("ShowDueDate")
    public String showDueDate;

    @SerializedName("FYId")
    public int fYId;

    @SerializedName("FYShortDesc")
    public String fYShortDesc;

    @SerializedName("FYLongDesc")
    public String fYLongDesc;

    @SerializedName("HYId")
    public int hYId;

    @SerializedName("HYDesc")
    public String hYDesc;

    @SerializedName("IsCurrent")
    public boolean isCurrent;

    @SerializedName("Key")
    public String key;

    @SerializedName("GSTApplicableAmount")
    public int gSTApplicableAmount;

    @SerializedName("OB")
    public int oB;

    @SerializedName("Principal")
    public int principal;

    @SerializedName("Interest")
    public int interest;

    @SerializedName("OtherAmount")
    public int otherAmount;

    /**
     * The parts are stored exactly as sent. Nothing here adds SGST and CGST into GST or sums the
     * parts into NetAmount, so totals must be read from the JSON.
     */
    @SerializedName("SGST")
    public int sGST;

    @SerializedName("CGST")
    public int cGST;

    @SerializedName("IGST")
    public int iGST;

    @SerializedName("GST")
    public int gST;

    @SerializedName("TotalCharges")
    public int totalCharges;

    @SerializedName("InterestArrear")
    public int interestArrear;

    /**
     * These five nested fields are untyped. Gson turns a JSON array into a List and an object into
     * a map, which callers must cast.
     */
    @SerializedName("BillDetails")
    public Object billDetails;

    @SerializedName("MeterReadings")
    public Object meterReadings;

    @SerializedName("Receipts")
    public Object receipts;

    @SerializedName("Emails")
    public Object emails;

    @SerializedName("UnitLedgerOutstandings")
    public Object unitLedgerOutstandings;
}
