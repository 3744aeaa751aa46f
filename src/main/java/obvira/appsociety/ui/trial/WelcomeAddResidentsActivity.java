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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import j4.d_2;

import java.util.List;
import java.util.Objects;

import app.sheet.AddResidentSheet;

import viewmodels.UnitsViewModel;

/**
 * Lists the trial units from the "Units" extra. Saved owners are appended to their row, and once
 * any unit has an owner, Next leads to ApplyChargeActivity.
 */
public class WelcomeAddResidentsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayout buttonLayout;
    private MaterialButton cancelButton;
    private MaterialButton saveButton;
    private MaterialCardView descriptionCard;
    private UnitsViewModel viewModel;

    /**
     * Passed to UnitsAdapter in setupAdapter. Results come back to onUnitOwnerResult.
     */
    j0.c_2 resultLauncher = registerForActivityResult(
            new k0.c_2(),
            result -> {
                onUnitOwnerResult(result);
            });


    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled through android.R.id.home in onOptionsItemSelected.
        return true;
    }

    private void readUnitsFromIntent() {
        String response = getIntent().getStringExtra("Units");
        d_2 mapper = new d_2();

        TrialResponse trialResponse = mapper.h(response, TrialResponse.class);
        viewModel.units.o(trialResponse.trialFlow.units);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(UnitsViewModel.class);
        viewModel.units.h(this, units -> {
            setupAdapter((List<Unit>) units);
        });

        viewModel.units.h(this, units -> {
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

    private void onUnitOwnerResult(j0.a_2 result) {
        // 69 is set by the add owner screen when an owner was saved
        if (result.b() == 69 && result.a() != null) {
            int position = result.a().getIntExtra("position", 0);
            String name = result.a().getStringExtra("name");
            List<Unit> units = viewModel.units.f();
            if (units != null) {
                // position must still index the same unit in the current list.
                Unit unit = units.get(position);

                // The first owner replaces the empty text, and later ones are appended. For
                // example, "A" then "B" gives "A / B".
                if (unit.presentOwnerText.isEmpty()) {
                    unit.presentOwnerText = name;
                } else {
                    unit.presentOwnerText += " / " + name;
                }

                units.set(position, unit);

                // Posting the list again makes the observers rebuild the adapter and recheck the
                // Next button.
                viewModel.units.o(units);
            }
        }
    }

    private void openApplyCharges(View v) {
        Intent intent = new Intent(this, ApplyChargeActivity.class);
        intent.putExtra("trial", true);
        finish();
        startActivity(intent);
    }

    private void updateNextButton(List<Unit> units) {
        for (Unit unit : units) {
            // One unit with an owner is enough to show Next. With none, the layout stays hidden as
            // set in onCreate.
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

        setupActivity();
        setupToolbar(R.id.toolbar);
        toolbar.setTitle("Add Owners");

        Objects.requireNonNull(getSupportActionBar()).t(true);
        getSupportActionBar().v(true);

        // viewModel must exist before readUnitsFromIntent writes viewModel.units.
        setupViewModel();
        readUnitsFromIntent();
        bindViews();

        buttonLayout.setVisibility(View.GONE);
        descriptionCard.setVisibility(View.GONE);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back always finishes this screen and opens WelcomeSetupSocietyActivity, not the
                // previous screen.
                Intent intent = new Intent(WelcomeAddResidentsActivity.this, WelcomeSetupSocietyActivity.class);
                finish();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().l();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // The count is raised in TrialAddOwnerActivity on each saved owner and is not reset here,
        // so the sheet appears on every resume after the first save.
        if (MyApplication.addedOwnerCount > 0) {
            AddResidentSheet addResidentSheet = new AddResidentSheet(MyApplication.addedOwnerCount);
            addResidentSheet.v2(getSupportFragmentManager(), "CHARGES_BTM_SHEET");
        }
        super.onResume();
    }
}
