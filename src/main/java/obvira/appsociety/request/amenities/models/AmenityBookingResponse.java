/*
 * Wraps a bookings reply: Status and StatusMessage text plus the Bookings list, which stays null
 * when that key is absent.
 */
package obvira.appsociety.request.amenities.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class AmenityBookingResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("Bookings")
    public ArrayList<AmenityBooking> bookings;
}
