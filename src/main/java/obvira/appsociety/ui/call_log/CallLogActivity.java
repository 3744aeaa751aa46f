/*
 * Shows the call logs of one visitor, picked by the "visitorId" intent extra. onCreate binds the
 * views, gives the list a layout manager and then starts a VisitorApi fetch. The fetch reports
 * back to this same activity through onSuccess or onErrorResponse. onSuccess keeps the first
 * visitor's logs, and showCallLogs switches between the list and the empty-state text. The
 * progress indicator is shown when the request starts and hidden in both callbacks.
 */
package obvira.appsociety.ui.call_log;

import obvira.appsociety.R;
import obvira.appsociety.request.visitors.models.VisitorResponseModel;

import adapters.CallLogAdapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.VisitorApi;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import listeners.VisitorSearchListener;

public class CallLogActivity extends BaseActivity implements VisitorSearchListener,
    Response.ErrorListener {

  private RecyclerView recyclerView;
  private CallLogAdapter adapter;

  /**
   * Raw list of the logs from the latest successful response, or null when it had no visitors;
   * showCallLogs treats null and empty alike.
   */
  private ArrayList callLogs;

  private MaterialTextView noLogsText;

  private LinearProgressIndicator progressIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_call_log);
    initActivity();
    setupToolbar(R.id.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    // Must run before setupRecyclerView and loadCallLogs, because both of them, and the callbacks,
    // use the view fields it sets.
    bindViews();
    setupRecyclerView();
    loadCallLogs();
  }

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  private void loadCallLogs() {
    progressIndicator.setVisibility(View.VISIBLE);
    // An absent extra gives null here, which is passed on unchanged to fetchVisitor.
    String visitorId = getIntent().getStringExtra("visitorId");
    VisitorApi visitorApi = new VisitorApi();
    // The activity is passed twice: once as the VisitorSearchListener for success and once as the
    // Volley ErrorListener.
    visitorApi.fetchVisitor(
        visitorId,
        this,
        this
    );
  }

  private void bindViews() {
    recyclerView = findViewById(R.id.activity_call_log_recycler_view);
    noLogsText = findViewById(R.id.no_logs_text_view);
    progressIndicator = findViewById(R.id.activity_call_log_linear_progress_indicator);
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar's up arrow acts as a back press; returning true marks the event as handled.
    getOnBackPressedDispatcher().onBackPressed();
    return true;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Only the indicator is hidden, so the list and the empty text keep their previous visibility.
    progressIndicator.setVisibility(View.GONE);
    Toast.makeText(this, "Some error occurred please try again later.", Toast.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onSuccess(VisitorResponseModel response) {
    // Only the first visitor's logs are shown; a response without visitors shows the empty state.
    callLogs = response.visitors == null || response.visitors.isEmpty()
        ? null : response.visitors.get(0).callLogs;
    showCallLogs();
    progressIndicator.setVisibility(View.GONE);
  }

  private void showCallLogs() {
    if (callLogs == null || callLogs.size() <= 0) {
      Log.d("NAH","HI");
      recyclerView.setVisibility(View.GONE);
      noLogsText.setVisibility(View.VISIBLE);
    } else {
      Log.d("HERE","HI");
      recyclerView.setVisibility(View.VISIBLE);
      noLogsText.setVisibility(View.GONE);
      // Each successful response builds a fresh adapter over the current list rather than updating
      // the old one.
      adapter = new CallLogAdapter(callLogs);
      recyclerView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }
}
