/*
 * Edits one existing staff record in a form built on BaseStaffFragment. onViewCreated closes the
 * fragment at once when no staff was passed. Otherwise it fills the form from the record and
 * preselects the record's type and subtype in the dropdowns. onSave copies the validated form
 * fields into that same Staff object and sends it through staffRequest.editStaff, with this
 * fragment as callback. onStaffEdited or onEditError then closes the loading dialog, and an "OK"
 * reply replaces the row at position in viewModel.staffData so observers of that list see the
 * change.
 */
package obvira.appsociety.ui.staff_management.fragments;

import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;
import obvira.appsociety.request.staff_managment.models.StaffSubType;
import obvira.appsociety.request.staff_managment.models.StaffType;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Objects;

/*
    This class is used to edit an existing staff member.
 */

public class StaffEditFragment extends BaseStaffFragment implements callbacks.StaffCallback {
    /**
     * Row index of staff in viewModel.staffData; after a successful edit the row at this index is
     * replaced.
     */
    private final int position;
    private final Staff staff;

    public StaffEditFragment() {
        // The no-argument constructor leaves staff null, so onViewCreated dismisses the fragment
        // before anything else runs.
        this(null, -1);
    }

    public StaffEditFragment(Staff staff, int position) {
        super();
        this.staff = staff;
        this.position = position;
    }

    private void onNavigationClicked(View v) {
        dismiss();
    }

    @Override
    void setupSubTypeDropdown(boolean addMode) {
        // Passing false to setText shows the current subtype without filtering or opening the
        // dropdown list. It reads selectedStaffSubType, which fillForm sets first.
        super.setupSubTypeDropdown(addMode);
        ((MaterialAutoCompleteTextView) staffSubTypeTextInputLayout.getEditText()).setText(selectedStaffSubType.toString(), false);
    }


    @Override
    void setupTypeDropdown(boolean addMode) {
        // The current type is shown the same way, without filtering the list. selectedStaffType
        // must already be set by fillForm.
        super.setupTypeDropdown(addMode);
        ((MaterialAutoCompleteTextView) staffTypeTextInputLayout.getEditText()).setText(selectedStaffType.toString(), false);
    }

    @Override
    void fillForm(Staff staff) {
        super.fillForm(staff);
        // The selections are rebuilt from the record's ids and descriptions. A save made without
        // touching the dropdowns therefore keeps the record's current type and subtype.
        this.selectedStaffType = new StaffType(staff.staffTypeId, staff.staffTypeDesc);
        this.selectedStaffSubType = new StaffSubType(staff.staffSubTypeId, staff.staffSubTypeDesc);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (staff == null) {
            dismiss();
            return;
        }
        this.toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
        toolbar.setTitle("Edit Staff");
        this.fillForm(this.staff);
        // fillForm must run first, because both dropdown setups read the selections it sets.
        this.setupTypeDropdown(false);
        this.setupSubTypeDropdown(false);
        this.setupEffectiveDatePicker();
        this.setupEndDatePicker();
        this.setupValidation();
    }

    @Override
    public void onStaffEdited(StaffResponse staffResponse) {
        this.loadingDialog.dismiss();
        if (staffResponse.status.equals("OK")) {
            //Staff edited on backend, make a similar change in view model.
            ArrayList<Staff> staffs = viewModel.staffData.getValue();
            Objects.requireNonNull(staffs);
            // The row at position is replaced with the first staff in the response, the server's
            // copy. This needs position to lie inside the list.
            staffs.set(this.position, staffResponse.staffs.get(0));
            viewModel.staffData.setValue(staffs);  //This will propagate the changes to all modules observing staff.
            Toast.makeText(requireContext(), "Staff edited successfully ✅", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // For any status other than "OK", the form stays open and shows the server's message.
            this.showError(staffResponse.statusMessage);

        }
    }

    @Override
    void onSave() {
        // Failed validation returns before the loading dialog is shown or any request is sent.
        if (!this.validation.validate()) return;

        //Update local staff object with the data from the EditText fields.
        this.loadingDialog.showDialog();


        // The fields are written into this.staff itself, so that object holds the edited values
        // even if the request later fails.
        this.staff.staffName = staffNameTextInputLayout.getEditText().getText().toString();
        this.staff.mobileNo = mobileNoTextInputLayout.getEditText().getText().toString();
        this.staff.email = emailTextInputLayout.getEditText().getText().toString();
        this.staff.aadharNo = adhaarNoTextInputLayout.getEditText().getText().toString();
        // Both dates are converted from the form's text to ISO form through dateFormatter before
        // sending.
        this.staff.effectiveDate = dateFormatter.toIsoDate(effectiveDateTextInputLayout.getEditText().getText().toString());
        this.staff.endDate = dateFormatter.toIsoDate(endDateTextInputLayout.getEditText().getText().toString());

        this.staff.staffTypeId = this.selectedStaffType.staffTypeId;
        this.staff.staffTypeDesc = this.selectedStaffType.staffTypeDesc;

        this.staff.staffSubTypeId = this.selectedStaffSubType.staffSubTypeId;
        this.staff.staffSubTypeDesc = this.selectedStaffSubType.staffSubTypeDesc;

        staffRequest.editStaff(this.staff, this);
    }

    @Override
    public void onEditError(String errorMessage) {
        this.loadingDialog.dismiss();
        // The form stays open with the message, so the user can correct the fields and save again.
        this.showError(errorMessage);
    }
}
