/*
 * Lists the units of a trial society so an owner can be added to each, then moves on to applying
 * charges. Units arrive as TrialResponse JSON in the "Units" extra and are held in
 * UnitsViewModel's LiveData. Its observers rebuild the list adapter and show a Next button once
 * any unit has owner text. UnitsAdapter receives resultLauncher, and a result with the saved-owner
 * code appends the returned name to that unit and republishes the list. Back and Up both replace
 * this screen with WelcomeSetupSocietyActivity.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.trial.models.TrialResponse;

import adapters.UnitsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import app.sheet.AddResidentSheet;

import viewmodels.UnitsViewModel;

public class WelcomeAddResidentsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout buttonLayout;
    private MaterialButton cancelButton;
    private MaterialButton saveButton;
    private MaterialCardView descriptionCard;
    private UnitsViewModel viewModel;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the activity
     * result API requires. It is handed to UnitsAdapter.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                onUnitOwnerResult(result);
            });


    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    /**
     * viewModel must already exist. The value set here reaches the observers only once the
     * activity is started, after bindViews has run.
     */
    private void readUnitsFromIntent() {
        String response = getIntent().getStringExtra("Units");
        Gson mapper = new Gson();

        TrialResponse trialResponse = mapper.fromJson(response, TrialResponse.class);
        viewModel.units.setValue(trialResponse.trialFlow.units);
    }

    /**
     * Both observers run on every change to units: the first rebuilds the adapter, and the second
     * rebuilds it through refreshList and also updates the Next button.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(UnitsViewModel.class);
        viewModel.units.observe(this, units -> {
            setupAdapter((List<Unit>) units);
        });

        viewModel.units.observe(this, units -> {
            refreshList((List<Unit>) units);
        });
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview);
        buttonLayout = findViewById(R.id.button_layout);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.save_button);
        descriptionCard = findViewById(R.id.description_card);
    }

    private void refreshList(List<Unit> units) {
        setupAdapter(units);
        updateNextButton(units);
    }

    private void onUnitOwnerResult(ActivityResult result) {
        // 69 is set by the add owner screen when an owner was saved
        if (result.getResultCode() == 69 && result.getData() != null) {
            // A missing position extra falls back to row 0.
            int position = result.getData().getIntExtra("position", 0);
            String name = result.getData().getStringExtra("name");
            List<Unit> units = viewModel.units.getValue();
            if (units != null) {
                Unit unit = units.get(position);

                // Owners accumulate in one string. Empty text becomes the name; otherwise " / "
                // and the name are appended, so A and then B gives "A / B".
                if (unit.presentOwnerText.isEmpty()) {
                    unit.presentOwnerText = name;
                } else {
                    unit.presentOwnerText += " / " + name;
                }

                units.set(position, unit);

                // Publishing the same list again still notifies both observers, which redraw the
                // rows with the new owner text.
                viewModel.units.setValue(units);
            }
        }
    }

    /**
     * Finishes first, so back from the charges screen does not return here. The "trial" extra is
     * passed as true.
     */
    private void openApplyCharges(View v) {
        Intent intent = new Intent(this, ApplyChargeActivity.class);
        intent.putExtra("trial", true);
        finish();
        startActivity(intent);
    }

    /**
     * Shows and configures the bottom button as soon as one unit has owner text, then stops the
     * loop at that unit.
     */
    private void updateNextButton(List<Unit> units) {
        for (Unit unit : units) {
            if (!unit.presentOwnerText.isEmpty()) {
                buttonLayout.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setText("Next (Apply Charges)");
                saveButton.setOnClickListener(this::openApplyCharges);
                break;
            }
        }
    }

    /**
     * A new adapter is built for every update rather than notifying the existing one.
     */
    private void setupAdapter(List<Unit> units) {
        RecyclerView.Adapter adapter = new UnitsAdapter(units, resultLauncher);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_society_directory);

        initActivity();
        setupToolbar(R.id.toolbar);
        toolbar.setTitle("Add Owners");

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // setupViewModel must come before readUnitsFromIntent, which writes to the view model.
        // Binding the views afterwards still works because the observers wait until the activity
        // is started.
        setupViewModel();
        readUnitsFromIntent();
        bindViews();

        // The bottom buttons stay hidden until updateNextButton finds a unit with an owner.
        buttonLayout.setVisibility(View.GONE);
        descriptionCard.setVisibility(View.GONE);

        // Back opens WelcomeSetupSocietyActivity and closes this screen instead of returning to
        // whatever launched it.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(WelcomeAddResidentsActivity.this, WelcomeSetupSocietyActivity.class);
                finish();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the back dispatcher, so it takes the same callback as the back button.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // TrialAddOwnerActivity raises addedOwnerCount on each saved owner. On every resume while
        // the count is above zero, AddResidentSheet is shown with that count.
        if (MyApplication.addedOwnerCount > 0) {
            AddResidentSheet addResidentSheet = new AddResidentSheet(MyApplication.addedOwnerCount);
            addResidentSheet.show(getSupportFragmentManager(), "CHARGES_BTM_SHEET");
        }
        super.onResume();
    }
}
