package listeners;

import obvira.appsociety.request.visitors.models.AlertSettingsResponseModel;

/**
 * Receives the alert settings (phone numbers) of a unit (VisitorApi.loadAlertSettings).
 */
public interface AlertSettingsListener {
    void onAlertSettingsLoaded(AlertSettingsResponseModel model);
}
