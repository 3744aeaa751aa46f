/*
 * Collects a new owner for one unit and sends it to the server. onCreate binds the views, reads
 * the unit from the JSON "data" extra, and wires three date pickers, the member class dropdown, a
 * first-name check and the two buttons. Save validates, builds an AddOwner with every date
 * rewritten from dd/MM/yyyy to yyyy-MM-dd, shows the loading dialog and hands the request to
 * TrialApi with this activity as the callback. The reply dismisses the dialog. On "OK" it raises
 * the shared added-owner count and returns the row position and the owner's name to the caller;
 * otherwise it shows the server's message.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.MemberClass;
import obvira.appsociety.request.current_society.SocietyResponse;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.trial.models.AddOwner;
import obvira.appsociety.request.trial.models.AddOwnerResponse;
import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import api.TrialApi;

import base.BaseActivity;

import callbacks.AddOwnerCallback;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.common.SocietyActivity;

public class TrialAddOwnerActivity extends BaseActivity implements AddOwnerCallback {

    /**
     * Date fields are read with displayDateFormat and sent with apiDateFormat. Both use the device
     * time zone, so a parsed day is written back as the same day. Locale.US keeps the digits
     * independent of the device language.
     */
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Button cancelButton;
    private Button saveButton;

    private TextInputLayout effectiveDateLayout;
    private TextInputLayout dobLayout;
    private TextInputLayout endDateLayout;

    private AutoCompleteTextView memberClassSpinner;

    private EditText firstNameInput;
    private EditText middleNameInput;
    private EditText lastNameInput;
    private EditText occupationInput;
    private EditText mobile1Input;
    private EditText mobile2Input;
    private EditText landLine1Input;
    private EditText landLine2Input;
    private EditText email1Input;
    private EditText email2Input;
    private EditText addressInput;
    private EditText ownershipEndReasonInput;

    private TextView unitLabel;

    /**
     * Member class sent with the owner. It starts as the last class in the society list and
     * changes only when the user picks an entry.
     */
    private MemberClass selectedMemberClass;

    /**
     * Unit parsed from the launching intent. Its id goes into the request, and its wing code and
     * number go into the header, so it must be loaded before showUnitLabel runs or a save happens.
     */
    private Unit unit;

    private AwesomeValidation validation;

    private LoadingDialog loadingDialog;

    /**
     * Receives this activity as its AddOwnerCallback, so replies come back through
     * onAddOwnerResponse or onAddOwnerError.
     */
    private final TrialApi presenter = new TrialApi();

    private final SocietyActivity alertHelper = new SocietyActivity();

    /**
     * Expects the "data" extra to hold a Unit as JSON. If the extra is missing, Gson returns null
     * for unit, and showUnitLabel then dereferences that null.
     */
    private void loadUnitFromIntent() {
        Intent intent = getIntent();
        Gson mapper = new Gson();
        unit = mapper.fromJson(intent.getStringExtra("data"), Unit.class);
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.btnCancel);
        saveButton = findViewById(R.id.btnSave);

        unitLabel = findViewById(R.id.txtUnitNo);

        effectiveDateLayout = findViewById(R.id.dteEff);
        dobLayout = findViewById(R.id.dteDOB);
        endDateLayout = findViewById(R.id.dteEndDate);

        memberClassSpinner = findViewById(R.id.spnMemberClass);

        firstNameInput = findViewById(R.id.txtFirstName);
        middleNameInput = findViewById(R.id.txtMiddleName);
        lastNameInput = findViewById(R.id.txtLastName);
        occupationInput = findViewById(R.id.txtOccupation);
        mobile1Input = findViewById(R.id.txtMobile1);
        mobile2Input = findViewById(R.id.txtMobile2);
        landLine1Input = findViewById(R.id.txtLandLine1);
        landLine2Input = findViewById(R.id.txtLandLine2);
        email1Input = findViewById(R.id.txtEmail1);
        email2Input = findViewById(R.id.txtEmail2);
        addressInput = findViewById(R.id.txtAddress);
        ownershipEndReasonInput = findViewById(R.id.txtOwnershipEndReason);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * selection is the picker's UTC-midnight millis for the chosen day. Formatting it in UTC
     * rather than the device zone keeps that day; in a zone west of UTC the same instant would
     * print as the previous day.
     */
    private void onDobDatePicked(Calendar calendar, Long selection) {
        calendar.setTimeInMillis(selection);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String selectedDate = format.format(calendar.getTime());
        Objects.requireNonNull(dobLayout.getEditText()).setText(selectedDate);
    }

    /**
     * Each field reuses the single picker built in its setup method. The tag names the dialog
     * fragment in the fragment manager.
     */
    private void showDobPicker(MaterialDatePicker picker, View v) {
        picker.show(getSupportFragmentManager(), "dob");
    }

    private void onCancelClicked(View v) {
        finish();
    }

    /**
     * Same UTC formatting as the date of birth, written into the effective date field that
     * submitOwner later parses.
     */
    private void onEffectiveDatePicked(Calendar calendar, Long selection) {
        calendar.setTimeInMillis(selection);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String selectedDate = format.format(calendar.getTime());
        Objects.requireNonNull(effectiveDateLayout.getEditText()).setText(selectedDate);
    }

    private void showEffectiveDatePicker(MaterialDatePicker picker, View v) {
        picker.show(getSupportFragmentManager(), "effective_date");
    }

    /**
     * position indexes the field's adapter, which holds only the classes that match the typed text.
     */
    private void onMemberClassSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedMemberClass = (MemberClass) memberClassSpinner.getAdapter().getItem(position);
    }

    /**
     * Same UTC formatting again, for the optional ownership end date field.
     */
    private void onEndDatePicked(Calendar calendar, Long selection) {
        calendar.setTimeInMillis(selection);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String selectedDate = format.format(calendar.getTime());
        Objects.requireNonNull(endDateLayout.getEditText()).setText(selectedDate);
    }

    private void showEndDatePicker(MaterialDatePicker picker, View v) {
        picker.show(getSupportFragmentManager(), "ownership_end_date");
    }

    /**
     * Returns without a request when the first-name rule fails; the validation library shows its
     * own error on that field.
     */
    private void submitOwner(View v) {
        if (!validation.validate()) {
            return;
        }

        // Any date field that holds text but does not match dd/MM/yyyy makes parse throw. The
        // catch below then shows a toast and aborts before the dialog or request.
        AddOwner owner;
        try {
            String firstName = firstNameInput.getText().toString();
            String middleName = middleNameInput.getText().toString();
            String lastName = lastNameInput.getText().toString();
            // Holds the preselected last class unless the user picked another entry in the
            // dropdown.
            Long memberClassId = selectedMemberClass.memberClassId;
            // optional dates left empty are sent as 1900-1-1
            String dob = Objects.requireNonNull(dobLayout.getEditText()).getText().toString().isEmpty() ? "1900-1-1" : apiDateFormat.format(Objects.requireNonNull(displayDateFormat.parse(Objects.requireNonNull(dobLayout.getEditText()).getText().toString())));
            String occupation = occupationInput.getText().toString();
            String mobile1 = mobile1Input.getText().toString();
            String mobile2 = mobile2Input.getText().toString();
            String landLine1 = landLine1Input.getText().toString();
            String landLine2 = landLine2Input.getText().toString();
            String email1 = email1Input.getText().toString();
            String email2 = email2Input.getText().toString();
            String address = addressInput.getText().toString();
            String ownershipEndDate = Objects.requireNonNull(endDateLayout.getEditText()).getText().toString().isEmpty() ? "1900-1-1" : apiDateFormat.format(Objects.requireNonNull((displayDateFormat.parse(Objects.requireNonNull(endDateLayout.getEditText()).getText().toString()))));
            String ownershipEndReason = ownershipEndReasonInput.getText().toString();
            // Unlike the two optional dates, an empty effective date gets no fallback: parsing
            // empty text throws ParseException, so the toast appears instead of a request.
            String effectiveDate = apiDateFormat.format(Objects.requireNonNull(displayDateFormat.parse(Objects.requireNonNull(effectiveDateLayout.getEditText()).getText().toString())));

            // Only the unit's id is sent; the wing and unit number are used just for the header.
            Long unitNoId = unit.unitId;

            Long userId = 0L;
            owner = new AddOwner(firstName, middleName, lastName, memberClassId, dob, occupation, mobile1, mobile2, landLine1, landLine2, email1, email2, address, ownershipEndDate, ownershipEndReason, effectiveDate, userId, unitNoId);
        } catch (ParseException e) {
            Toast.makeText(this, "Please enter dates as dd/MM/yyyy", Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog stays up until onAddOwnerResponse or onAddOwnerError dismisses it.
        loadingDialog.showDialog();
        presenter.addOwner(owner, this);
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void showUnitLabel() {
        // Header joins wing code and unit number with a slash, so wing A and unit 101 show as
        // A/101.
        unitLabel.setText(String.format("%s/%s", unit.wingCode, unit.unitNo));
    }

    /**
     * The calendar created here is captured by the listener and overwritten with each selection.
     * The picker opens on the current UTC day.
     */
    private void setupDobPicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select date of birth").setSelection(calendar.getTimeInMillis()).setInputMode(0).build();
        picker.addOnPositiveButtonClickListener(selection -> onDobDatePicked(calendar, (Long) selection));
        Objects.requireNonNull(dobLayout.getEditText()).setOnClickListener(v -> showDobPicker(picker, v));
    }

    private void setupEffectiveDatePicker() {
        // Prefills today's date in the device zone, so the required effective date has a value
        // even if the picker is never opened.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String selectedDate = format.format(new Date());
        Objects.requireNonNull(effectiveDateLayout.getEditText()).setText(selectedDate);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select effective date").setSelection(calendar.getTimeInMillis()).setInputMode(0).build();
        picker.addOnPositiveButtonClickListener(selection -> onEffectiveDatePicked(calendar, (Long) selection));
        effectiveDateLayout.getEditText().setOnClickListener(v -> showEffectiveDatePicker(picker, v));
    }

    /**
     * Member classes come from the society JSON held in MyApplication.societyData, reparsed on
     * each call. The list must be non-empty, because get(size - 1) throws on an empty list.
     */
    private void setupMemberClassSpinner() {
        Gson mapper = new Gson();
        SocietyResponse societyResponse = mapper.fromJson(MyApplication.societyData.toString(), SocietyResponse.class);

        List<MemberClass> memberClasses = societyResponse._Society.memberClasses;

        ArrayAdapter<MemberClass> memberClassesAdapter = new ArrayAdapter<>(this, R.layout.spinner, memberClasses);

        memberClassSpinner.setAdapter(memberClassesAdapter);

        // the last member class is preselected
        memberClassSpinner.setText(memberClasses.get(memberClasses.size() - 1).toString(), false);
        // The chosen item is read from the adapter's current, possibly filtered, contents in
        // onMemberClassSelected.
        memberClassSpinner.setOnItemClickListener((parent, view, position, id) -> onMemberClassSelected(parent, view, position, id));

        // Matches the text shown in the field, so saving without touching the dropdown sends the
        // last class.
        selectedMemberClass = memberClasses.get(memberClasses.size() - 1);
    }

    private void setupEndDatePicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        MaterialDatePicker picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select ownership end date").setSelection(calendar.getTimeInMillis()).setInputMode(0).build();
        picker.addOnPositiveButtonClickListener(selection -> onEndDatePicked(calendar, (Long) selection));
        Objects.requireNonNull(endDateLayout.getEditText()).setOnClickListener(v -> showEndDatePicker(picker, v));
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(this::submitOwner);
    }

    /**
     * The pattern passes when the text has at least one non-whitespace character, so "  " fails
     * and " a " passes. No other field is checked.
     */
    private void setupValidation() {
        validation = new AwesomeValidation(ValidationStyle.BASIC);

        validation.addValidation(firstNameInput, "(?m)^\\s*\\S+[\\s\\S]*$", "First name cannot be empty");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details_owner);

        // Views are bound before anything reads them, the unit is loaded before its label, and the
        // member class default and the validation exist before the save listener is attached.
        bindViews();
        loadUnitFromIntent();
        showUnitLabel();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initActivity();

        setupEffectiveDatePicker();
        setupDobPicker();
        setupEndDatePicker();
        setupMemberClassSpinner();
        setupValidation();
        setupCancelButton();
        setupSaveButton();
    }

    @Override
    public void onAddOwnerResponse(AddOwnerResponse response) {
        // Dismisses the dialog on both outcomes, so a failed save leaves the form usable.
        loadingDialog.dismiss();

        if (response.status.equals("OK")) {
            // WelcomeAddResidentsActivity reads this counter in onResume to show how many owners
            // were added.
            MyApplication.addedOwnerCount++;

            Toast.makeText(this, "Resident added successfully", Toast.LENGTH_LONG).show();

            Intent intent = getIntent();
            Intent resultIntent = new Intent();

            // Echoes the list position the caller passed so the caller can update that row. A
            // missing extra gives 0.
            resultIntent.putExtra("position", intent.getIntExtra("position", 0));
            // Only the first and last names are returned, separated by a space; the middle name is
            // left out.
            resultIntent.putExtra("name", String.format("%s %s", firstNameInput.getText().toString(), lastNameInput.getText().toString()));
            // 69 is the result code the residents list waits for
            setResult(69, resultIntent);

            // Leaves through the back dispatcher, so the result set just above reaches the caller
            // when this activity closes.
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            // A non-OK status keeps the form open with its entries intact, so the user can correct
            // the form and save again.
            alertHelper.showMessageDialog(response.statusMessage, this, "Close", null);
        }
    }

    @Override
    public void onAddOwnerError(String error) {
        // Transport errors likewise leave the form filled and only show the error text.
        loadingDialog.dismiss();
        alertHelper.showMessageDialog(error, this, "Close", null);
    }
}
