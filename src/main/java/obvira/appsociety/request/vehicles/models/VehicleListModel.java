package obvira.appsociety.request.vehicles.models;

import k4.c_2;

public class VehicleListModel {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    /**
     * May be null; read status before dereferencing the unit.
     */
    @c_2("_Unit")
    public Unit _Unit;

}
