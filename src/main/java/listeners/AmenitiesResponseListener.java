package listeners;

import obvira.appsociety.request.amenities.models.AmenityBookingResponse;
import obvira.appsociety.request.amenities.models.AmenityResponse;
import obvira.appsociety.request.amenities.models.AmenitySlotMessage;

/**
 * Receives the replies of repository.AmenitiesRepository. Each screen overrides the replies of the
 * requests it sends; a failed request ends in onError (onBookingsError for the booking list).
 */
public interface AmenitiesResponseListener extends ErrorListener {
    default void onAmenitiesResponse(AmenityResponse response) {
    }

    default void onBookingsResponse(AmenityBookingResponse response, long amenityId) {
    }

    default void onBookingsError(String message) {
        onError(message);
    }

    default void onSlotsLoaded(AmenitySlotMessage message) {
    }

    default void onBookingResponse(AmenityBookingResponse response, long position) {
    }
}
