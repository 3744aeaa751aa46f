package obvira.appsociety.request.trial.models;

import k4.c_2;

/**
 * trialFlow stays null when never assigned, so check it before reading units or wings.
 */
public class TrialResponse {
    @c_2("_TrialFlow")
    public TrialFlow trialFlow;
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
}
