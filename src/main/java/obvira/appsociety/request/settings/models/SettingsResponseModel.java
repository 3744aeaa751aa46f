/*
 * Top-level settings reply: an overall status and message plus three nested sections for unit
 * ledgers, charge ledgers and other settings, each with its own status and message. A section
 * missing from the JSON leaves its field null.
 */
package obvira.appsociety.request.settings.models;

import com.google.gson.annotations.SerializedName;

public class SettingsResponseModel {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("UnitLedgerMessage")
    public UnitLedgerMessage unitLedgerMessage;
    @SerializedName("ChargeLedgerMessage")
    public ChargeLedgerMessage chargeLedgerMessage;
    @SerializedName("OtherSettingMessage")
    public OtherSettingMessage otherSettingMessage;
}
