package obvira.appsociety.request.amenities.models;

import k4.c_2;

/**
 * Amenities is a fixed-length array, unlike the ArrayList of bookings.
 */
public class AmenityResponse {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("Amenities")
    public Amenity[] amenities;
}
