package obvira.appsociety.request.ledger.models;

import k4.c_2;

/**
 * toString shows only ledgerName. Two ledgers with the same name look identical in a list even
 * when their ledgerId differs.
 */
public class Ledger {

    @c_2("UnitNo")
    public String unitNo;
    @c_2("LedgerName")
    public String ledgerName;
    @c_2("LedgerId")
    public int ledgerId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("LedgerGroupDesc")
    public String ledgerGroupDesc;
    @c_2("LedgerGroupId")
    public int ledgerGroupId;
    @c_2("LedgerTypeId")
    public int ledgerTypeId;
    @c_2("LedgerNatureId")
    public int ledgerNatureId;
    @c_2("LedgerNatureDesc")
    public String ledgerNatureDesc;
    @c_2("UnitId")
    public int unitId;
    @c_2("LedgerDetails")
    public Object ledgerDetails;
    @c_2("LedgerOBs")
    public Object ledgerOBs;
    @c_2("LedgerReportDetails")
    public Object ledgerReportDetails;
    @c_2("LedgerNotes")
    public String ledgerNotes;
    @c_2("PresentOwner")
    public String presentOwner;
    @c_2("ShowYearBalanceInBalanceSheet")
    public boolean showYearBalanceInBalanceSheet;
    @c_2("SummarizeTrxnByDate")
    public boolean summarizeTrxnByDate;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    @c_2("BalanceDate")
    public String balanceDate;
    @c_2("Balance")
    public double balance;

    /**
     * Sets only the id and the name. Every other field keeps its default, so balance is 0.0,
     * unitId is 0 and the strings are null.
     */
    public Ledger(int ledgerId, String ledgerName) {

        this.ledgerId = ledgerId;
        this.ledgerName = ledgerName;
    }

    /**
     * Returns null when ledgerName was never set.
     */
    @Override
    public String toString() {
        return this.ledgerName;
    }
}
