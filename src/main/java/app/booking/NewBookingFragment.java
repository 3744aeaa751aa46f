/*
 * Lets the user create an amenity booking in a dialog. Units come from the stored user data,
 * amenities from the shared AmenitiesViewModel, and slots are fetched from AmenitiesRepository
 * whenever an amenity is chosen. Repository results come back through the listener callbacks, and
 * each callback does nothing once the fragment is detached. Picking a slot or editing the
 * headcount recomputes the total charge. Saving validates the form, builds an AmenityBooking and
 * hands it to the repository; on success, the booking is appended to the view model's list if it
 * matches that list's amenity, and the dialog closes.
 */
package app.booking;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.amenities.models.Amenity;
import obvira.appsociety.request.amenities.models.AmenityBooking;
import obvira.appsociety.request.amenities.models.AmenityBookingResponse;
import obvira.appsociety.request.amenities.models.AmenitySlot;
import obvira.appsociety.request.amenities.models.AmenitySlotMessage;
import obvira.appsociety.request.current_user.CurrentUserTokenObject;
import obvira.appsociety.request.current_user.Unit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;

import repository.AmenitiesRepository;

import listeners.AmenitiesResponseListener;
import listeners.AmenityBookingListener;

import com.google.gson.Gson;

import viewmodel.AmenitiesViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;

public class NewBookingFragment extends BookingFragmentBase implements AmenitiesResponseListener, AmenityBookingListener {
    /**
     * Scoped to the activity, so the amenity and booking lists are shared with the screen that
     * opened this dialog.
     */
    AmenitiesViewModel viewModel;
    private final AmenitiesRepository presenter = new AmenitiesRepository();

    /**
     * Multiplies the slot charge by the headcount text for every charge type. For example, charge
     * 250 and headcount "4" give 1000.0, shown as "1000.0". It needs selectedSlot set and the
     * headcount text to be an integer, otherwise it throws.
     */
    private void updateCharge() {
        double charge = (double) selectedSlot.charge * Integer.parseInt(headcountLayout.getEditText().getText().toString());
        totalChargesLayout.getEditText().setText(Double.toString(charge));
    }

    private void initViewModel() {
        //Setup viewModel
        viewModel = new ViewModelProvider(requireActivity()).get(AmenitiesViewModel.class);
    }

    @Override
    public void onSlotsLoaded(AmenitySlotMessage message) {
        // The loading dialog shown before the fetch is dismissed either way. A non-OK status shows
        // the server message and leaves the current slot dropdown and selectedSlot unchanged.
        if (isAttached()) {
            loadingDialog.dismiss();
            if (message.status.equals("OK")) {
                setupSlotDropdown(message.slots);
        } else {
            helper.showMessageDialog(message.statusMessage, requireContext(), "OK, got it!", null);
        }
        }
    }

    @Override
    public void onBookingSaved(AmenityBookingResponse message, long amenityId) {
        if (isAttached()) {
            if (message.status.equals("OK")) {
                Toast.makeText(requireContext(), "Booking saved successfully", Toast.LENGTH_LONG).show();

                //Update booking list of the same amenity as the booking is in
                Amenity selectedAmenity = viewModel.selectedAmenity.getValue();
                assert selectedAmenity != null;
                // Only the first returned booking is compared and appended. Setting the same list
                // back through setValue is what notifies the observers of bookings.
                if (selectedAmenity.amenityId == message.bookings.get(0).amenityId) {
                    List<AmenityBooking> bookings = viewModel.bookings.getValue();
                    assert bookings != null;
                    bookings.add(message.bookings.get(0));
                    viewModel.bookings.setValue(bookings);
                }

                dismiss();
            } else {
                helper.showMessageDialog(message.statusMessage, requireContext(), "OK, got it!", null);
            }
        }
    }

    @Override
    public void onBookingError(String responseError) {
        if (isAttached()) {
            // A null error text falls back to a generic message, so the dialog still has something
            // to show.
            if (responseError != null) {
                helper.showMessageDialog(responseError, requireContext(), "OK, got it!", null);
            } else {
                helper.showMessageDialog("An error occurred while booking the selected amenity please try again later", requireContext(), "OK, got it!", null);
            }
        }
    }

    @Override
    public void onError(String message) {
        // The error path for amenity requests; it also dismisses the loading dialog opened before
        // a slot fetch.
        if (isAttached()) {
            loadingDialog.dismiss();
            helper.showMessageDialog(message, requireContext(), "OK, got it!", null);
        }
    }

    /**
     * position indexes viewModel.amenities, the same list given to the adapter in
     * setupAmenityDropdown. Each pick starts a new slot fetch, and onSlotsLoaded replaces the slot
     * dropdown when it returns.
     */
    private void onAmenitySelected(AdapterView<?> parent, View view, int position, long id) {
        //Get slots based on the selected amenity
        assert viewModel.amenities.getValue() != null;
        selectedAmenity = viewModel.amenities.getValue().get(position);
        loadingDialog.showDialog();
        presenter.fetchAmenitySlots(selectedAmenity.amenityId, this);
    }

    /**
     * The date picker returns midnight UTC of the picked day in milliseconds, so formatting in UTC
     * keeps that day. For example, 00:00 UTC on 5 March, formatted in a zone five hours behind
     * UTC, would show 4 March. The shared calendar is changed in place on each pick.
     */
    private void setBookingDate(Calendar calendar, Long selection) {
        calendar.setTimeInMillis(selection);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDate = dateFormat.format(calendar.getTime());
        bookingDateLayout.getEditText().setText(formattedDate);
    }

    private void showDatePicker(MaterialDatePicker<Long> datePicker, View view) {
        datePicker.show(requireActivity().getSupportFragmentManager(), "datePicker");
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Fields are checked in order and only the first empty one is reported. Nothing is saved until
     * all four are filled and a slot is selected.
     */
    private void onSaveClick(View view) {
        //Check if all required fields have been populated
        if (bookingDateLayout.getEditText().getText() == null || bookingDateLayout.getEditText().getText().toString().isEmpty()){
            Toast.makeText(requireContext(), "Booking date cannot be empty", Toast.LENGTH_LONG).show();
        } else if (timeFromLayout.getEditText().getText() == null || timeFromLayout.getEditText().getText().toString().isEmpty()){
            Toast.makeText(requireContext(), "Time from cannot be empty", Toast.LENGTH_LONG).show();
        } else if (timeToLayout.getEditText().getText() == null || timeToLayout.getEditText().getText().toString().isEmpty()){
            Toast.makeText(requireContext(), "Time to cannot be empty", Toast.LENGTH_LONG).show();
        } else if (headcountLayout.getEditText().getText() == null || headcountLayout.getEditText().getText().toString().isEmpty()){
            Toast.makeText(requireContext(), "Headcount cannot be empty", Toast.LENGTH_LONG).show();
        } else if (selectedSlot == null){
            Toast.makeText(requireContext(), "Slot cannot be empty", Toast.LENGTH_LONG).show();
        }else {
            //Save the booking
            AmenityBooking booking;
            // Notes and total charges are not checked above, and a total that is not a number
            // makes parseDouble throw. Times are sent exactly as displayed, either "09:05" from
            // the default or "9:05" from the picker. A JSONException from reading UserId is
            // rethrown unchecked, so the click fails instead of saving.
            try {
                booking = new AmenityBooking(
                        selectedUnit.unitId,
                        selectedAmenity.amenityId,
                        selectedSlot.amenitySlotId,
                        helper.toIsoDate(bookingDateLayout.getEditText().getText().toString()),
                        timeFromLayout.getEditText().getText().toString(),
                        timeToLayout.getEditText().getText().toString(),
                        Integer.parseInt(headcountLayout.getEditText().getText().toString()),
                        notesLayout.getEditText().getText().toString(),
                        Double.parseDouble(totalChargesLayout.getEditText().getText().toString()),
                        MyApplication.userData.getLong("UserId"),
                        MyApplication.societyId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            AmenitiesRepository presenter = new AmenitiesRepository();
            // The outcome comes back through onBookingSaved or onBookingError on this fragment.
            presenter.saveBooking(booking, this);
        }
    }

    /**
     * finalSlotList is the array captured when the adapter was built, so position matches the
     * listed slot. The info card and the total are refreshed for the new choice.
     */
    private void onSlotSelected(AmenitySlot[] finalSlotList, AdapterView<?> parent, View view, int position, long id) {
        selectedSlot = finalSlotList[position];
        showSlotInfo(selectedSlot);
        updateCharge();
    }

    private void onTimeFromSet(MaterialTimePicker timePicker, View view) {
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        //Display set time
        String timeString;
        // Pads only the minute: hour 9, minute 5 gives "9:05". setupTimeFrom's default keeps a
        // leading zero, as in "09:05".
        if (minute < 10){
            timeString= "0" + minute;
        }else {
            timeString = String.valueOf(minute);
        }
        timeFromLayout.getEditText().setText(String.format("%d:%s", hour, timeString));
    }

    private void showTimeFromPicker(MaterialTimePicker timePicker, View view) {
        timePicker.show(requireActivity().getSupportFragmentManager(), "timeTo");
    }

    private void onTimeToSet(MaterialTimePicker timePicker, View view) {
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        //Display set time
        String timeString;
        // Same formatting as onTimeFromSet; for example, hour 14, minute 7 gives "14:07".
        if (minute < 10){
            timeString= "0" + minute;
        }else {
            timeString = String.valueOf(minute);
        }
        timeToLayout.getEditText().setText(String.format("%d:%s", hour, timeString));
    }

    private void showTimeToPicker(MaterialTimePicker timePicker, View view) {
        timePicker.show(requireActivity().getSupportFragmentManager(), "timeTo");
    }

    /**
     * units is the list captured by the listener in setupUnitDropdown, so position maps straight
     * onto it.
     */
    private void onUnitSelected(ArrayList<Unit> units, AdapterView<?> parent, View view, int position, long id) {
        selectedUnit = units.get(position);
    }

    private void setupAmenityDropdown() {
        List<Amenity> amenityList = viewModel.amenities.getValue();
        // Throws if the view model has no amenity list yet, so the list must be loaded before this
        // dialog's view is created.
        Objects.requireNonNull(amenityList);
        ArrayAdapter<Amenity> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_dropdown_item, amenityList);
        amenityDropdown.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        amenityDropdown.setOnItemClickListener(this::onAmenitySelected);

        //Set first item as selected by default
        if (amenityList.size() > 0) {
            selectedAmenity = amenityList.get(0);
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)amenityLayout.getEditText();
            assert autoCompleteTextView != null;
            autoCompleteTextView.setText(selectedAmenity.toString(), false);

            //Populate slots based on the selected amenity
            loadingDialog.showDialog();
            presenter.fetchAmenitySlots(selectedAmenity.amenityId, this);
        }
    }

    private void setupBookingDate() {
        //Initialise default with current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // The default text uses the device time zone, while picked dates are formatted in UTC.
        String todayDate = dateFormat.format(new Date());
        bookingDateLayout.getEditText().setText(todayDate);

        // now is captured by the positive-button listener and reused by setBookingDate for every
        // pick.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("Select booking date").setSelection(now.getTimeInMillis()).setInputMode(0);
        final MaterialDatePicker<Long> datePicker = builder.build();

        datePicker.addOnPositiveButtonClickListener(selection -> setBookingDate(now, selection));
        bookingDateLayout.getEditText().setOnClickListener(v -> showDatePicker(datePicker, v));
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void setupHeadcount() {
        // The default "1" is set before the watcher is attached, so it triggers no charge update
        // while no slot exists. Later edits recompute the total only when the text is non-empty
        // and a slot is chosen, so clearing the field keeps the last total.
        headcountLayout.getEditText().setText("1");
        headcountLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0 && selectedSlot != null){
                    updateCharge();
                }
            }
        });
    }

    private void setupSaveButton() {
        // The listener is wired only when the fragment is attached; otherwise the save button does
        // nothing.
        if (isAttached()) {
            saveButton.setOnClickListener(this::onSaveClick);
        }
    }

    private void setupSlotDropdown(AmenitySlot[] slots) {
        //Clear previously set slot
        slotDropdown.setText("");
        selectedSlot = null;

        ArrayAdapter<AmenitySlot> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_dropdown_item, slots);
        slotDropdown.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        slotDropdown.setOnItemClickListener((parent, view, position, id) -> onSlotSelected(slots, parent, view, position, id));

        //Set first item as selected by default
        if (slots.length > 0) {
            selectedSlot = slots[0];
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)slotLayout.getEditText();
            assert autoCompleteTextView != null;
            autoCompleteTextView.setText(selectedSlot.toString(), false);
            showSlotInfo(selectedSlot);
            updateCharge();
        }
    }

    private void setupTimeFrom() {
        //Initialize default with current time
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = timeFormat.format(new Date());
        timeFromLayout.getEditText().setText(currentTime);

        // Each picker is built once and reused for every click on its field.
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setInputMode(0)
                .setTimeFormat(1)
                .setTitleText("Set time from")
                .build();
        timePicker.addOnPositiveButtonClickListener(view -> onTimeFromSet(timePicker, view));
        timeFromLayout.getEditText().setOnClickListener(v -> showTimeFromPicker(timePicker, v));
    }

    private void setupTimeTo() {
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setInputMode(0)
                .setTimeFormat(1)
                .setTitleText("Set time to")
                .build();
        timePicker.addOnPositiveButtonClickListener(view -> onTimeToSet(timePicker, view));
        timeToLayout.getEditText().setOnClickListener(v -> showTimeToPicker(timePicker, v));
    }

    private void setupUnitDropdown() {
        //Read current user data
        Gson mapper = new Gson();
        // MyApplication.userData is turned back into JSON text so Gson can map it onto
        // CurrentUserTokenObject. An empty units list leaves selectedUnit null.
        CurrentUserTokenObject currentUserTokenObject = mapper.fromJson(String.valueOf(MyApplication.userData), CurrentUserTokenObject.class);
        final ArrayList<Unit> units = currentUserTokenObject.units;
        ArrayAdapter<Unit> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_dropdown_item, units);
        unitDropdown.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        unitDropdown.setOnItemClickListener((parent, view, position, id) -> onUnitSelected(units, parent, view, position, id));
        //Set first item as selected by default
        if (units.size() > 0) {
            selectedUnit = units.get(0);
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)unitLayout.getEditText();
            assert autoCompleteTextView != null;
            autoCompleteTextView.setText(selectedUnit.toString(), false);
        }
    }

    private void showSlotInfo(AmenitySlot selectedSlot) {
        String chargeType;
        // Only 1 and 2 name a basis; any other value, including 0, is shown as "No charge".
        if (selectedSlot.chargeType == 1){
            chargeType = "Per booking";
        } else if (selectedSlot.chargeType == 2) {
            chargeType = "Per person";
        }else {
            chargeType = "No charge";
        }

        infoCard.setVisibility(View.VISIBLE);
        slotTimingText.setText(String.format("Slot timings: %d to %d", selectedSlot.timingFrom, selectedSlot.timingTo));
        maxBookingText.setText(String.format("Max bookings: %d", selectedSlot.maxBookings));
        maxDurationText.setText(String.format("Max booking duration: %s", selectedSlot.bookingDuration));
        noChargeText.setText(String.format("Charge type: %s", chargeType));
        chargeAmountText.setText(String.format("Charge amt (Rs.): %s", selectedSlot.charge));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. The view model must exist before the amenity dropdown reads it, and
        // views must be bound before any setup touches them. The headcount default must also be in
        // place before the amenity setup starts the slot fetch, because its result calls
        // updateCharge.
        rootView = inflater.inflate(R.layout.fragment_new_booking, container, false);
        initViewModel();
        bindViews();
        initRootView(rootView);
        setupHeadcount();
        setupCancelButton();
        setupUnitDropdown();
        setupAmenityDropdown();
        setupSaveButton();
        setupBookingDate();
        setupTimeFrom();
        setupTimeTo();
        return rootView;
    }
}
