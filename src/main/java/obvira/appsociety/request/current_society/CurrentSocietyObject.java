/*
 * Reply wrapper holding Status, StatusMessage and the Society read from the _Society key, the same
 * shape as SocietyResponse.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class CurrentSocietyObject {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("_Society")
    public Society society;
}
