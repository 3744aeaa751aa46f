/*
 * Groups the charge rows and unit rows of one bulk charge, with the society, effective date and
 * main action shared by all of them.
 */
package obvira.appsociety.request.trial.models.add_remove_charges;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BulkCharge {
    @SerializedName("SocietyId")
    public long societyId;
    @SerializedName("EffectiveDate")
    public String effectiveDate;
    @SerializedName("MainAction")
    public String mainAction;
    @SerializedName("BulkChargeDetails")
    public ArrayList<BulkChargeDetail> bulkChargeDetails;
    @SerializedName("BulkChargeUnits")
    public ArrayList<BulkChargeUnit> bulkChargeUnits;

    /**
     * societyId is unboxed from Long into a long, so passing null throws a NullPointerException.
     * The lists are kept by reference, so later changes to them show up when the object is
     * serialized.
     */
    public BulkCharge(Long societyId,
                      String effectiveDate,
                      String mainAction,
                      ArrayList<BulkChargeDetail> bulkChargeDetails,
                      ArrayList<BulkChargeUnit> bulkChargeUnits) {
        this.societyId = societyId;
        this.effectiveDate = effectiveDate;
        this.mainAction = mainAction;
        this.bulkChargeDetails = bulkChargeDetails;
        this.bulkChargeUnits = bulkChargeUnits;
    }
}
