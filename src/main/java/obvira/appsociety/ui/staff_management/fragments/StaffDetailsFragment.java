/*
 * Shows one staff record read-only. After the base setup it fills the shared form, disables every
 * input, hides Save and shows the QR button, which opens a QR image of the staff code. Without a
 * Staff it closes at once.
 */
package obvira.appsociety.ui.staff_management.fragments;

import obvira.appsociety.request.staff_managment.models.Staff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StaffDetailsFragment extends BaseStaffFragment {
    private final Staff staff;

    /**
     * Leaves staff null, as when the system recreates the fragment; onViewCreated then dismisses
     * it.
     */
    public StaffDetailsFragment() {
        this.staff = null;
    }

    public StaffDetailsFragment(Staff item) {
        this.staff = item;
    }

    private void disableFields() {
        staffNameTextInputLayout.setEnabled(false);
        staffTypeTextInputLayout.setEnabled(false);
        staffSubTypeTextInputLayout.setEnabled(false);
        effectiveDateTextInputLayout.setEnabled(false);
        endDateTextInputLayout.setEnabled(false);
        mobileNoTextInputLayout.setEnabled(false);
        emailTextInputLayout.setEnabled(false);
        adhaarNoTextInputLayout.setEnabled(false);

        saveButton.setVisibility(View.GONE);
        downloadQRButton.setVisibility(View.VISIBLE);
    }

    private void onNavigationClick(View view) {
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (staff == null) {
            dismiss();
            return;
        }

        this.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        this.toolbar.setTitle("Staff Details");

        disableFields();
        fillForm(staff);
    }

    @Override
    void downloadQR() {
        // The staff code is turned into text and URI-encoded as the chl parameter of a 500x500 QR
        // chart request.
        String GOOGLE_CHART_URL = "https://chart.googleapis.com/chart?" + "chs=500x500&cht=qr&chl=" + Uri.encode(String.valueOf(staff.staffCode));

        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(GOOGLE_CHART_URL));
        // Throws ActivityNotFoundException if no app handles ACTION_VIEW for this URL.
        startActivity(webIntent);
    }

}
