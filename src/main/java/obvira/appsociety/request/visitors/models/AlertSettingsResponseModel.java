/*
 * Top-level reply with a status, its message and the alert settings; the list stays null when
 * AlertSettings is absent.
 */
package obvira.appsociety.request.visitors.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AlertSettingsResponseModel {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("AlertSettings")
    public ArrayList<AlertSetting> alertSettings;
}
