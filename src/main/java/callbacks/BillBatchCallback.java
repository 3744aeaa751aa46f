/*
 * Callback pair that delivers a bill-batch response object or an error message string.
 */
package callbacks;

import obvira.appsociety.request.trial.models.BillBatchResponse;

public interface BillBatchCallback {
    void onBillBatchResponse(BillBatchResponse response);
    void onBillBatchError(String string);
}
