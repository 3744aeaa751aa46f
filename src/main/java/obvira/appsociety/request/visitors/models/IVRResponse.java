package obvira.appsociety.request.visitors.models;

import k4.c_2;

public class IVRResponse {

    @c_2("status")
    public String status;
    /**
     * Capitalised, unlike the lower-case key used in CallLog.
     */
    @c_2("Campaign_id")
    public int campaign_id;
    @c_2("message")
    public Object message;
}
