package obvira.appsociety.request.trial.models.add_remove_charges;

import java.util.ArrayList;

import k4.c_2;

public class BulkCharge {
    @c_2("SocietyId")
    public long societyId;
    @c_2("EffectiveDate")
    public String effectiveDate;
    @c_2("MainAction")
    public String mainAction;
    @c_2("BulkChargeDetails")
    public ArrayList<BulkChargeDetail> bulkChargeDetails;
    @c_2("BulkChargeUnits")
    public ArrayList<BulkChargeUnit> bulkChargeUnits;

    /**
     * societyId is a boxed Long but the field is long, so passing null throws
     * NullPointerException. Both lists are kept by reference, not copied.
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
