/*
 * Describes one charge line. Each constructor sets fewer fields than the one before and leaves the
 * rest at Java defaults.
 */
package obvira.appsociety.request.trial.models.add_remove_charges;

import com.google.gson.annotations.SerializedName;

public class BulkChargeDetail {
    @SerializedName("ChargeId")
    public long chargeId;
    @SerializedName("Action")
    public String action;
    @SerializedName("Rate")
    public double rate;
    @SerializedName("Quantity")
    public String quantity;
    @SerializedName("AppChargeId")
    public long appChargeId;
    @SerializedName("ChargeCode")
    public String chargeCode;
    @SerializedName("ChargeDescription")
    public String chargeDescription;
    @SerializedName("LinkedToArea")
    public boolean linkedToArea;
    @SerializedName("DefaultRate")
    public double defaultRate;

    /**
     * chargeId and appChargeId are unboxed from Long, so a null for either throws a
     * NullPointerException.
     */
    public BulkChargeDetail(Long chargeId, String action, double rate, String quantity, Long appChargeId) {
        this.chargeId = chargeId;
        this.action = action;
        this.rate = rate;
        this.quantity = quantity;
        this.appChargeId = appChargeId;
    }

    public BulkChargeDetail(Long chargeId, String action, double rate, String quantity) {
        this.chargeId = chargeId;
        this.action = action;
        this.rate = rate;
        this.quantity = quantity;
    }

    /**
     * Skipped primitives still serialize. new BulkChargeDetail(5L, "X") writes Rate 0.0,
     * AppChargeId 0, LinkedToArea false and DefaultRate 0.0.
     */
    public BulkChargeDetail(Long chargeId, String action) {
        this.chargeId = chargeId;
        this.action = action;
    }
    /**
     * Gives Gson a no-argument constructor to call when it reads these rows back.
     */
    public BulkChargeDetail(){

    }
}
