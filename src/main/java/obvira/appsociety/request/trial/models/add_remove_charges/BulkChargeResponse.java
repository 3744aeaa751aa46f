/*
 * Holds only Status and StatusMessage, which stay null when absent.
 */
package obvira.appsociety.request.trial.models.add_remove_charges;

import com.google.gson.annotations.SerializedName;

public class BulkChargeResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
}
