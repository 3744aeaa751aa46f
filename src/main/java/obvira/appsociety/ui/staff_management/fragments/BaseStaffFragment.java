/*
 * Holds the staff form shared by the add and details screens. It binds the form views, builds type
 * and subtype dropdowns from the current society's lists, and attaches date pickers that write
 * dd/MM/yyyy text. It also provides fillForm, a name check and an error dialog. onViewCreated must
 * run before any setup method, because it binds the views and loads the societyObject, viewModel
 * and loadingDialog those methods read. The save and QR buttons call onSave and downloadQR, which
 * do nothing here and take effect only where a subclass overrides them.
 */
package obvira.appsociety.ui.staff_management.fragments;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.CurrentSocietyObject;
import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffSubType;
import obvira.appsociety.request.staff_managment.models.StaffType;
import obvira.appsociety.shared.LoadingDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.common.SocietyActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import api.StaffRequester;

import base.BaseFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import viewmodel.StaffViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

@SuppressLint("NonConstantResourceId")
public class BaseStaffFragment extends BaseFragment {

    /**
     * One requester per fragment instance, used by subclasses to send their requests with
     * themselves as callback.
     */
    final StaffRequester staffRequest = new StaffRequester();
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.staff_name_text_input_layout)
    TextInputLayout staffNameTextInputLayout;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.staff_type_text_input_layout)
    TextInputLayout staffTypeTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.staff_sub_type_text_input_layout)
    TextInputLayout staffSubTypeTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.effective_date_text_input_layout)
    TextInputLayout effectiveDateTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.end_date_text_input_layout)
    TextInputLayout endDateTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.mobile_no_text_input_layout)
    TextInputLayout mobileNoTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.email_text_input_layout)
    TextInputLayout emailTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.adhaar_no_text_input_layout)
    TextInputLayout adhaarNoTextInputLayout;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.save_button)
    MaterialButton saveButton;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.download_qr)
    MaterialButton downloadQRButton;
    /**
     * Parsed from MyApplication.societyData in onViewCreated; the dropdowns read the staff type
     * and subtype lists from it.
     */
    CurrentSocietyObject societyObject;
    /**
     * Set by a dropdown click or by the default selection in the setup methods; fillForm does not
     * change them.
     */
    StaffType selectedStaffType;
    StaffSubType selectedStaffSubType;
    AwesomeValidation validation;
    LoadingDialog loadingDialog;
    /**
     * Used only for its toIsoDate and toDisplayDate conversions; it is created directly, not
     * obtained from the hosting activity.
     */
    SocietyActivity dateFormatter = new SocietyActivity();
    /**
     * Scoped to the hosting activity in onViewCreated, so it is the same instance the staff list
     * adapter gets when both use that activity.
     */
    StaffViewModel viewModel;
    @BindView(R.id.toolbar)
    MaterialToolbar toolbar;

    /**
     * Takes the entry at the clicked position from the same list the dropdown adapter was built
     * from.
     */
    private void onSubTypeSelected(List<StaffSubType> subTypes, AdapterView<?> parent, View view, int position, long id) {
        selectedStaffSubType = subTypes.get(position);
    }

    private void onStaffTypeSelected(List<StaffType> staffTypes, AdapterView<?> parent, View view, int position, long id) {
        selectedStaffType = staffTypes.get(position);
    }

    /**
     * The picker's selection is UTC midnight of the chosen day, so formatting in UTC keeps that
     * day; formatting in a time zone west of UTC would show the day before.
     */
    private void updateEffectiveDate(Calendar effectiveDateCalendar, Long selected) {
        effectiveDateCalendar.setTimeInMillis(selected);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String selectedDate = format.format(effectiveDateCalendar.getTime());

        Objects.requireNonNull(effectiveDateTextInputLayout.getEditText()).setText(selectedDate);
    }

    private void showEffectiveDatePicker(MaterialDatePicker<Long> effectiveDatePicker, View view) {
        effectiveDatePicker.show(getChildFragmentManager(), "effective_date");
    }

    /**
     * Same conversion as updateEffectiveDate, but the dd/MM/yyyy text goes into the end date
     * field.
     */
    private void updateEndDate(Calendar endDateCalendar, Long selected) {
        endDateCalendar.setTimeInMillis(selected);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String selectedDate = format.format(endDateCalendar.getTime());

        Objects.requireNonNull(endDateTextInputLayout.getEditText()).setText(selectedDate);
    }

    private void showEndDatePicker(MaterialDatePicker<Long> endDatePicker, View view) {
        endDatePicker.show(getChildFragmentManager(), "end_date");
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add and details screens both inflate this one layout; StaffDetailsFragment reuses it
        // by disabling fields and swapping buttons.
        return inflater.inflate(R.layout.fragment_add_staff, container, false);
    }

    /**
     * Builds the subtype dropdown from societyObject's staffSubTypes. With defaultValue true it
     * shows and selects the first entry, which throws IndexOutOfBoundsException if the list is
     * empty.
     */
    void setupSubTypeDropdown(boolean defaultValue) {
        final List<StaffSubType> subTypes = societyObject.society.staffSubTypes;

        MaterialAutoCompleteTextView autoCompleteTextView = (MaterialAutoCompleteTextView) staffSubTypeTextInputLayout.getEditText();
        ArrayAdapter<StaffSubType> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_dropdown_item, subTypes);
        adapter.setNotifyOnChange(true);

        Objects.requireNonNull(autoCompleteTextView).setOnItemClickListener((parent, view, position, id) -> onSubTypeSelected(subTypes, parent, view, position, id));
        autoCompleteTextView.setAdapter(adapter);

        if(defaultValue) {
            // false turns off filtering, so setting the text does not filter the list or pop up
            // the dropdown.
            autoCompleteTextView.setText(subTypes.get(0).toString(), false);
            selectedStaffSubType = subTypes.get(0);
        }
    }

    /**
     * Same as setupSubTypeDropdown, but for staffTypes and selectedStaffType.
     */
    void setupTypeDropdown(boolean defaultValue) {
        final List<StaffType> staffTypes = societyObject.society.staffTypes;

        MaterialAutoCompleteTextView autoCompleteTextView = (MaterialAutoCompleteTextView) staffTypeTextInputLayout.getEditText();
        ArrayAdapter<StaffType> adapter = new ArrayAdapter<>(requireContext(), R.layout.custom_dropdown_item, staffTypes);
        adapter.setNotifyOnChange(true);

        Objects.requireNonNull(autoCompleteTextView).setOnItemClickListener((parent, view, position, id) -> onStaffTypeSelected(staffTypes, parent, view, position, id));
        autoCompleteTextView.setAdapter(adapter);

        if(defaultValue) {
            autoCompleteTextView.setText(staffTypes.get(0).toString(), false);
            selectedStaffType = staffTypes.get(0);
        }
    }

    /**
     * Writes the record's values into the fields as text only. Dates go through toDisplayDate
     * first, and the type texts are the stored descriptions, not dropdown selections.
     */
    void fillForm(Staff staff) {
        Objects.requireNonNull(staffNameTextInputLayout.getEditText()).setText(staff.staffName);
        Objects.requireNonNull(staffTypeTextInputLayout.getEditText()).setText(staff.staffTypeDesc);
        Objects.requireNonNull(staffSubTypeTextInputLayout.getEditText()).setText(staff.staffSubTypeDesc);

        Objects.requireNonNull(effectiveDateTextInputLayout.getEditText()).setText(dateFormatter.toDisplayDate(staff.effectiveDate));
        Objects.requireNonNull(endDateTextInputLayout.getEditText()).setText(dateFormatter.toDisplayDate(staff.endDate));

        Objects.requireNonNull(mobileNoTextInputLayout.getEditText()).setText(staff.mobileNo);
        Objects.requireNonNull(emailTextInputLayout.getEditText()).setText(staff.email);
        Objects.requireNonNull(adhaarNoTextInputLayout.getEditText()).setText(staff.aadharNo);
    }

    /**
     * Creates one picker preset to the current time and reuses it on every tap of the effective
     * date field; each confirmed selection overwrites the captured calendar.
     */
    void setupEffectiveDatePicker() {
        final Calendar effectiveDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        final MaterialDatePicker<Long> effectiveDatePicker = MaterialDatePicker.Builder
                .datePicker()
                .setTitleText("Select effective date")
                .setSelection(effectiveDateCalendar.getTimeInMillis())
                .setInputMode(0)
                .build();

        effectiveDatePicker.addOnPositiveButtonClickListener(selected -> updateEffectiveDate(effectiveDateCalendar, selected));
        Objects.requireNonNull(effectiveDateTextInputLayout.getEditText()).setOnClickListener(view -> showEffectiveDatePicker(effectiveDatePicker, view));
    }

    void setupEndDatePicker() {
        final Calendar endDateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        final MaterialDatePicker<Long> endDatePicker = MaterialDatePicker.Builder
                .datePicker()
                .setTitleText("Select end date")
                .setSelection(endDateCalendar.getTimeInMillis())
                .setInputMode(0)
                .build();

        endDatePicker.addOnPositiveButtonClickListener(selected -> updateEndDate(endDateCalendar, selected));
        Objects.requireNonNull(endDateTextInputLayout.getEditText()).setOnClickListener(view -> showEndDatePicker(endDatePicker, view));
    }

    /**
     * Only the name is checked: the pattern needs a non-whitespace character after optional
     * leading whitespace, so "" and "   " fail while " x" passes.
     */
    void setupValidation() {
        validation = new AwesomeValidation(ValidationStyle.BASIC);

        validation.addValidation(staffNameTextInputLayout.getEditText(), "(?m)^\\s*\\S+[\\s\\S]*$", "Staff name cannot be empty");
    }

    /**
     * Null or empty messages fall back to a generic text.
     */
    void showError(String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = "An error occurred please try again later.";
        }

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("Close", (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    @OnClick(R.id.save_button)
    void onSave() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding comes first so the view fields are set before anything below or in subclasses
        // reads them.
        ButterKnife.bind(this, view);
        initRootView(view);

        loadingDialog = new LoadingDialog(getChildFragmentManager());
        viewModel = new ViewModelProvider(requireActivity()).get(StaffViewModel.class);
        // societyData is turned into a string and parsed into a new CurrentSocietyObject each time
        // a view is created.
        societyObject = new Gson().fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.download_qr)
    void downloadQR() {

    }

    @OnClick(R.id.cancel_button)
    void cancel() {
        // Bound to cancel_button, which has no field of its own.
        dismiss();
    }
}
