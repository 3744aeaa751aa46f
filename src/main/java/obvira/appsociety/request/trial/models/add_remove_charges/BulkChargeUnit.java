package obvira.appsociety.request.trial.models.add_remove_charges;

import k4.c_2;

public class BulkChargeUnit {
    @c_2("UnitId")
    public long unitId;

    /**
     * unitId is a primitive long, so it can never be null.
     */
    public BulkChargeUnit(long unitId) {
        this.unitId = unitId;
    }
}
