/*
 * Reply holding a status, its message and one Unit, whose unitVehicles list carries the vehicles.
 */
package obvira.appsociety.request.vehicles.models;

import com.google.gson.annotations.SerializedName;

public class VehicleListModel {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("_Unit")
    public Unit _Unit;

}
