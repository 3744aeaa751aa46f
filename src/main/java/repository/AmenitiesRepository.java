/*
 * Every call builds its address with buildUrl, so each request carries the society id and auth
 * token as query parameters, then queues a Volley request on MyApplication's shared client and
 * returns at once. Reads use StringRequest and parse the reply text with Gson; saving a booking
 * sends a JSON body. Booking changes (an action or a delete) share sendBookingChange and echo the
 * caller's list position back so the listener can update that row.
 */
package repository;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.amenities.models.AmenityBooking;
import obvira.appsociety.request.amenities.models.AmenityBookingResponse;
import obvira.appsociety.request.amenities.models.AmenityResponse;
import obvira.appsociety.request.amenities.models.AmenitySlotMessage;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import listeners.AmenitiesResponseListener;
import listeners.AmenityBookingListener;
import listeners.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amenities, their slots and bookings on the backend (/api/amenity, /api/amenityslot,
 * /api/amenitybooking). Replies are parsed into the request/amenities models and handed to the
 * listener on the main thread; a failed request ends in the listener's error callback.
 */
public class AmenitiesRepository {

    String amenityUrl = "https://api.residence-portal.example/api/amenity";
    String amenitySlotUrl = "https://api.residence-portal.example/api/amenityslot";
    String amenityBookingUrl = "https://api.residence-portal.example/api/amenitybooking";

    /**
     * Returns the builder rather than a string so callers can append more parameters before
     * build(); appendQueryParameter encodes each value, e.g. society id 12 becomes _SocietyId=12.
     */
    private Uri.Builder buildUrl(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        return builder;
    }

    public void fetchAmenities(AmenitiesResponseListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, buildUrl(amenityUrl).build().toString(),
                response -> listener.onAmenitiesResponse(new Gson().fromJson(response, AmenityResponse.class)),
                error -> listener.onError(error.getMessage()));
        MyApplication.getAppClient().add(request);
    }

    /**
     * _IdType AmenityId tells the server that id is an amenity, and the date range goes as
     * _DateFrom and _DateTo. The reply is passed on with amenityId parsed as a long, so amenityId
     * must be numeric. Failures go to onBookingsError rather than onError.
     */
    public void fetchBookings(String amenityId, String dateFrom, String dateTo, AmenitiesResponseListener listener) {
        Uri.Builder builder = buildUrl(amenityBookingUrl);
        builder.appendQueryParameter("id", amenityId);
        builder.appendQueryParameter("_IdType", "AmenityId");
        builder.appendQueryParameter("_DateFrom", dateFrom);
        builder.appendQueryParameter("_DateTo", dateTo);
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                response -> listener.onBookingsResponse(new Gson().fromJson(response, AmenityBookingResponse.class), Long.parseLong(amenityId)),
                error -> listener.onBookingsError(error.getMessage()));
        MyApplication.getAppClient().add(request);
    }

    public void fetchAmenitySlots(long amenityId, AmenitiesResponseListener listener) {
        Uri.Builder builder = buildUrl(amenitySlotUrl);
        builder.appendQueryParameter("id", String.valueOf(amenityId));
        builder.appendQueryParameter("_IdType", "AmenityId");
        StringRequest request = new StringRequest(Request.Method.GET, builder.build().toString(),
                response -> listener.onSlotsLoaded(new Gson().fromJson(response, AmenitySlotMessage.class)),
                error -> listener.onError(error.getMessage()));
        MyApplication.getAppClient().add(request);
    }

    public void saveBooking(AmenityBooking booking, AmenityBookingListener listener) {
        JSONObject body;
        try {
            // Gson turns the booking into JSON text and JSONObject re-reads it, since
            // JsonObjectRequest takes a JSONObject body; if that fails the listener gets the error
            // and nothing is sent.
            body = new JSONObject(new Gson().toJson(booking));
        } catch (JSONException e) {
            listener.onBookingError(e.getMessage());
            return;
        }
        // booking.amenityId is passed back with the reply so the listener knows which amenity the
        // saved booking belongs to.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, buildUrl(amenityBookingUrl).build().toString(), body,
                response -> listener.onBookingSaved(new Gson().fromJson(response.toString(), AmenityBookingResponse.class), booking.amenityId),
                error -> listener.onBookingError(error.getMessage()));
        MyApplication.getAppClient().add(request);
    }

    /**
     * action is "approve", "cancel" or "charge" (post the booking's charge to the unit's ledger).
     */
    public void performBookingAction(String action, AmenitiesResponseListener listener, String bookingId, int position) {
        // The booking id becomes a path segment and the action a _Action query parameter, sent as
        // PUT.
        Uri.Builder builder = buildUrl(amenityBookingUrl + "/" + bookingId);
        builder.appendQueryParameter("_Action", action);
        sendBookingChange(Request.Method.PUT, builder, listener, position);
    }

    public void deleteBooking(String bookingId, AmenitiesResponseListener listener, int position) {
        // Same address as performBookingAction but with no _Action, sent as DELETE.
        sendBookingChange(Request.Method.DELETE, buildUrl(amenityBookingUrl + "/" + bookingId), listener, position);
    }

    /**
     * Both action and delete replies parse as AmenityBookingResponse and reach onBookingResponse
     * with position unchanged; errors go to the general onError.
     */
    private void sendBookingChange(int method, Uri.Builder builder, AmenitiesResponseListener listener, int position) {
        StringRequest request = new StringRequest(method, builder.build().toString(),
                response -> listener.onBookingResponse(new Gson().fromJson(response, AmenityBookingResponse.class), position),
                error -> listener.onError(error.getMessage()));
        MyApplication.getAppClient().add(request);
    }
}
