/*
 * Callback pair that reports an add-owner request's parsed response or an error message.
 */
package callbacks;

import obvira.appsociety.request.trial.models.AddOwnerResponse;

public interface AddOwnerCallback {
    void onAddOwnerResponse(AddOwnerResponse response);
    void onAddOwnerError(String string);
}
