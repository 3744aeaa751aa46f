/*
 * Top-level reply with a status, its message and the barrier log entries; the list stays null when
 * BarrierLogs is absent.
 */
package obvira.appsociety.request.vehicles.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class BarrierLogResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("BarrierLogs")
    public ArrayList<BarrierLog> barrierLogs;
}
