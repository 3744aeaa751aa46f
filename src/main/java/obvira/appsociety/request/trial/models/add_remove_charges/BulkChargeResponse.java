package obvira.appsociety.request.trial.models.add_remove_charges;

import k4.c_2;

/**
 * Carries only status and message. Both stay null when never assigned.
 */
public class BulkChargeResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
}
