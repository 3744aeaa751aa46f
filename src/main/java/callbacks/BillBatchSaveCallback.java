/*
 * Listener for saving a bill batch; it receives either the response or an error string.
 */
package callbacks;

import obvira.appsociety.request.trial.models.BillBatchResponse;

public interface BillBatchSaveCallback {
    void onSaveError(String error);
    void onSaveBillBatch(BillBatchResponse response);
}
