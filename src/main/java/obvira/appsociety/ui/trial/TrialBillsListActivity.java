package obvira.appsociety.ui.trial;

import obvira.appsociety.R;
import obvira.appsociety.request.trial.models.BillBatchResponse;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.AdminActivity;

import adapters.BillsAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.TrialApi;

import base.BaseActivity;

import callbacks.BillBatchSaveCallback;

import com.google.android.material.button.MaterialButton;

import java.util.List;

import app.render.ItemRenderedListener;

import prefs.TourPreferences;

/**
 * Lists the bills of one batch, whose id comes from the "bill_batch_id" extra and defaults to 0.
 * On the first rendered item it may show a spotlight tour.
 */
public class TrialBillsListActivity extends BaseActivity implements ItemRenderedListener, BillBatchSaveCallback {
    private final TrialApi presenter = new TrialApi();
    private RecyclerView billsRecyclerView;
    private BillsAdapter billsAdapter;
    private s4.c_2 spotlight;
    private LoadingDialog loadingDialog;

    private void loadBills() {
        loadingDialog.v2(getSupportFragmentManager(), "trial_bills_load");
        // The reply arrives in onSaveBillBatch or onSaveError, and both hide the dialog.
        presenter.getBillBatch(getIntent().getLongExtra("bill_batch_id", 0L), this, "BillBatchById");
    }

    private void showError(String error) {
        new Y2.b_2(this)
                .k("Error")
                .f(error)
                .i("Close", this::onErrorDialogClosed)
                .a()
                .show();
    }

    private void showBills(List billGroups) {
        billsAdapter = new BillsAdapter(billGroups, this);
        billsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        billsRecyclerView.setAdapter(billsAdapter);
        billsAdapter.notifyDataSetChanged();
    }

    private void bindViews() {
        billsRecyclerView = findViewById(R.id.activity_trial_bills_recyclerview);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Closing the error dialog leaves this screen for AdminActivity.
     */
    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, AdminActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_bills);
        setupActivity();
        setupToolbar(R.id.toolbar);

        toolbar.setTitle("Bills");

        bindViews();
        loadBills();
    }

    @Override
    public void onSaveBillBatch(BillBatchResponse response) {
        loadingDialog.hideDialog();

        if (response.status.equals("OK")) {
            // Only the first batch is shown, so billBatches must hold at least one entry.
            showBills(response.billBatches.get(0).bills);
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    public void onSaveError(String error) {
        loadingDialog.hideDialog();
        showError(error);
    }

    @Override
    public void onItemRendered(View view) {
        if (!TourPreferences.getBillsListFlag(this)) {
            // postOnAnimation waits for the next frame, so the anchor is laid out before the
            // overlay is placed around it.
            view.postOnAnimation(() -> showOverlayAfterRender(view));
            view.setOnClickListener(this::onOverlayDismissed);
        }
    }

    private void showOverlayAfterRender(View view) {
        showOverlay(view);
    }

    private void onOverlayDismissed(View v) {
        spotlight.i();
    }

    private void onSkipClicked(View v) {
        spotlight.i();
    }

    private void showOverlay(View anchor) {
        FrameLayout frameLayout = new FrameLayout(this);
        View overlay = getLayoutInflater().inflate(R.layout.overlay_trial_bills_list, frameLayout);

        s4.e_2 spotlightView = new s4.e_2.a_2()
                .f(overlay)
                .d(anchor)
                .g(new u4.b_2(150.0f, 1300.0f, 10.0f, 10L))
                .e(new t4.c_2(100.0f, 200.0f, Color.argb(100, 100, 100, 100)))
                .a();

        spotlight = new s4.c_2.a_2(this)
                .f(spotlightView)
                .b(new DecelerateInterpolator(2.0f))
                .d(1000L)
                .c(R.color.spotlightBackground)
                .e(new s4.a_2() {
                    @Override
                    public void a() {
                        TourPreferences.setTourFlag(anchor.getContext(), false);
                    }

                    @Override
                    public void b() {

                    }
                })
                .a();

        MaterialButton skipButton = overlay.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this::onSkipClicked);
        spotlight.l();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // spotlight stays null until an overlay has been shown.
        if (spotlight != null) {
            spotlight.i();
        }
    }
}
