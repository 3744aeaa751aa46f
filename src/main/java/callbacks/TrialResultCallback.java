/*
 * Single-method callback that receives a trial response as a result and has no error method.
 */
package callbacks;

import obvira.appsociety.request.trial.models.TrialResponse;

public interface TrialResultCallback {
    void onTrialResult(TrialResponse trialResponse);
}
