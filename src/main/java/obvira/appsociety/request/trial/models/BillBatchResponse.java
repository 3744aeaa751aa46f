package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * billBatches stays null, not empty, when never assigned. billBatchCharges is untyped.
 */
public class BillBatchResponse {
    @c_2("BillBatches")
    public ArrayList<BillBatch> billBatches;
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("BillBatchCharges")
    public Object billBatchCharges;
}
