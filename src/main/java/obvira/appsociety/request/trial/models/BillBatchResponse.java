/*
 * Wraps a list of BillBatch records with Status and StatusMessage. BillBatchCharges is untyped, so
 * Gson gives maps, lists or primitives for it, as the JSON dictates.
 */
package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BillBatchResponse {
    @SerializedName("BillBatches")
    public ArrayList<BillBatch> billBatches;
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("BillBatchCharges")
    public Object billBatchCharges;
}
