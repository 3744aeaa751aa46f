/*
 * One society charge definition as read by Gson, with its ledger link, default rate, minimum
 * amount, three applicability flags and a sort sequence.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class Charge {
    /**
     * chargeId is a boxed Long, so it is null when ChargeId is missing, while the primitive ints
     * and booleans below fall back to 0 or false.
     */
    @SerializedName("ChargeId")
    public Long chargeId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("ChargeCode")
    public String chargeCode;
    @SerializedName("ChargeDescription")
    public String chargeDescription;
    @SerializedName("ChargeTypeId")
    public int chargeTypeId;
    @SerializedName("ChargeTypeDesc")
    public String chargeTypeDesc;
    @SerializedName("LedgerId")
    public int ledgerId;
    @SerializedName("LedgerName")
    public String ledgerName;
    @SerializedName("LinkedToArea")
    public boolean linkedToArea;
    @SerializedName("DefaultRate")
    public double defaultRate;
    @SerializedName("MinAmount")
    public int minAmount;
    @SerializedName("GSTApplicableFlag")
    public boolean gSTApplicableFlag;
    @SerializedName("NOCApplicableFlag")
    public boolean nOCApplicableFlag;
    @SerializedName("InterestApplicableFlag")
    public boolean interestApplicableFlag;
    @SerializedName("Sequence")
    public int sequence;

    /**
     * Returns the description alone, so a Charge prints as its description text.
     */
    @Override
    public String toString() {
        return chargeDescription;
    }
}
