/*
 * Models one accounting ledger, either read by Gson from an element of a ledger response list or
 * built in code from an id and a name. Its toString returns only the ledger name, so wherever an
 * instance is turned into text just that name appears.
 */
package obvira.appsociety.request.ledger.models;

import com.google.gson.annotations.SerializedName;

public class Ledger {

    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("LedgerName")
    public String ledgerName;
    @SerializedName("LedgerId")
    public int ledgerId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("LedgerGroupDesc")
    public String ledgerGroupDesc;
    @SerializedName("LedgerGroupId")
    public int ledgerGroupId;
    @SerializedName("LedgerTypeId")
    public int ledgerTypeId;
    @SerializedName("LedgerNatureId")
    public int ledgerNatureId;
    @SerializedName("LedgerNatureDesc")
    public String ledgerNatureDesc;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("LedgerDetails")
    public Object ledgerDetails;
    @SerializedName("LedgerOBs")
    public Object ledgerOBs;
    @SerializedName("LedgerReportDetails")
    public Object ledgerReportDetails;
    @SerializedName("LedgerNotes")
    public String ledgerNotes;
    @SerializedName("PresentOwner")
    public String presentOwner;
    @SerializedName("ShowYearBalanceInBalanceSheet")
    public boolean showYearBalanceInBalanceSheet;
    @SerializedName("SummarizeTrxnByDate")
    public boolean summarizeTrxnByDate;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    @SerializedName("BalanceDate")
    public String balanceDate;
    @SerializedName("Balance")
    public double balance;

    /**
     * Sets only id and name; every other field keeps its default of null, 0, 0.0 or false. Gson
     * does not run this constructor when deserializing, because the class has no no-arg
     * constructor.
     */
    public Ledger(int ledgerId, String ledgerName) {

        this.ledgerId = ledgerId;
        this.ledgerName = ledgerName;
    }

    @Override
    public String toString() {
        return this.ledgerName;
    }
}
