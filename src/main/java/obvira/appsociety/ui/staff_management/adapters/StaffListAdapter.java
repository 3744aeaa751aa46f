/*
 * Shows a list of Staff records in a RecyclerView and turns row actions into screens and requests.
 * Each row shows the name and a type | subtype line. Tapping the row opens a read-only details
 * dialog, and the row's more button opens a menu for edit, delete or attachments. Delete asks for
 * confirmation, shows the loading dialog and sends a request with this adapter as callback. On
 * success, onStaffDeleted removes the record from the StaffViewModel's staffData list; on failure
 * it or onError shows an error dialog.
 */
package obvira.appsociety.ui.staff_management.adapters;

import obvira.appsociety.Attachment;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.staff_management.fragments.StaffDetailsFragment;
import obvira.appsociety.ui.staff_management.fragments.StaffEditFragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import api.StaffRequester;

import callbacks.StaffDeleteCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import viewmodel.StaffViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StaffListAdapter extends RecyclerView.Adapter<StaffListAdapter.StaffViewHolder> implements StaffDeleteCallback {

    /**
     * Backing list read by onBindViewHolder and getItemCount; the reference is stored as passed
     * in, so positions follow the caller's order.
     */
    private final List<Staff> items;
    private final AppCompatActivity activity;
    /**
     * Supplied by the caller; the attachments screen is launched through it, so its result goes
     * wherever the caller registered the launcher.
     */
    private final ActivityResultLauncher<Intent> attachmentLauncher;
    private final LoadingDialog loadingDialog;
    private final StaffViewModel viewModel;

    public StaffListAdapter(List<Staff> items, AppCompatActivity activity, ActivityResultLauncher<Intent> resultLauncher) {
        this.items = items;
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(activity);
        // Scoped to the activity, so fragments that request StaffViewModel from the same activity
        // get this instance and its staffData list.
        this.viewModel = new ViewModelProvider(this.activity).get(StaffViewModel.class);
        this.attachmentLauncher = resultLauncher;
    }

    private void showStaffDetails(Staff item, View view) {
        StaffDetailsFragment staffDetailsFragment = new StaffDetailsFragment(item);
        staffDetailsFragment.show(activity.getSupportFragmentManager(), "details");
    }

    private static void showPopupMenu(PopupMenu popupMenu, View view) {
        popupMenu.show();
    }

    private static void dismissConfirmDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void deleteStaff(Staff item, DialogInterface dialogInterface, int i) {
        loadingDialog.showDialog();
        // Passes this adapter as the StaffDeleteCallback, so the outcome arrives in onStaffDeleted
        // or onError below.
        new StaffRequester().deleteStaff(item, this);
    }

    /**
     * Returns true when the clicked item is one of the three staff menu entries handled here, and
     * false otherwise, so the menu treats the click as unhandled.
     */
    private boolean handleMenuItem(Staff item, int position, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.menu_staff_management_edit) {
            StaffEditFragment staffEditFragment = new StaffEditFragment(item, position);
            staffEditFragment.show(activity.getSupportFragmentManager(), "edit");
            return true;
        } else if(menuItem.getItemId() == R.id.menu_staff_management_delete) {
            // Only the positive button starts the delete; Cancel just closes the dialog and sends
            // nothing.
            new MaterialAlertDialogBuilder(activity)
                    .setTitle("Delete?")
                    .setMessage("Are you sure you want to delete this staff?")
                    .setNegativeButton("Cancel", (dialogInterface, i) -> dismissConfirmDialog(dialogInterface, i))
                    .setPositiveButton("Delete", (dialogInterface, i) -> deleteStaff(item, dialogInterface, i))
                    .show();
            return true;
        } else if(menuItem.getItemId() == R.id.menu_staff_management_attachments) {
            // The record goes across as a Gson JSON string, together with its list position under
            // the key position.
            Intent intent = new Intent(activity, Attachment.class);
            intent.putExtra("SOURCE", "staff_management");
            intent.putExtra("staff", new Gson().toJson(item));
            intent.putExtra("position", position);
            // Tells the attachment screen which record the attachments belong to
            MyApplication.attachmentSourceId = item.staffId;
            MyApplication.attachmentSource = "staff";

            // The static source fields are assigned before launch, so they are already set when
            // the attachment screen starts.
            attachmentLauncher.launch(intent);
            return true;
        }

        return false;
    }

    private static void dismissErrorDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Null or empty messages fall back to a fixed generic text, so the dialog never shows a blank
     * body.
     */
    private void showError(String errorMessage) {
        if (errorMessage == null || errorMessage.isEmpty()) {
            errorMessage = "Some error occurred please try again later";
        }

        new MaterialAlertDialogBuilder(activity)
                .setTitle("Error")
                .setMessage(errorMessage)
                .setPositiveButton("Close", (dialog, which) -> dismissErrorDialog(dialog, which))
                .create().show();
    }


    @Override
    public void onBindViewHolder(@NonNull StaffViewHolder holder, int position) {
        // A new click listener and PopupMenu are set on every bind, replacing the ones left by the
        // item this recycled holder showed before.
        final Staff item = items.get(position);

        holder.title.setText(item.staffName);
        // Each description goes into a %s slot, so types "A" and "B" give "A | B", and a null
        // description prints as the text null.
        holder.subTitle.setText(String.format("%s | %s", item.staffTypeDesc, item.staffSubTypeDesc));

        holder.itemView.setOnClickListener(view -> showStaffDetails(item, view));

        // Anchored to the more button so the menu opens beside it; it is only shown when that
        // button is clicked.
        PopupMenu popupMenu = new PopupMenu(activity, holder.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_staff_management, popupMenu.getMenu());

        holder.moreButton.setOnClickListener(view -> showPopupMenu(popupMenu, view));
        popupMenu.setOnMenuItemClickListener((menuItem) -> handleMenuItem(item, position, menuItem));
    }

    @NonNull
    @Override
    public StaffViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView rejects holder views that already have a
        // parent and adds the row itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_item_list_item, parent, false);
        return new StaffViewHolder(item);
    }

    @Override
    public void onError(String s) {
        // dismiss() runs on the error path here and on both outcomes in onStaffDeleted, pairing with
        // showDialog in deleteStaff.
        loadingDialog.dismiss();
        showError(s);
    }

    @Override
    public void onStaffDeleted(StaffResponse response, Staff staff) {
        loadingDialog.dismiss();
        // Only an exact "OK" status counts as success; any other status shows statusMessage in the
        // error dialog.
        if(response.status.equals("OK")) {
            ArrayList<Staff> aux = viewModel.staffData.getValue();
            // Throws NullPointerException if staffData holds no list yet. remove matches by
            // Staff.equals; if nothing matches, the list is unchanged but is still passed to setValue.
            Objects.requireNonNull(aux).remove(staff);
            // setValue hands the same list back to staffData, so its observers are notified of the
            // removal.
            viewModel.staffData.setValue(aux);
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one row's views. The constructor fills the three fields through ButterKnife, which
     * uses the matching _ViewBinding class. The returned Unbinder is discarded, so these bindings
     * are never cleared here.
     */
    static public class StaffViewHolder extends RecyclerView.ViewHolder {

        @SuppressLint("NonConstantResourceId")
        @BindView(R.id.title)
        TextView title;

        @SuppressLint("NonConstantResourceId")
        @BindView(R.id.subtitle)
        TextView subTitle;

        @SuppressLint("NonConstantResourceId")
        @BindView(R.id.more_button)
        ImageButton moreButton;

        public StaffViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
