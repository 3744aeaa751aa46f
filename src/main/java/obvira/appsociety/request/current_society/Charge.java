package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * toString shows only chargeDescription.
 */
public class Charge {
    /**
     * A boxed Long, so it may be null, and unboxing a null throws NullPointerException.
     */
    @c_2("ChargeId")
    public Long chargeId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("ChargeCode")
    public String chargeCode;
    @c_2("ChargeDescription")
    public String chargeDescription;
    @c_2("ChargeTypeId")
    public int chargeTypeId;
    @c_2("ChargeTypeDesc")
    public String chargeTypeDesc;
    @c_2("LedgerId")
    public int ledgerId;
    @c_2("LedgerName")
    public String ledgerName;
    @c_2("LinkedToArea")
    public boolean linkedToArea;
    @c_2("DefaultRate")
    public double defaultRate;
    /**
     * minAmount holds whole numbers only, while defaultRate is a double.
     */
    @c_2("MinAmount")
    public int minAmount;
    @c_2("GSTApplicableFlag")
    public boolean gSTApplicableFlag;
    @c_2("NOCApplicableFlag")
    public boolean nOCApplicableFlag;
    @c_2("InterestApplicableFlag")
    public boolean interestApplicableFlag;
    @c_2("Sequence")
    public int sequence;

    @Override
    public String toString() {
        return chargeDescription;
    }
}
