package viewmodel;

import obvira.appsociety.request.amenities.models.Amenity;
import obvira.appsociety.request.amenities.models.AmenityBooking;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * Shared by the amenities screen, its new-booking dialog and its booking list: the society's
 * amenities, the amenity chosen on the screen, its bookings in the chosen dates, and a counter
 * that a booking action raises so the screen reloads the list.
 */
public class AmenitiesViewModel extends ViewModel {
    public MutableLiveData<List<Amenity>> amenities = new MutableLiveData<>();
    public MutableLiveData<Amenity> selectedAmenity = new MutableLiveData<>();
    public MutableLiveData<List<AmenityBooking>> bookings = new MutableLiveData<>();
    public MutableLiveData<Integer> bookingCount = new MutableLiveData<>(0);
}
