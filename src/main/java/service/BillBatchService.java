package service;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.trial.models.BillBatch;
import obvira.appsociety.request.trial.models.BillBatchPostData;
import obvira.appsociety.request.trial.models.BillBatchResponse;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkCharge;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeResponse;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.BillBatchCallback;
import callbacks.BillBatchLoadCallback;
import callbacks.BillBatchSaveCallback;
import callbacks.BulkChargeCallback;

/**
 * Bulk charge and bill batch requests on the app's Volley queue: apply a bulk charge, create a
 * bill batch, save (generate) it and load the batches by an id. Replies are mapped with Gson onto
 * the trial models; a failed request reaches the callback's error method as a message.
 */
public class BillBatchService {
    static final String ERROR_MESSAGE = "An error occurred please try again later";
    String apiUrl = "https://api.appsociety.in/api/";

    public void postBulkCharge(BulkCharge bulkCharge, final BulkChargeCallback callback) {
        send(Request.Method.POST, url("bulkcharge", null), bulkCharge, BulkChargeResponse.class,
                callback::onBulkChargeResponse, error -> callback.onBulkChargeError(ERROR_MESSAGE));
    }

    public void postBillBatch(BillBatchPostData billBatchPostData, final BillBatchCallback callback) {
        send(Request.Method.POST, url("billbatch", null), billBatchPostData, BillBatchResponse.class,
                callback::onBillBatchResponse, error -> callback.onBillBatchError(ERROR_MESSAGE));
    }

    public void saveBillBatch(BillBatch billBatch, final BillBatchSaveCallback callback) {
        send(Request.Method.PUT, url("billbatch", null), billBatch, BillBatchResponse.class,
                callback::onSaveBillBatch, error -> callback.onSaveError(ERROR_MESSAGE));
    }

    /**
     * idType tells what the id is: "BillBatchesByFYId" (a financial year) or "BillBatchById".
     */
    public void loadBillBatches(long id, final BillBatchLoadCallback callback, String idType) {
        send(Request.Method.GET, url("billbatch/" + id, idType), null, BillBatchResponse.class,
                callback::onLoadBillBatch, error -> callback.onLoadError(ERROR_MESSAGE));
    }

    private String url(String path, String idType) {
        Uri.Builder builder = Uri.parse(apiUrl + path).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        if (idType != null) {
            builder.appendQueryParameter("_IdType", idType);
        }
        return builder.build().toString();
    }

    private <T> void send(int method, String url, Object body, final Class<T> type,
                          final Response.Listener<T> listener, Response.ErrorListener errorListener) {
        JSONObject jsonBody = null;
        try {
            if (body != null) jsonBody = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, jsonBody,
                response -> listener.onResponse(new Gson().fromJson(response.toString(), type)), errorListener);
        MyApplication.getAppClient().add(request);
    }
}
