/*
 * Collects one bulk change to a society charge and either sends it or passes it on. The change
 * adds or removes that charge, across a set of selected units, from a chosen effective date.
 * onCreate binds the layouts, reads the "trial" intent flag, then fills each dropdown with its
 * default. Charge lists come from parsing MyApplication.societyData with Gson, and units come back
 * from UnitSelectorActivity through MyApplication.selectedUnits. Choices live in the selected*
 * fields; changing action or calculation type toggles visible fields and rebuilds the rate-type
 * list. onApplyClicked packs a BulkCharge that trial mode sends as JSON to
 * GeneratingBillsLoaderActivity and other runs post through BillBatchService, answered by the
 * BulkChargeCallback methods.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.Charge;
import obvira.appsociety.request.current_society.CurrentSocietyObject;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkCharge;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeDetail;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeResponse;
import obvira.appsociety.request.trial.models.add_remove_charges.BulkChargeUnit;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.shared.UnitSelectorActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import app.common.SocietyActivity;

import base.BaseActivity;

import callbacks.BulkChargeCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import service.BillBatchService;

public class ApplyChargeActivity extends BaseActivity implements BulkChargeCallback {

    // --- Spinners ---
    private final List<String> actionOptions = new ArrayList<>(Arrays.asList("Add", "Remove"));
    /**
     * List order matters: dropdown positions index this list directly, and index 2 ("Flat Amount")
     * is the startup choice set in setupCalculationTypeDropdown.
     */
    private final List<String> calculationTypes = new ArrayList<>(Arrays.asList("On Area", "On Charge", "Flat Amount"));

    // --- Input fields ---
    private TextInputLayout actionLayout;
    private TextInputLayout selectChargeLayout;
    private TextInputLayout unitsLayout;
    private TextInputLayout calculationTypeLayout;
    private TextInputLayout rateTypeLayout;
    private TextInputLayout rateAmountLayout;
    private TextInputLayout quantityLayout;
    private TextInputLayout amountLayout;
    private TextInputLayout calculateOnLayout;
    private TextInputLayout effectiveDateLayout;

    // --- Applicable input values ---
    private String selectedAction = actionOptions.get(0);
    /**
     * Starts as "On Area", so the first updateVisibilityForCalculation run (reached from
     * setupActionDropdown) uses it before setupCalculationTypeDropdown switches it to "Flat
     * Amount".
     */
    private String selectedCalculationType = calculationTypes.get(0);
    private Charge selectedCharge;
    private Charge selectedCalculateOnCharge;
    private String selectedRateType;
    /**
     * Raw list holding Unit items parsed in onUnitsSelected; it stays null until the unit selector
     * returns, and onApplyClicked refuses to run while it is null.
     */
    private ArrayList selectedUnits;

    // --- Button ---
    private MaterialButton applyButton;

    // misc vars
    private boolean trialMode;
    private LoadingDialog loadingDialog;
    /**
     * Used both to show validation dialogs and, in trial mode, to turn the effective date into the
     * extra passed to the loader screen.
     */
    private final SocietyActivity messenger = new SocietyActivity();
    /**
     * Posts the bulk charge and calls back into this activity, which implements
     * BulkChargeCallback.
     */
    private final BillBatchService presenter = new BillBatchService();
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started; every result is routed to onUnitsSelected.
     */
    private final ActivityResultLauncher<Intent> unitSelectorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
            onUnitsSelected(result)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remove_charges);
        // The call order below matters: views must be bound before any setup touches them, and the
        // trial flag must be read before setupActionBar and setupChargeDropdown use it.
        initActivity();
        setupToolbar(R.id.toolbar);
        toolbar.setTitle("Add/Remove Charges");
        bindViews();
        readTrialFlag();
        setupActionBar();
        // Quantity is set to "1" before attachAmountWatchers, so this default does not fire a
        // recalculation.
        setDefaultQuantity();
        setupEffectiveDate();
        // The action dropdown triggers updateVisibilityForAction, which also runs the calculation
        // visibility and rate-type setup with the field defaults; the calls below then replace
        // those defaults.
        setupActionDropdown();
        setupChargeDropdown();
        setupCalculateOnDropdown();
        setupCalculationTypeDropdown();
        setupRateTypeDropdown();
        setupUnitsField();
        attachAmountWatchers();
        setupApplyButton();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back runs only outside trial mode. The return value always comes from the base class.
        if (!trialMode){
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Hides the up arrow in trial mode, matching onSupportNavigateUp, which skips the back action
     * in that mode.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Throws if the activity has no support action bar, so setupToolbar must run first.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(!trialMode);
        getSupportActionBar().setDisplayShowHomeEnabled(!trialMode);
    }

    private void bindViews() {
        applyButton = findViewById(R.id.apply_charge_button);
        actionLayout = findViewById(R.id.charges_action);
        selectChargeLayout = findViewById(R.id.charges_select_charge);
        unitsLayout = findViewById(R.id.charges_units);
        calculationTypeLayout = findViewById(R.id.charges_calculation_type);
        rateTypeLayout = findViewById(R.id.charges_rate_type);
        rateAmountLayout = findViewById(R.id.charges_rate_amount);
        quantityLayout = findViewById(R.id.charges_quantity);
        amountLayout = findViewById(R.id.charges_amount);
        calculateOnLayout = findViewById(R.id.charges_calculate_on);
        effectiveDateLayout = findViewById(R.id.charges_effective_date);
        // The effective date is set up here as well as later in onCreate; the later call rebuilds
        // the picker and replaces the click listener, so the second picker is the one used.
        setupEffectiveDate();
        // Created here so it exists before onApplyClicked shows it and the callbacks dismiss it.
        loadingDialog = new LoadingDialog(this);
    }

    private void readTrialFlag() {
        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch behaves as the non-trial
        // flow.
        trialMode = intent.getBooleanExtra("trial", false);
    }

    private void setDefaultQuantity() {
        TextView quantityLayoutEditTextView = quantityLayout.getEditText();
        Objects.requireNonNull(quantityLayoutEditTextView);
        quantityLayoutEditTextView.setText("1");
    }

    /**
     * The field starts at the first day of the current month, and the picker opens on that day.
     * Its text is the only date source: onApplyClicked later parses it back.
     */
    private void setupEffectiveDate() {
        // Create calendar in UTC
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Set to beginning of current month
        utcCalendar.set(Calendar.DAY_OF_MONTH, 1);

        // Create date format for display
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // Set initial text
        String formattedDate = dateFormat.format(utcCalendar.getTime());
        TextView editText = effectiveDateLayout.getEditText();
        Objects.requireNonNull(editText);
        editText.setText(formattedDate);

        // Build date picker
        MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("Select effective date")
                .setSelection(utcCalendar.getTimeInMillis())
                .setInputMode(0)
                .build();

        // Set the selected date when user selects one
        datePicker.addOnPositiveButtonClickListener(selectedDate -> {
            // The picker returns UTC midnight millis for the chosen day, so formatting with a UTC
            // formatter shows that same calendar day whatever the device zone.
            utcCalendar.setTimeInMillis((Long) selectedDate);
            SimpleDateFormat selectedDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            selectedDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String newDate = selectedDateFormat.format(utcCalendar.getTime());
            TextView effectiveDateText = effectiveDateLayout.getEditText();
            Objects.requireNonNull(effectiveDateText);
            effectiveDateText.setText(newDate);
        });

        // Show the date picker when the EditText is clicked
        effectiveDateLayout.getEditText().setOnClickListener(v -> showDatePicker(datePicker, v));

    }

    /**
     * The startup action is "Add", and setting the text with filtering off avoids narrowing the
     * dropdown list to the matching entry.
     */
    private void setupActionDropdown() {
        AutoCompleteTextView actionView = (AutoCompleteTextView) actionLayout.getEditText();
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.custom_dropdown_item, actionOptions);
        Objects.requireNonNull(actionView);
        actionView.setAdapter(adapter);
        // Positions from this listener index actionOptions, the same list the adapter shows.
        actionView.setOnItemClickListener(this::onActionSelected);
        actionView.setText(actionOptions.get(0), false);
        selectedAction = actionOptions.get(0);
        updateVisibilityForAction();
    }

    /**
     * Tapping the units field opens the unit selector rather than taking typed text.
     */
    private void setupUnitsField() {
        TextView unitsEditText = unitsLayout.getEditText();
        Objects.requireNonNull(unitsEditText);
        unitsEditText.setOnClickListener(this::onUnitsFieldClicked);
    }

    private void setupCalculationTypeDropdown() {
        AutoCompleteTextView calcTypeView = (AutoCompleteTextView) calculationTypeLayout.getEditText();
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.custom_dropdown_item, calculationTypes);
        Objects.requireNonNull(calcTypeView);
        calcTypeView.setAdapter(adapter);
        calcTypeView.setOnItemClickListener(this::onCalculationTypeSelected);
        // Starts on "Flat Amount" (index 2) and runs the calculation visibility, which shows
        // quantity and amount and rebuilds the rate types.
        calcTypeView.setText(calculationTypes.get(2), false);
        selectedCalculationType = calculationTypes.get(2);
        updateVisibilityForCalculation();
    }

    /**
     * Rate types depend on the current calculation type: "On Area" and "Flat Amount" give
     * ["Amount"], and "On Charge" gives ["Amount", "Percent"].
     */
    private List<String> buildRateTypes() {
        if (selectedCalculationType.equals("On Area") || selectedCalculationType.equals("Flat Amount")) {
            return new ArrayList<>(Collections.singletonList("Amount"));
        } else {
            return new ArrayList<>(Arrays.asList("Amount", "Percent"));
        }
    }

    /**
     * Rebuilt on every calculation change, so a "Percent" choice made under "On Charge" falls back
     * to "Amount" after switching to "Flat Amount".
     */
    private void setupRateTypeDropdown() {
        AutoCompleteTextView rateTypeView = (AutoCompleteTextView) rateTypeLayout.getEditText();
        List<String> rateTypes = buildRateTypes();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_dropdown_item, rateTypes);
        Objects.requireNonNull(rateTypeView);
        rateTypeView.setAdapter(adapter);
        // onRateTypeSelected rebuilds the same list from the same calculation type, so a clicked
        // position indexes the list the adapter shows.
        rateTypeView.setOnItemClickListener(this::onRateTypeSelected);
        rateTypeView.setText(buildRateTypes().get(0), false);
        selectedRateType = buildRateTypes().get(0);
        updateRateHint();
    }

    private void setupChargeDropdown() {
        AutoCompleteTextView chargeView = (AutoCompleteTextView) selectChargeLayout.getEditText();
        // Each setup parses its own copy of the society data, so Charge objects here are not the
        // same instances as those in other methods; onApplyClicked compares charges by chargeId
        // for that reason.
        CurrentSocietyObject societyData = new Gson().fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);
        List<Charge> filteredCharges = new ArrayList<>();
        if (trialMode) {
            // In trial mode, charges with chargeCode "NOC" are left out of the list.
            for (Charge c : societyData.society.charges) {
                if (!c.chargeCode.equals("NOC")) filteredCharges.add(c);
            }
        } else {
            filteredCharges = societyData.society.charges;
        }
        // Positions in the dropdown refer to the shown (filtered) charges
        List<Charge> chargeOptions = filteredCharges.isEmpty() ? societyData.society.charges : filteredCharges;
        ArrayAdapter<Charge> adapter = new ArrayAdapter<>(this, R.layout.custom_dropdown_item, filteredCharges);
        Objects.requireNonNull(chargeView);
        chargeView.setAdapter(adapter);
        chargeView.setOnItemClickListener((p, v, i, id) -> onChargeSelected(chargeOptions, p, v, i, id));
        chargeView.setText(chargeOptions.get(0).toString(), false);
        selectedCharge = chargeOptions.get(0);
    }

    /**
     * Lists every society charge unfiltered, including in trial mode. Its choice is sent only when
     * the calculation type is "On Charge".
     */
    private void setupCalculateOnDropdown() {
        AutoCompleteTextView calculateOnView = (AutoCompleteTextView) calculateOnLayout.getEditText();
        CurrentSocietyObject societyData = new Gson().fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);
        ArrayAdapter<Charge> adapter = new ArrayAdapter<>(this, R.layout.custom_dropdown_item, societyData.society.charges);
        Objects.requireNonNull(calculateOnView);
        calculateOnView.setAdapter(adapter);
        // The lambda keeps this parse of the data, so a clicked position indexes the same charges
        // list the adapter was built from.
        calculateOnView.setOnItemClickListener((p, v, i, id) -> onCalculateOnSelected(societyData, p, v, i, id));
        calculateOnView.setText(societyData.society.charges.get(0).toString(), false);
        selectedCalculateOnCharge = societyData.society.charges.get(0);
    }

    /**
     * A single watcher is shared by quantity and rate, so each edit in either field recomputes the
     * amount.
     */
    private void attachAmountWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character change, not only on focus loss, so amount follows typing
                // live.
                ApplyChargeActivity.this.recalculateAmount();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        TextView quantityLayoutEditTextView = quantityLayout.getEditText();
        Objects.requireNonNull(quantityLayoutEditTextView);
        quantityLayoutEditTextView.addTextChangedListener(watcher);
        TextView rateAmountLayoutEditTextView = rateAmountLayout.getEditText();
        Objects.requireNonNull(rateAmountLayoutEditTextView);
        rateAmountLayoutEditTextView.addTextChangedListener(watcher);
    }

    private void setupApplyButton() {
        // All validation and building of the request happen on click, not while fields change.
        applyButton.setOnClickListener(this::onApplyClicked);
    }

    private void onActionSelected(AdapterView parent, View view, int position, long id) {
        selectedAction = actionOptions.get(position);
        updateVisibilityForAction();
    }

    private void onCalculationTypeSelected(AdapterView parent, View view, int position, long id) {
        selectedCalculationType = calculationTypes.get(position);
        updateVisibilityForCalculation();
    }

    private void onRateTypeSelected(AdapterView parent, View view, int position, long id) {
        // Indexes a freshly built list that matches the adapter's, since both come from the same
        // selectedCalculationType.
        selectedRateType = buildRateTypes().get(position);
        updateRateHint();
    }

    private void showDatePicker(MaterialDatePicker datePicker, View v) {
        datePicker.show(getSupportFragmentManager(), "effective_date");
    }

    private void onChargeSelected(List<Charge> charges, AdapterView parent, View view, int position, long id) {
        // The list passed in is the shown list, or the full list when filtering left it empty.
        selectedCharge = charges.get(position);
    }

    private void onCalculateOnSelected(CurrentSocietyObject societyData, AdapterView parent, View view, int position, long id) {
        selectedCalculateOnCharge = societyData.society.charges.get(position);
    }

    private void onUnitsFieldClicked(View v) {
        launchUnitSelector();
    }

    private void launchUnitSelector() {
        Intent intent = new Intent(this, UnitSelectorActivity.class);
        // The "SOURCE" extra is read by the selector; its result comes back through
        // unitSelectorLauncher to onUnitsSelected.
        intent.putExtra("SOURCE", "BULKCHARGE");
        unitSelectorLauncher.launch(intent);
    }

    /**
     * The launcher result itself is ignored; the units come from MyApplication.selectedUnits.
     * When that is null, the previous selection and label stay unchanged.
     */
    private void onUnitsSelected(ActivityResult result) {
        if (MyApplication.selectedUnits == null) {
            return;
        }


        // The stored selection is turned into a string and reparsed into a typed list of Unit with
        // UnitListTypeToken; later code casts each item back to Unit.
        Gson objectMapper = new Gson();
        selectedUnits = objectMapper.fromJson(
                MyApplication.selectedUnits.toString(),
                new UnitListTypeToken(this).getType()
        );

        // The label shows the count: one unit gives "1 selected unit", three give "3 selected
        // units", and an empty list gives "0 selected units".
        if (selectedUnits.size() == 1) {
            TextView unitsEditTextView = unitsLayout.getEditText();
            Objects.requireNonNull(unitsEditTextView);
            unitsEditTextView.setText("1 selected unit");
        } else {
            TextView unitsEditTextView = unitsLayout.getEditText();
            Objects.requireNonNull(unitsEditTextView);
            unitsEditTextView.setText(String.format("%d selected units", selectedUnits.size()));
        }
    }

    /**
     * Amount is quantity times rate, set only when both fields parse; otherwise the amount field
     * keeps its last value.
     */
    private void recalculateAmount() {
        if (!quantityLayout.getEditText().getText().toString().isEmpty() && !rateAmountLayout.getEditText().getText().toString().isEmpty()) {
            double quantity;
            double rate;
            try {
                // Entries such as "." fail to parse and return early; "1." parses as 1.0.
                quantity = Double.parseDouble(quantityLayout.getEditText().getText().toString());
                rate = Double.parseDouble(rateAmountLayout.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            // Worked example: quantity "2" and rate "150.5" give 301.0, written as "301.0" by
            // Double.toString.
            double amount = quantity * rate;
            TextView amountEditTextView = amountLayout.getEditText();
            Objects.requireNonNull(amountEditTextView);
            amountEditTextView.setText(Double.toString(amount));
        }
    }

    private void updateVisibilityForAction() {
        switch (selectedAction) {
            // Shows every add-related field first, then lets updateVisibilityForCalculation hide
            // those the current calculation type does not use; reversing the order would leave
            // them all shown.
            case "Add":
                calculationTypeLayout.setVisibility(View.VISIBLE);
                rateTypeLayout.setVisibility(View.VISIBLE);
                rateAmountLayout.setVisibility(View.VISIBLE);
                calculateOnLayout.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);
                calculateOnLayout.setVisibility(View.VISIBLE);
                updateVisibilityForCalculation();
                break;
            // Only the charge, units and effective date fields stay, since removal needs no rate,
            // quantity or base charge.
            case "Remove":
                calculationTypeLayout.setVisibility(View.GONE);
                rateTypeLayout.setVisibility(View.GONE);
                rateAmountLayout.setVisibility(View.GONE);
                calculateOnLayout.setVisibility(View.GONE);
                quantityLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                calculateOnLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rate amount is not touched here, so it stays visible for every calculation type while the
     * action is "Add".
     */
    private void updateVisibilityForCalculation() {
        switch (selectedCalculationType) {
            // Area-based calculation needs only the rate, so quantity, amount and the base charge
            // are hidden.
            case "On Area":
                quantityLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                calculateOnLayout.setVisibility(View.GONE);
                setupRateTypeDropdown();
                break;
            // The rate applies to another charge, so the base-charge dropdown is shown and the
            // quantity fields are hidden.
            case "On Charge":
                calculateOnLayout.setVisibility(View.VISIBLE);
                quantityLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
                setupRateTypeDropdown();
                break;
            case "Flat Amount":
                // Flat amount uses quantity times rate, so quantity and the computed amount are
                // shown.
                quantityLayout.setVisibility(View.VISIBLE);
                amountLayout.setVisibility(View.VISIBLE);
                calculateOnLayout.setVisibility(View.GONE);
                setupRateTypeDropdown();
                break;
        }
    }

    private void updateRateHint() {
        // Any rate type other than "Amount" (only "Percent" can occur) gets the percent hint.
        if (selectedRateType.equals("Amount")) {
            rateAmountLayout.setHint("Monthly Rate in Amount");
        } else {
            rateAmountLayout.setHint("Monthly Rate in Percent");
        }
    }

    private void onApplyClicked(View v) {
        // Only null is rejected; an empty list returned by the selector passes and builds a
        // request with no units.
        if (selectedUnits == null) {
            messenger.showMessageDialog("Please select units to apply charge", this, "Close", null);
            return;
        }
        ArrayList<BulkChargeUnit> bulkChargeUnits = new ArrayList<>();
        // Items come from the Gson parse in onUnitsSelected, so each is a Unit; only its unitId is
        // sent.
        for (Object obj : selectedUnits) {
            Unit unit = (Unit) obj;
            bulkChargeUnits.add(new BulkChargeUnit(unit.unitId));
        }

        ArrayList<BulkChargeDetail> bulkChargeDetails = new ArrayList<>();
        // A fresh parse, so the request lists every charge the society has, not the filtered trial
        // list.
        CurrentSocietyObject societyData = new Gson().fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);

        // The rate is checked only for "Add"; the remove branch never reads the rate fields.
        if (selectedAction.equals("Add")) {
            if (rateAmountLayout.getEditText().getText().toString().isEmpty()) {
                messenger.showMessageDialog("Monthly rate amount cannot be empty", this, "Close", null);
                return;
            }
            double rate;
            try {
                rate = Double.parseDouble(rateAmountLayout.getEditText().getText().toString());
            } catch (NumberFormatException e) {
                messenger.showMessageDialog("Monthly rate amount must be a valid number", this, "Close", null);
                return;
            }

            // Each society charge gets one detail. Charges other than the selected one are marked
            // "Current", and the selected one is marked "New" with the rate and a mode from the
            // calculation type.
            for (Charge charge : societyData.society.charges) {
                BulkChargeDetail detail;
                if (!charge.chargeId.equals(selectedCharge.chargeId)) {
                    detail = new BulkChargeDetail(charge.chargeId, "Current");
                } else {
                    switch (selectedCalculationType) {
                        case "On Area":
                            detail = new BulkChargeDetail(selectedCharge.chargeId, "New", rate, "LTA");
                            break;
                        case "On Charge":
                            // Only this mode sends the base charge's id, taken from the
                            // calculate-on dropdown.
                            detail = new BulkChargeDetail(selectedCharge.chargeId, "New", rate, "ONC", selectedCalculateOnCharge.chargeId);
                            break;
                        case "Flat Amount":
                            // The quantity is sent as the field's raw text, not as a parsed
                            // number.
                            detail = new BulkChargeDetail(selectedCharge.chargeId, "New", rate, quantityLayout.getEditText().getText().toString());
                            break;
                        default:
                            detail = new BulkChargeDetail();
                            break;
                    }
                }
                bulkChargeDetails.add(detail);
            }
        } else {
            // Removal marks only the selected charge "Remove" and keeps each other charge as
            // "Current".
            for (Charge charge : societyData.society.charges) {
                BulkChargeDetail detail = charge.chargeId.equals(selectedCharge.chargeId)
                        ? new BulkChargeDetail(charge.chargeId, "Remove")
                        : new BulkChargeDetail(charge.chargeId, "Current");
                bulkChargeDetails.add(detail);
            }
        }
        Long societyId = MyApplication.societyId;
        // toIsoDate returns null when the field text does not parse as dd/MM/yyyy, and that null
        // goes into the request.
        String isoDate = toIsoDate(effectiveDateLayout.getEditText().getText().toString());
        String status = "New";
        BulkCharge bulkCharge = new BulkCharge(societyId, isoDate, status, bulkChargeDetails, bulkChargeUnits);

        if (trialMode) {
            Intent intent = new Intent(this, GeneratingBillsLoaderActivity.class);
            // The whole request goes to the loader screen as JSON instead of being posted from
            // here.
            intent.putExtra("data", new Gson().toJson(bulkCharge));
            intent.putExtra("effective_date", messenger.toIsoDate(effectiveDateLayout.getEditText().getText().toString()));
            // finish() only marks this screen to close, so the next line still starts the loader,
            // and going back from the loader does not return here.
            finish();
            ApplyChargeActivity.this.startActivity(intent);
        } else {
            // The dialog stays up until onBulkChargeError or onBulkChargeResponse dismisses it.
            loadingDialog.showDialog();
            presenter.postBulkCharge(bulkCharge, this);
        }
    }

    /**
     * Both formatters use the default zone, so the same calendar day comes back at 00:00:00 and
     * without a zone offset, in yyyy-MM-dd'T'HH:mm:ss form.
     */
    private String toIsoDate(String formattedDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date date = inputFormat.parse(formattedDate);
            return outputFormat.format(date);
        } catch (ParseException e) {
            // The failure is only logged; callers receive null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBulkChargeError(String errorMessage) {
        loadingDialog.dismiss();
        showError(errorMessage);
    }

    @Override
    public void onBulkChargeResponse(BulkChargeResponse response) {
        loadingDialog.dismiss();
        // Determine the correct success message based on the selected action
        String actionName = actionLayout.getEditText().getText().toString();
        String successStatusMessage = actionName.equals("Remove")
                ? "Charge Removed Successfully"
                : "Charge Applied Successfully";

        // Only status "OK" counts as success; any other status shows the server's statusMessage in
        // the error dialog.
        if (response.status.equals("OK")) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Success")
                    .setMessage(successStatusMessage)
                    .setPositiveButton("Close", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        } else {
            showError(response.statusMessage);
        }
    }

    /**
     * Shared by the error callback and by non-OK responses; the dialog only closes and does not
     * retry or leave the screen.
     */
    private void showError(String message) {
        new MaterialAlertDialogBuilder(ApplyChargeActivity.this)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Close", (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .create()
                .show();
    }
}
