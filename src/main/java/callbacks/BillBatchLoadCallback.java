/*
 * Listener for loading a bill batch; it receives either the response or an error string.
 */
package callbacks;

import obvira.appsociety.request.trial.models.BillBatchResponse;

public interface BillBatchLoadCallback {
    void onLoadError(String error);
    void onLoadBillBatch(BillBatchResponse response);
}
