package listeners;

import obvira.appsociety.request.amenities.models.AmenityBookingResponse;

/**
 * Receives the reply to a new booking sent by repository.AmenitiesRepository.saveBooking.
 */
public interface AmenityBookingListener {
    void onBookingSaved(AmenityBookingResponse response, long amenityId);

    void onBookingError(String message);
}
