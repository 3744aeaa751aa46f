/*
 * Describes one bill batch read from JSON, together with the bills in it under Bills. Gson fills
 * the public fields directly. Missing keys leave int fields at 0, booleans at false and references
 * at null, so a 0 id cannot be told apart from an absent one.
 */
package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BillBatch {
    @SerializedName("SocietyId")
    public int societyId;

    /**
     * Unlike the other ids, this one is a boxed Long, so it stays null when the key is missing.
     */
    @SerializedName("BillBatchId")
    public Long billBatchId;

    @SerializedName("SocietyShortCode")
    public String societyShortCode;

    @SerializedName("SocietyShortName")
    public String societyShortName;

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

    @SerializedName("BillDate")
    public String billDate;

    @SerializedName("CreatedDate")
    public String createdDate;

    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;

    @SerializedName("DueDate")
    public String dueDate;

    @SerializedName("ShowDueDate")
    public String showDueDate;

    @SerializedName("InterestFromDate")
    public String interestFromDate;

    @SerializedName("InterestToDate")
    public String interestToDate;

    @SerializedName("Period")
    public String period;

    @SerializedName("DateFrom")
    public String dateFrom;

    @SerializedName("DateTo")
    public String dateTo;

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

    @SerializedName("OnlinePayment")
    public boolean onlinePayment;

    /**
     * This count is taken from the JSON as sent and is not computed from the bills list.
     */
    @SerializedName("NoOfBills")
    public int noOfBills;

    /**
     * Typed as Object, so Gson fills it with whatever the JSON holds: a String, a Double for any
     * number, or a map.
     */
    @SerializedName("Key")
    public Object key;

    @SerializedName("Bills")
    public ArrayList<BillObject> bills;
}
