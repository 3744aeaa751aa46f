/*
 * Same reply shape as CurrentSocietyObject, but the Society read from _Society lands in a field
 * named _Society.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class SocietyResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("_Society")
    public Society _Society;
}
