/*
 * Shows the society's staff list with pull-to-refresh, an add-staff dialog and per-item result
 * handling. StaffRequester.fetchStaff reports back through onStaffLoaded or onStaffError. A
 * successful list goes into StaffViewModel.staffData, whose observer showStaff builds a fresh
 * StaffListAdapter or shows the empty message. The adapter gets activityLauncher, so screens
 * started from items return to handleActivityResult. That method edits one Staff's attachmentURL
 * and republishes the list through the same observer.
 */
package obvira.appsociety.ui.staff_management;

import obvira.appsociety.R;
import obvira.appsociety.request.staff_managment.models.Staff;
import obvira.appsociety.request.staff_managment.models.StaffResponse;
import obvira.appsociety.ui.staff_management.adapters.StaffListAdapter;
import obvira.appsociety.ui.staff_management.fragments.AddStaffFragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.StaffRequester;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import callbacks.StaffLoadCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import app.common.SocietyActivity;

import java.util.ArrayList;
import java.util.Objects;

import viewmodel.StaffViewModel;

@SuppressLint("NonConstantResourceId")
public class StaffManagementActivity extends BaseActivity implements StaffLoadCallback {

    @BindView(R.id.add_staff_fab)
    ExtendedFloatingActionButton fab;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.linear_progress_indicator)
    LinearProgressIndicator progressIndicator;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.no_staff_textview)
    MaterialTextView noStaffTextView;

    private final StaffRequester staffRequester = new StaffRequester();
    private StaffListAdapter adapter;
    private final SocietyActivity fabScrollHelper = new SocietyActivity();
    private StaffViewModel viewModel;

    /**
     * A field initializer, so registration happens during construction, before the activity is
     * started, as AndroidX requires.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleActivityResult
    );

    /**
     * The arguments go to fetchStaff as they stand; isRefresh is true only from the swipe gesture.
     */
    private void loadStaff(boolean isRefresh) {
        staffRequester.fetchStaff(0L, "SocietyId", this, isRefresh);
    }

    private void showError(String message) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Close", StaffManagementActivity::dismissDialog)
                .create()
                .show();
    }

    /**
     * Static so it can serve as a method reference for the dialog's close button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Result code 69 clears the staff member's attachment, 420 replaces it with the returned URL
    private void handleActivityResult(ActivityResult result) {
        // A missing "position" extra defaults to 0, and get throws if the position is out of
        // range. Calling setValue with the same list fires the observer, which rebuilds the
        // adapter. Null data or any other result code changes nothing.
        if (result.getResultCode() == 69) {
            Intent data = result.getData();
            if (data != null) {
                int position = data.getIntExtra("position", 0);
                ArrayList<Staff> staffList = viewModel.staffData.getValue();
                if (staffList != null) {
                    Staff staff = staffList.get(position);
                    // An empty string, not null, marks the staff member as having no attachment.
                    staff.attachmentURL = "";
                    staffList.set(position, staff);
                    viewModel.staffData.setValue(staffList);
                }
            }
        } else if (result.getResultCode() == 420) {
            Intent data = result.getData();
            if (data != null) {
                String attachmentUrl = data.getStringExtra("attachment_url");
                int position = data.getIntExtra("position", 0);
                ArrayList<Staff> staffList = viewModel.staffData.getValue();
                if (staffList != null) {
                    Staff staff = staffList.get(position);
                    staff.attachmentURL = attachmentUrl;
                    staffList.set(position, staff);
                    viewModel.staffData.setValue(staffList);
                }
            }
        }
    }

    private void onAddStaffClicked(View view) {
        AddStaffFragment addStaffFragment = new AddStaffFragment();
        addStaffFragment.show(getSupportFragmentManager(), "add_staff");
    }

    /**
     * The spinner shows at once and is stopped by whichever callback answers.
     */
    private void refreshStaff() {
        swipeRefreshLayout.setRefreshing(true);
        loadStaff(true);
    }

    /**
     * A null list leaves the views as they were, and an empty one swaps the list for the message.
     * Otherwise a new adapter replaces the old one on every emission rather than being updated.
     */
    private void showStaff(ArrayList<Staff> staffList){
        if (staffList != null) {
            if (staffList.isEmpty()){
                recyclerView.setVisibility(View.GONE);
                noStaffTextView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                noStaffTextView.setVisibility(View.GONE);
                adapter = new StaffListAdapter(staffList, this, activityLauncher);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupFab() {
        fab.setOnClickListener(this::onAddStaffClicked);
    }

    /**
     * Starts with an empty adapter, so the list has one before the first response arrives.
     */
    private void setupRecyclerView() {
        adapter = new StaffListAdapter(new ArrayList<>(), this, activityLauncher);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // A SocietyActivity instance is used here only for its hideFabOnScroll helper.
        fabScrollHelper.hideFabOnScroll(recyclerView, fab);
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshStaff);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(StaffViewModel.class);
        // The observer is tied to this activity's lifecycle, so updates arrive only while it is
        // active.
        viewModel.staffData.observe(this, staffList -> showStaff((ArrayList<Staff>) staffList));
    }

    @Override
    public void onStaffLoaded(StaffResponse response) {
        progressIndicator.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (response.status.equals("OK")) {
            viewModel.staffData.setValue(response.staffs);
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_managment);

        ButterKnife.bind(this);
        setupToolbar(R.id.toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initActivity();

        // Must come before loadStaff, because onStaffLoaded writes to viewModel.
        setupViewModel();
        setupRecyclerView();
        loadStaff(false);
        setupFab();
        setupRefresh();
    }

    @Override
    public void onStaffError(String message) {
        progressIndicator.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        showError(message);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
