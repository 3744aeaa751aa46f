package obvira.appsociety.request.vehicles.models;

import java.util.ArrayList;

import k4.c_2;

public class BarrierLogResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    /**
     * Stays null if never assigned; check before iterating.
     */
    @c_2("BarrierLogs")
    public ArrayList<BarrierLog> barrierLogs;
}
