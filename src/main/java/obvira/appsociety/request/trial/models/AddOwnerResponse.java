/*
 * Holds Status and StatusMessage plus a UnitOwners list whose elements Gson leaves untyped, as
 * maps or primitives.
 */
package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AddOwnerResponse {
    @SerializedName("UnitOwners")
    public ArrayList<Object> unitOwners;
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
}
