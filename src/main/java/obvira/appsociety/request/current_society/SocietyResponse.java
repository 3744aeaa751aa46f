package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * Same keys and shape as CurrentSocietyObject.
 */
public class SocietyResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("_Society")
    public Society _Society;
}
