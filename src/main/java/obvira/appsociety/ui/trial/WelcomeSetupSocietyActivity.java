/*
 * Drives the unit setup step of the trial flow. onCreate parses the society JSON held in
 * MyApplication.societyData, shows a loading dialog and asks TrialPresenter for the setup data. A
 * successful onTrialResponse builds the view model's unit items and a list adapter from the
 * session units plus the response's wings. Save flattens the items into one delimited string and
 * sends it through the presenter. A successful onTrialResult writes the returned units back into
 * the shared society JSON and moves on to WelcomeAddResidentsActivity, while every failure path
 * closes the dialog and shows a message.
 */
package obvira.appsociety.ui.trial;

import units.UnitAdapter;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.SocietyResponse;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.current_society.UnitType;
import obvira.appsociety.request.current_society.Wing;
import obvira.appsociety.request.trial.models.TrialResponse;
import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SocietyActivity;

import viewmodel.UnitViewModel;

import items.UnitItem;

import base.BaseActivity;

import callbacks.TrialCallback;
import callbacks.TrialResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import presenters.TrialPresenter;

/**
 * This activity is handed to the presenter as both callbacks. onTrialResponse fills the unit list,
 * onTrialResult stores saved units, and onErrorResponse handles Volley failures.
 */
public class WelcomeSetupSocietyActivity extends BaseActivity implements TrialCallback, TrialResultCallback, Response.ErrorListener {

    private final TrialPresenter presenter = new TrialPresenter();
    private LoadingDialog loadingDialog;

    private MaterialButton saveButton;
    private MaterialButton cancelButton;
    private UnitViewModel viewModel;

    private RecyclerView recyclerView;

    /**
     * Set once from session data in onCreate, before the fetch starts, so it is populated by the
     * time either trial callback reads _Society.units or unitTypes.
     */
    private SocietyResponse societyResponse;

    @Override
    public void onTrialResponse(TrialResponse trialResponse) {
        if (trialResponse.status.equals("OK")) {
            // viewModel is assigned only here, and onSaveClick iterates its items.
            initUnitViewModel();
            setupUnitList(trialResponse.trialFlow.wings);
            loadingDialog.dismiss();
        } else {
            // A non-OK status shows the server's statusMessage, and showError also closes the
            // loading dialog.
            showError(trialResponse.statusMessage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_society_directory);
        initActivity();
        setupToolbar(R.id.toolbar);
        toolbar.setTitle("Setup Units");

        // requireNonNull throws if setupToolbar did not install a support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // bindViews creates loadingDialog, which requestTrialSetup shows, so it must run first;
        // loadSocietyFromSession must also precede the fetch.
        bindViews();
        loadSocietyFromSession();
        requestTrialSetup();
        bindSaveListener();
        bindCancelListener();
    }

    private void loadSocietyFromSession() {
        JSONObject societyData = MyApplication.societyData;
        // The JSONObject is turned back into text so Gson can map it onto SocietyResponse.
        societyResponse = (SocietyResponse) new Gson().fromJson(String.valueOf(societyData), SocietyResponse.class);
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        showError("An error occurred please try again later");
    }

    @Override
    public void onTrialResult(TrialResponse trialResponse) {
        if (trialResponse.status.equals("OK")) {
            JSONArray units;
            try {
                // The response's unit objects are re-serialised by Gson into an org.json array and
                // stored as "Units" under "_Society" in the shared session JSON, replacing the
                // previous list. A missing "_Society" key raises JSONException, which is rethrown
                // unchecked.
                units = new JSONArray(new Gson().toJson(trialResponse.trialFlow.units));
                MyApplication.societyData.getJSONObject("_Society").put("Units", units);

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            Toast.makeText(this, "Unit details updated successfully", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, WelcomeAddResidentsActivity.class);
            // The whole response travels to the next screen as JSON under the "Units" extra.
            intent.putExtra("Units", new Gson().toJson(trialResponse));
            // finish removes this screen from the back stack, so back from the residents screen
            // does not return here.
            finish();
            startActivity(intent);
        } else {
            showError(trialResponse.statusMessage);
        }
    }

    private void requestTrialSetup() {
        loadingDialog.showDialog();
        presenter.fetchSetup(this, this);
    }

    private void initUnitViewModel() {
        // The ViewModelProvider is scoped to this activity. Each call clears the list and then
        // appends one item per session unit.
        viewModel = (UnitViewModel) new ViewModelProvider(this).get(UnitViewModel.class);
        viewModel.items.clear();
        // Each session unit becomes one item; its Wing and UnitType are rebuilt from the unit's
        // own flat fields.
        for (Unit unit : societyResponse._Society.units) {
            Wing wing = new Wing(unit.wingId, unit.wingCode, unit.wingName);
            UnitType unitType = new UnitType(unit.unitTypeId, unit.unitType);
            viewModel.items.add(new UnitItem(unit, wing, unitType));
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview);
        saveButton = findViewById(R.id.save_button);
        cancelButton = findViewById(R.id.cancel_button);
        loadingDialog = new LoadingDialog(this);
    }

    private void onCancelClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onSaveClick(View view) {
        loadingDialog.showDialog();
        // Each item appends unitId, "%23" (a URL-encoded '#'), wingId, "~", unitNo, "$",
        // unitTypeId and then "^|". For example, unit 5 in wing 2 with number A101 and type 3
        // gives "5%232~A101$3^|". An empty list sends an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (UnitItem unitItem : (List<UnitItem>) viewModel.items) {
            Wing wing = unitItem.wing;
            Unit unit = unitItem.unit;
            UnitType unitType = unitItem.unitType;
            stringBuilder.append(unit.unitId);
            stringBuilder.append("%23");
            stringBuilder.append(wing.wingId);
            stringBuilder.append("~");
            stringBuilder.append(unit.unitNo);
            stringBuilder.append("$");
            stringBuilder.append(unitType.unitTypeId);
            stringBuilder.append("^|");
        }

        presenter.saveUnits(stringBuilder.toString(), this, this);
        Log.i("HELLO", stringBuilder.toString());
    }


    private void bindCancelListener() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void setupUnitList(ArrayList wings) {
        // The adapter gets the session units and unit types, together with the wings from the
        // trial response.
        UnitAdapter adapter = new UnitAdapter(
                societyResponse._Society.units,
                wings,
                societyResponse._Society.unitTypes, this
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindSaveListener() {
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void showError(String message) {
        loadingDialog.dismiss();
        // The message dialog is shown through a new SocietyActivity instance, with this activity
        // passed as its context.
        new SocietyActivity().showMessageDialog(message, this, "Close", null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the normal back handling, then returns the superclass result.
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }
}
