package obvira.appsociety.request.trial.models.add_remove_charges;

import k4.c_2;

/**
 * No constructor sets chargeCode, chargeDescription, linkedToArea or defaultRate. Only direct
 * field writes fill them.
 */
public class BulkChargeDetail {
    @c_2("ChargeId")
    public long chargeId;
    @c_2("Action")
    public String action;
    @c_2("Rate")
    public double rate;
    @c_2("Quantity")
    public String quantity;
    @c_2("AppChargeId")
    public long appChargeId;
    @c_2("ChargeCode")
    public String chargeCode;
    @c_2("ChargeDescription")
    public String chargeDescription;
    @c_2("LinkedToArea")
    public boolean linkedToArea;
    @c_2("DefaultRate")
    public double defaultRate;

    /**
     * The Long ids are unboxed into long fields, so a null chargeId or appChargeId throws
     * NullPointerException.
     */
    public BulkChargeDetail(Long chargeId, String action, double rate, String quantity, Long appChargeId) {
        this.chargeId = chargeId;
        this.action = action;
        this.rate = rate;
        this.quantity = quantity;
        this.appChargeId = appChargeId;
    }

    /**
     * appChargeId stays 0 with this constructor.
     */
    public BulkChargeDetail(Long chargeId, String action, double rate, String quantity) {
        this.chargeId = chargeId;
        this.action = action;
        this.rate = rate;
        this.quantity = quantity;
    }

    /**
     * rate stays 0.0 and quantity stays null with this constructor.
     */
    public BulkChargeDetail(Long chargeId, String action) {
        this.chargeId = chargeId;
        this.action = action;
    }
    public BulkChargeDetail(){

    }
}
