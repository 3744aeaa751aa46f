/*
 * Names one unit by id, serialized as a single UnitId key that is always written.
 */
package obvira.appsociety.request.trial.models.add_remove_charges;

import com.google.gson.annotations.SerializedName;

public class BulkChargeUnit {
    @SerializedName("UnitId")
    public long unitId;

    public BulkChargeUnit(long unitId) {
        this.unitId = unitId;
    }
}
