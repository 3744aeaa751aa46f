package obvira.appsociety.request.amenities.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * Bookings is a growable ArrayList, while the amenity and slot responses use fixed arrays.
 */
public class AmenityBookingResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("Bookings")
    public ArrayList<AmenityBooking> bookings;
}
