package obvira.appsociety.request.settings.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * A status pair plus untyped entries. Each otherSettings item is an Object, so callers must cast
 * it.
 */
public class OtherSettingMessage {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("OtherSettings")
    public ArrayList<Object> otherSettings;
}
