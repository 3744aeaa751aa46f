/*
 * Holds the view references and selection state shared by the booking dialogs, which inflate the
 * same fragment_new_booking layout into rootView. A subclass must assign rootView before calling
 * bindViews. bindViews looks up every widget by id, makes the toolbar navigation dismiss the
 * dialog and sets the default title. Fields are package-private, so the subclasses in this package
 * read and write them directly. selectedUnit, selectedAmenity and selectedSlot carry the user's
 * current choices from the dropdowns to the save step.
 */
package app.booking;

import obvira.appsociety.R;
import obvira.appsociety.request.amenities.models.Amenity;
import obvira.appsociety.request.amenities.models.AmenitySlot;
import obvira.appsociety.request.current_user.Unit;
import obvira.appsociety.shared.LoadingDialog;

import android.view.View;

import base.BaseDialogFragment;

import app.common.SocietyActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

abstract class BookingFragmentBase extends BaseDialogFragment {
    View rootView;
    MaterialToolbar toolbar;
    MaterialButton cancelButton;
    MaterialButton saveButton;
    TextInputLayout unitLayout;
    MaterialAutoCompleteTextView unitDropdown;
    TextInputLayout amenityLayout;
    MaterialAutoCompleteTextView amenityDropdown;
    TextInputLayout slotLayout;
    MaterialAutoCompleteTextView slotDropdown;
    TextInputLayout bookingDateLayout;
    TextInputLayout timeFromLayout;
    TextInputLayout timeToLayout;
    TextInputLayout headcountLayout;
    TextInputLayout notesLayout;
    TextInputLayout totalChargesLayout;
    /**
     * These stay null until a subclass assigns a choice, so any code reading them must allow for
     * the unselected case.
     */
    Unit selectedUnit;
    Amenity selectedAmenity;
    AmenitySlot selectedSlot;
    LoadingDialog loadingDialog;
    MaterialCardView infoCard;
    MaterialTextView slotTimingText;
    MaterialTextView maxBookingText;
    MaterialTextView maxDurationText;
    MaterialTextView noChargeText;
    MaterialTextView chargeAmountText;
    /**
     * A separately created instance, not the host activity. Subclasses use it for date and time
     * formatting and for message dialogs.
     */
    SocietyActivity helper = new SocietyActivity();

    private void onNavigationClick(View view) {
        dismiss();
    }

    /**
     * Needs rootView already inflated, because every lookup goes through it. An id missing from
     * the layout leaves its field null, which only fails later when that field is used. The title
     * set here is a default that subclasses may overwrite after this call.
     */
    void bindViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setTitle("New booking");
        cancelButton = rootView.findViewById(R.id.cancel_button);
        saveButton = rootView.findViewById(R.id.fragment_new_booking_save_button);
        unitLayout = rootView.findViewById(R.id.new_booking_unit_txt_layout);
        unitDropdown = rootView.findViewById(R.id.dropdown_unit);
        amenityLayout = rootView.findViewById(R.id.new_booking_amenity_txt_layout);
        amenityDropdown = rootView.findViewById(R.id.dropdown_amenity);
        slotLayout = rootView.findViewById(R.id.new_booking_slot_txt_layout);
        slotDropdown = rootView.findViewById(R.id.dropdown_slot);
        bookingDateLayout = rootView.findViewById(R.id.new_booking_booking_date_txt_layout);
        timeFromLayout = rootView.findViewById(R.id.new_booking_time_from_txt_layout);
        timeToLayout = rootView.findViewById(R.id.new_booking_time_to_txt_layout);
        headcountLayout = rootView.findViewById(R.id.new_booking_headcount_txt_layout);
        notesLayout = rootView.findViewById(R.id.new_booking_notes_txt_layout);
        totalChargesLayout = rootView.findViewById(R.id.new_booking_total_charges_txt_layout);
        // Built from the fragment manager, so call this only once the fragment is attached.
        loadingDialog = new LoadingDialog(getParentFragmentManager());
        infoCard = rootView.findViewById(R.id.booking_info_card);
        slotTimingText = rootView.findViewById(R.id.booking_info_card_slot_timing);
        maxBookingText = rootView.findViewById(R.id.booking_info_card_max_booking);
        maxDurationText = rootView.findViewById(R.id.booking_info_card_max_duration);
        noChargeText = rootView.findViewById(R.id.booking_info_card_no_charge);
        chargeAmountText = rootView.findViewById(R.id.booking_info_card_amt);
    }
}
