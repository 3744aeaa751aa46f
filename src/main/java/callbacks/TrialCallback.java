/*
 * Single-method callback that hands a trial response to the implementer and has no error path.
 */
package callbacks;

import obvira.appsociety.request.trial.models.TrialResponse;

public interface TrialCallback {
    void onTrialResponse(TrialResponse trialResponse);
}
