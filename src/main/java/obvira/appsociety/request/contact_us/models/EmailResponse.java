package obvira.appsociety.request.contact_us.models;

import k4.c_2;

/**
 * Carries only the status text and its message, with no payload.
 */
public class EmailResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
}
