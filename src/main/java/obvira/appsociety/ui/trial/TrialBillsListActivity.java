/*
 * Shows the bills of one bill batch and, the first time, a spotlight tour pointing at a rendered
 * bill row. onCreate sets up the toolbar and asks BillBatchService for the batch whose id came in
 * the "bill_batch_id" extra, with a loading dialog shown until either callback. On success the
 * bills of the first returned batch fill a RecyclerView through BillsAdapter, which receives this
 * activity as its row listener; failures show a dialog that returns to AdminActivity. The tour
 * runs only while Prefs.getBillsListFlag is false, and a tap on the row, the skip button or onStop
 * ends it.
 */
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

import base.BaseActivity;

import callbacks.BillBatchLoadCallback;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.takusemba.spotlight.effet.RippleEffect;
import com.takusemba.spotlight.shape.RoundedRectangle;

import java.util.List;

import app.render.ItemRenderedListener;

import prefs.Prefs;

import service.BillBatchService;

public class TrialBillsListActivity extends BaseActivity implements ItemRenderedListener, BillBatchLoadCallback {
    private final BillBatchService presenter = new BillBatchService();
    private RecyclerView billsRecyclerView;
    private BillsAdapter billsAdapter;
    /**
     * Latest tour, replaced on each showOverlay call. The dismiss handlers and onStop finish it.
     */
    private Spotlight spotlight;
    private LoadingDialog loadingDialog;

    private void loadBills() {
        loadingDialog.showDialog();
        // The reply arrives in onLoadBillBatch or onLoadError, and both hide the dialog.
        presenter.loadBillBatches(getIntent().getLongExtra("bill_batch_id", 0L), this, "BillBatchById");
    }

    private void showError(String error) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(error)
                .setPositiveButton("Close", this::onErrorDialogClosed)
                .create()
                .show();
    }

    /**
     * Each call builds a new adapter and layout manager, replacing any earlier ones.
     */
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
     * Finishes before starting AdminActivity, so this screen is not left in the back stack.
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
        initActivity();
        setupToolbar(R.id.toolbar);

        toolbar.setTitle("Bills");

        bindViews();
        loadBills();
    }

    @Override
    public void onLoadBillBatch(BillBatchResponse response) {
        loadingDialog.dismiss();

        if (response.status.equals("OK")) {
            // Only the first batch is shown. An OK reply with an empty batch list makes get(0)
            // throw.
            showBills(response.billBatches.get(0).bills);
        } else {
            showError(response.statusMessage);
        }
    }

    @Override
    public void onLoadError(String error) {
        loadingDialog.dismiss();
        showError(error);
    }

    @Override
    public void onItemRendered(View view) {
        // Called for rendered rows. postOnAnimation defers the overlay to the next animation
        // frame, after the row has been laid out.
        if (!Prefs.getBillsListFlag(this)) {
            view.postOnAnimation(() -> showOverlayAfterRender(view));
            // Replaces any click listener on that row with one that ends the tour.
            view.setOnClickListener(this::onOverlayDismissed);
        }
    }

    private void showOverlayAfterRender(View view) {
        showOverlay(view);
    }

    private void onOverlayDismissed(View v) {
        spotlight.finish();
    }

    private void onSkipClicked(View v) {
        spotlight.finish();
    }

    /**
     * inflate with a parent returns that FrameLayout, so overlay is the wrapper that holds the
     * inflated tour layout and its skip button.
     */
    private void showOverlay(View anchor) {
        FrameLayout frameLayout = new FrameLayout(this);
        View overlay = getLayoutInflater().inflate(R.layout.overlay_trial_bills_list, frameLayout);

        Target spotlightView = new Target.Builder()
                .setOverlay(overlay)
                .setAnchor(anchor)
                .setShape(new RoundedRectangle(150.0f, 1300.0f, 10.0f, 10L))
                .setEffect(new RippleEffect(100.0f, 200.0f, Color.argb(100, 100, 100, 100)))
                .build();

        spotlight = new Spotlight.Builder(this)
                .setTargets(spotlightView)
                .setAnimation(new DecelerateInterpolator(2.0f))
                .setDuration(1000L)
                .setBackgroundColorRes(R.color.spotlightBackground)
                .setOnSpotlightListener(new OnSpotlightListener() {
                    @Override
                    public void onStarted() {
                        // Prefs.setTourFlag is written when the tour starts rather than when it
                        // ends.
                        Prefs.setTourFlag(anchor.getContext(), true);
                    }

                    @Override
                    public void onEnded() {

                    }
                })
                .build();

        MaterialButton skipButton = overlay.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this::onSkipClicked);
        spotlight.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // spotlight stays null until a tour has been built. Finishing here removes the overlay
        // when the activity leaves the screen.
        if (spotlight != null) {
            spotlight.finish();
        }
    }
}
