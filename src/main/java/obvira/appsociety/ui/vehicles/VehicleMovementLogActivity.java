/*
 * Shows the barrier movement log for one vehicle. The vehicle id and registration number are read
 * from the launching intent's extras ("VehicleId" and "RegnNo"). The entries are fetched with
 * BarrierLogFetcher, and a pull-to-refresh fetches them again. Both the first load and each
 * refresh finish in onBarrierLogLoaded or onErrorResponse, which hide the progress bar and stop
 * the refresh spinner. A successful result either shows the list or, when it is empty, a message
 * view in its place.
 */
package obvira.appsociety.ui.vehicles;

import obvira.appsociety.R;
import obvira.appsociety.request.vehicles.models.BarrierLogResponse;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import listeners.BarrierLogListener;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import movement.BarrierLogAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import remote.BarrierLogFetcher;

public class VehicleMovementLogActivity extends BaseActivity implements BarrierLogListener, Response.ErrorListener {
    LinearProgressIndicator progressIndicator;
    TextView registrationNumberText;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced with a new adapter on every successful non-empty load.
     */
    BarrierLogAdapter adapter;
    /**
     * Stays null when the intent has no extras, and is passed to the fetcher as is.
     */
    String vehicleId;

    TextView messageText;

    private void loadMovementLog() {
        // The first load shows the linear progress bar. The refresh path skips it because
        // SwipeRefreshLayout shows its own spinner during a pull.
        progressIndicator.setVisibility(View.VISIBLE);
        new BarrierLogFetcher().fetchEntries(vehicleId, this, this);
    }

    private void readVehicleId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            vehicleId = extras.getString("VehicleId");
        }
    }

    private void bindViews() {
        progressIndicator = findViewById(R.id.progress_indicator);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.activity_vehicle_moment_recycler_view);
        registrationNumberText = findViewById(R.id.registration_number_vehicle);
        messageText = findViewById(R.id.vehicle_moment_message_text_view);
    }

    private void reloadMovementLog() {
        new BarrierLogFetcher().fetchEntries(vehicleId, this, this);
    }

    private void showRegistrationNumber() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            registrationNumberText.setText(extras.getString("RegnNo"));
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this::reloadMovementLog);
    }

    private void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onBarrierLogLoaded(BarrierLogResponse barrierLogResponse) {
        // Both indicators are cleared before the status check, so they stop whether the load
        // succeeds or fails.
        progressIndicator.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (barrierLogResponse.status.equals("OK")) {
            // An empty log hides the list and shows the message text. A non-OK status leaves the
            // current views as they are and only shows a toast.
            if (barrierLogResponse.barrierLogs.size() > 0) {
                messageText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter is built for each result instead of updating the old one.
                adapter = new BarrierLogAdapter(barrierLogResponse.barrierLogs);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, barrierLogResponse.statusMessage, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_movement_log);
        // setupToolbar must run before getSupportActionBar, which would otherwise return null.
        setupToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initActivity();
        // Views are bound and the vehicle id is read before the first fetch, because
        // loadMovementLog uses both.
        bindViews();
        readVehicleId();
        showRegistrationNumber();
        setupLayoutManager();
        loadMovementLog();
        // The refresh listener is attached after the first load has already started.
        setupSwipeRefresh();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        progressIndicator.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // The raw Volley error text is both logged and shown to the user.
        Log.d("ERROR", apiError.toString());
        Toast.makeText(this, apiError.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        // Returns true once back handling has been dispatched, marking the up navigation as
        // handled.
        return true;
    }
}
