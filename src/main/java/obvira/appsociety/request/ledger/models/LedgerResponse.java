/*
 * Wraps a ledger reply: a status string, its message, and the Ledgers array parsed into Ledger
 * objects.
 */
package obvira.appsociety.request.ledger.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LedgerResponse {

    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("Ledgers")
    public ArrayList<Ledger> ledgers;

}
