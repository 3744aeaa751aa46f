package obvira.appsociety.request.visitors.models;

import java.util.ArrayList;

import k4.c_2;

public class AlertSettingsResponseModel {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("AlertSettings")
    public ArrayList<AlertSetting> alertSettings;
}
