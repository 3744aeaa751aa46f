/*
 * Holds the status, message and untyped UnitLedgers array of one settings-reply section; elements
 * arrive as Gson's generic maps.
 */
package obvira.appsociety.request.settings.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class UnitLedgerMessage{
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("UnitLedgers")
    public ArrayList<Object> unitLedgers;
}
