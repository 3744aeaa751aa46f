/*
 * Callback pair that delivers a bulk charge response or an error message for that operation.
 */
package callbacks;

import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeResponse;

public interface BulkChargeCallback {
    void onBulkChargeError(String message);

    void onBulkChargeResponse(BulkChargeResponse response);
}
