/*
 * Wraps one TrialFlow, read from the key _TrialFlow, with Status and StatusMessage. trialFlow
 * stays null when that key is absent.
 */
package obvira.appsociety.request.trial.models;

import com.google.gson.annotations.SerializedName;

public class TrialResponse {
    @SerializedName("_TrialFlow")
    public TrialFlow trialFlow;
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
}
