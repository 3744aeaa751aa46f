/*
 * Shows one existing amenity booking read-only. It reuses the new-booking layout and the view
 * bindings from the base class. onCreateView inflates the layout, binds the views, reads the
 * booking from the "data" argument as JSON and fills the fields from it. It then locks every input
 * and hides the save button and info card, so the dialog can only be closed.
 */
package app.booking;

import obvira.appsociety.R;
import obvira.appsociety.request.amenities.models.AmenityBooking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

public class BookingDetailsFragment extends BookingFragmentBase{
    private AmenityBooking booking;

    /**
     * Runs after populateBookingDetails, so the values are already shown. With saveButton hidden,
     * the relabelled cancel button and the toolbar navigation are the ways to close the dialog.
     */
    private void disableFields() {
        unitDropdown.setEnabled(false);
        amenityDropdown.setEnabled(false);
        slotDropdown.setEnabled(false);
        infoCard.setVisibility(View.GONE);
        bookingDateLayout.setEnabled(false);
        timeFromLayout.setEnabled(false);
        timeToLayout.setEnabled(false);
        headcountLayout.setEnabled(false);
        notesLayout.setEnabled(false);
        totalChargesLayout.setEnabled(false);
        saveButton.setVisibility(View.GONE);
    }

    private void loadBookingFromArguments() {
        //Retrieve booking object from the fragment arguments
        Bundle bundle = requireArguments();
        String jsonObject = bundle.getString("data");
        Gson mapper = new Gson();
        booking = mapper.fromJson(jsonObject, AmenityBooking.class);
    }

    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
    }

    private void populateBookingDetails() {
        // Replaces the "New booking" title that bindViews sets, so this must run after bindViews.
        toolbar.setTitle("Booking details");
        unitDropdown.setText(booking.unitNo);
        amenityDropdown.setText(booking.amenityName);
        slotDropdown.setText(booking.slotName);
        bookingDateLayout.getEditText().setText(helper.toDisplayDate(booking.bookingDate));
        timeFromLayout.getEditText().setText(helper.toTimeOnly(booking.timingFrom));
        timeToLayout.getEditText().setText(helper.toTimeOnly(booking.timingTo));
        headcountLayout.getEditText().setText(String.valueOf(booking.headCount));
        notesLayout.getEditText().setText(booking.notes);
        totalChargesLayout.getEditText().setText(String.valueOf(booking.chargeAmount));
    }

    private void setupCloseButton() {
        cancelButton.setText("Close");
        cancelButton.setOnClickListener(this::onCloseClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_booking, container, false);
        bindViews();
        setupCloseButton();
        initRootView(rootView);
        loadBookingFromArguments();
        populateBookingDetails();
        disableFields();
        return rootView;
    }
}
