package service;

import base.BaseFetcher;

import obvira.appsociety.request.trial.models.BillBatch;
import obvira.appsociety.request.trial.models.BillBatchPostData;
import obvira.appsociety.request.trial.models.BillBatchResponse;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkCharge;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeResponse;

import com.android.volley.Request;

import callbacks.BillBatchCallback;
import callbacks.BillBatchLoadCallback;
import callbacks.BillBatchSaveCallback;
import callbacks.BulkChargeCallback;

/**
 * Bulk charge and bill batch requests on the app's Volley queue: apply a bulk charge, create a
 * bill batch, save (generate) it and load the batches by an id. Replies are mapped with Gson onto
 * the trial models; a failed request reaches the callback's error method as a message.
 */
public class BillBatchService extends BaseFetcher {
    static final String ERROR_MESSAGE = "An error occurred please try again later";
    String apiUrl = "https://api.appsociety.in/api/";

    public void postBulkCharge(BulkCharge bulkCharge, final BulkChargeCallback callback) {
        send(Request.Method.POST, url(apiUrl + "bulkcharge", null), bulkCharge, BulkChargeResponse.class,
                callback::onBulkChargeResponse, error -> callback.onBulkChargeError(ERROR_MESSAGE));
    }

    public void postBillBatch(BillBatchPostData billBatchPostData, final BillBatchCallback callback) {
        send(Request.Method.POST, url(apiUrl + "billbatch", null), billBatchPostData, BillBatchResponse.class,
                callback::onBillBatchResponse, error -> callback.onBillBatchError(ERROR_MESSAGE));
    }

    public void saveBillBatch(BillBatch billBatch, final BillBatchSaveCallback callback) {
        send(Request.Method.PUT, url(apiUrl + "billbatch", null), billBatch, BillBatchResponse.class,
                callback::onSaveBillBatch, error -> callback.onSaveError(ERROR_MESSAGE));
    }

    /**
     * idType tells what the id is: "BillBatchesByFYId" (a financial year) or "BillBatchById".
     */
    public void loadBillBatches(long id, final BillBatchLoadCallback callback, String idType) {
        send(Request.Method.GET, url(apiUrl + "billbatch/" + id, idType), null, BillBatchResponse.class,
                callback::onLoadBillBatch, error -> callback.onLoadError(ERROR_MESSAGE));
    }

}
