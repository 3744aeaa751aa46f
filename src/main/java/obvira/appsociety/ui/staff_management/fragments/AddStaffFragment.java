/*
 * Adds a new staff record. The shared form opens with the first type and subtype preselected and
 * both date pickers wired. Save validates the name, reads every field into a Staff and sends it
 * with this fragment as callback. The reply arrives in onStaffEdited or onEditError, and both
 * close the loading dialog. On an OK status the returned staffs are appended to the
 * activity-scoped staffData list and the sheet is dismissed.
 */
package obvira.appsociety.ui.staff_management.fragments;

import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

import callbacks.StaffCallback;

@SuppressLint("NonConstantResourceId")
public class AddStaffFragment extends BaseStaffFragment implements StaffCallback {

    private void onNavigationClick(View view) {
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Called first so the base class has bound the views and loaded societyObject, viewModel
        // and loadingDialog before the setup calls below use them.
        super.onViewCreated(view, savedInstanceState);
        setupValidation();

        this.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        this.toolbar.setTitle("Add Staff");

        setupTypeDropdown(true);
        setupSubTypeDropdown(true);

        setupEffectiveDatePicker();
        setupEndDatePicker();
    }

    @Override
    public void onEditError(String s) {
        loadingDialog.dismiss();
        showError(s);
    }

    @Override
    public void onStaffEdited(StaffResponse response) {
        loadingDialog.dismiss();
        if (response.status.equals("OK")) {
            Toast toast = Toast.makeText(requireContext(), "Staff added successfully \u2705", Toast.LENGTH_LONG);
            toast.show();

            dismiss();

            // If staffData holds no list yet, the returned staffs are dropped and observers are
            // not notified.
            ArrayList<Staff> staffs = viewModel.staffData.getValue();
            if(staffs != null) {
                staffs.addAll(response.staffs);
                viewModel.staffData.setValue(staffs);
            }
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    void onSave() {
        // An invalid name stops here, before the loading dialog is shown, so no dialog is left
        // open.
        if (!validation.validate()) return;
        loadingDialog.showDialog();

        String staffName = Objects.requireNonNull(staffNameTextInputLayout.getEditText()).getText().toString();
        // Both selections are non-null because onViewCreated preselects the first type and
        // subtype.
        int staffTypeId = selectedStaffType.staffTypeId;
        int staffSubTypeId = selectedStaffSubType.staffSubTypeId;

        String effectiveDate = dateFormatter.toIsoDate(Objects.requireNonNull(effectiveDateTextInputLayout.getEditText()).getText().toString());
        String endDate = dateFormatter.toIsoDate(Objects.requireNonNull(endDateTextInputLayout.getEditText()).getText().toString());

        String mobileNo = Objects.requireNonNull(mobileNoTextInputLayout.getEditText()).getText().toString();
        String email = Objects.requireNonNull(emailTextInputLayout.getEditText()).getText().toString();
        String aadhaarNo = Objects.requireNonNull(adhaarNoTextInputLayout.getEditText()).getText().toString();

        Long societyId = societyObject.society.societyId;

        Staff staffObject = new Staff(0, staffName, staffTypeId, staffSubTypeId, effectiveDate, endDate, mobileNo, email, aadhaarNo, societyId);
        staffRequest.addStaff(staffObject, this);
    }
}
