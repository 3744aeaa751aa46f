/*
 * Wraps an amenities reply as status text plus an Amenity array, null when the Amenities key is
 * missing.
 */
package obvira.appsociety.request.amenities.models;

import com.google.gson.annotations.SerializedName;

public class AmenityResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("Amenities")
    public Amenity[] amenities;
}
