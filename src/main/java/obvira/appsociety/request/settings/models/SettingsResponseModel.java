package obvira.appsociety.request.settings.models;

import k4.c_2;

/**
 * A top-level status plus three nested messages, each carrying its own status. Any nested message
 * can be null.
 */
public class SettingsResponseModel {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("UnitLedgerMessage")
    public UnitLedgerMessage unitLedgerMessage;
    @c_2("ChargeLedgerMessage")
    public ChargeLedgerMessage chargeLedgerMessage;
    @c_2("OtherSettingMessage")
    public OtherSettingMessage otherSettingMessage;
}
