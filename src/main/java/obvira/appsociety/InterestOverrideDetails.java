/*
 * Edits one interest override for a unit and financial year and sends it to the housing portal
 * API, creating it when MyApplication.formMode is 1 and updating it when it is 2. onCreate fills
 * the unit list and the financial-year arrays from the cached user and society JSON. In mode 2 it
 * also starts a GET whose result fills the form, and it sets up a bill date picker bounded by the
 * selected year's start. Save checks the fields and builds a JSON body with unit id, amounts and a
 * yyyy-MM-dd bill date, which InterestOverrideTask sends. The task's result then updates, removes
 * or adds a row in InterestOverride.overrideAdapter and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestOverrideDetails extends BaseActivity {
    /**
     * Shows every validation and server message on this screen.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Request body for saving; after a GET it holds the server's record, so keys saveOverride does
     * not set, such as IOId, stay in the body sent by PUT.
     */
    JSONObject interestOverride = new JSONObject();
    /**
     * Filled together with unitIds, so a label and its unit id share the same index.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    String[] unitCodes = null;
    Integer[] unitSeqNos = null;
    /**
     * Parallel arrays: index k of fyStartDates, fyEndDates and fyIds describes one financial year,
     * and selectedFyIndex picks which one.
     */
    String[] fyStartDates = null;
    String[] fyEndDates = null;
    Integer[] fyIds = null;
    /**
     * Copied from MyApplication.selectedFyIndex in onCreate, before the picker and save code read
     * it.
     */
    int selectedFyIndex = 0;
    ArrayAdapter unitAdapter;
    /**
     * Row position of the record in the list adapter, read from the "pos" extra only in mode 2 and
     * used when a PUT keeps the unit.
     */
    int overridePosition = 0;
    /**
     * Taken from the "SelectedUnitId" extra; it preselects the unit in create mode and decides how
     * the list adapter is changed after a save.
     */
    String selectedUnitId = "";

    /**
     * Copies each FinancialYears entry of the cached society JSON into the three parallel arrays,
     * parsing FYId from its string form. A JSONException stops the copy, leaving the arrays null
     * or their remaining slots null.
     */
    private void loadFinancialYears() {
        try {
            fyStartDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyEndDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i=0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject fyItem = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyStartDates[i] = fyItem.getString("DateFrom");
                fyEndDates[i] = fyItem.getString("DateTo");
                fyIds[i] = Integer.parseInt(fyItem.getString("FYId"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the record chosen in the list, with its IOId taken from
     * MyApplication.selectedRecord and placed in the URL path. The reply is handled by
     * InterestOverrideTask.onPostExecute, which calls populateFields. If selectedRecord has no
     * IOId, the JSONException is logged and no request is made.
     */
    protected void fetchInterestOverride() {
        URL endpoint;
        try {
            endpoint = new URL("https://api.housing-portal.example/api/interestoverride/" + MyApplication.selectedRecord.getString("IOId"));
            HashMap params = new HashMap();
            params.put("_IdType", "IOId");
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            InterestOverrideTask interestOverrideTask = new InterestOverrideTask();
            interestOverrideTask.url = endpoint;
            interestOverrideTask.params = params;
            interestOverrideTask.httpMethod = "GET";
            interestOverrideTask.progressMessage = "Getting Interest Override Data...";
            interestOverrideTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a server record into the form. BillDate arrives as yyyy-MM-dd and is shown as
     * dd/MM/yyyy, the form saveOverride parses back. The unit text is built as WingCode/UnitNo,
     * like the labels in loadUnits, so the save lookup can match it. If an exception occurs
     * partway, the fields already set keep their values.
     */
    protected void populateFields(JSONObject selectedOverride) {
        AutoCompleteTextView spnUnit = (AutoCompleteTextView) findViewById(R.id.spnUnit);
        TextView txtbillDate = (TextView) findViewById(R.id.txtBillDate);
        EditText txtPrincipal = (EditText) findViewById(R.id.txtPrincipal);
        EditText txtInterest = (EditText) findViewById(R.id.txtInterest);
        EditText txtInterestArrear = (EditText) findViewById(R.id.txtInterestArrear);
        try {
            txtPrincipal.setText(selectedOverride.getString("Principal"));
            txtInterest.setText(selectedOverride.getString("Interest"));
            txtInterestArrear.setText(selectedOverride.getString("InterestArrear"));
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date billDate = inputDateFormat.parse(selectedOverride.getString("BillDate"));
            txtbillDate.setText(formatDate.format(billDate));
            // Passing false to setText fills the box without running the dropdown filter.
            spnUnit.setText(selectedOverride.getString("WingCode") + "/" + selectedOverride.getString("UnitNo"), false);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's own Units list is used when present; only if it is null does the society-wide
     * list apply, and then only with canAccessAllUnits. Each label is WingCode/UnitNo, e.g. "A/101",
     * and unitIds holds its id at the same index.
     */
    protected void loadUnits() {
        // Stays 0 when nothing matches, so the first label is the default in create mode.
        int selUnitIndex = 0;
        try {
            if(MyApplication.userData.isNull("Units") == false) {
                if(MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for(int i=0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject unitItem = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitItem.getString("WingCode") + "/" + unitItem.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitItem.getString("UnitId"));
                        // In create mode the unit the caller came from is preselected; with an
                        // empty selectedUnitId or no match the first unit stays selected.
                        if(MyApplication.formMode == 1 && !selectedUnitId.equals("") && (unitIds[i] == Long.parseLong(selectedUnitId))) { selUnitIndex = i; }
                    }
                }
            }
            else {
                // Without this permission, and with no Units on the user, both arrays stay null
                // and the message below is shown.
                if(MyApplication.canAccessAllUnits) {
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for(int i=0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                        JSONObject unitItem =  MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitItem.getString("WingCode") + "/" + unitItem.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitItem.getString("UnitId"));
                        if(MyApplication.formMode == 1 && !selectedUnitId.equals("") && (unitIds[i] == Long.parseLong(selectedUnitId))) { selUnitIndex = i; }
                    }
                }
            }

            // Reached with null labels both when the user's Units array is empty and when access
            // to all units is denied.
            if(unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner, unitLabels);
                AutoCompleteTextView spnUnit = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                spnUnit.setAdapter(unitAdapter);
                // Only create mode presets the text; in edit mode populateFields sets it once the
                // fetch returns.
                if(MyApplication.formMode == 1) {
                    spnUnit.setText(unitLabels[selUnitIndex], false);
                }
            }
            else {
                dialogHelper.showMessageDialog("No Units mapped to this user could be found.", InterestOverrideDetails.this, "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: bill date present, amounts not negative and not blank, unit text
     * matching a known label. The first failing check shows a dialog focused on the related field
     * and stops. Otherwise the body is built in interestOverride and passed to submitOverride.
     */
    protected void saveOverride() {
        AutoCompleteTextView spnUnit = (AutoCompleteTextView) findViewById(R.id.spnUnit);
        TextView txtbillDate = (TextView) findViewById(R.id.txtBillDate);
        EditText txtPrincipal = (EditText) findViewById(R.id.txtPrincipal);
        EditText txtInterest = (EditText) findViewById(R.id.txtInterest);
        EditText txtInterestArrear = (EditText) findViewById(R.id.txtInterestArrear);

        if(txtbillDate.getText().toString().trim().equals("")) {
            dialogHelper.showMessageDialog("Enter the Bill Date to override Interest for", InterestOverrideDetails.this, "OK, Got it!", txtbillDate); return;
        }
        else {
            try {
                // parseDouble runs before the blank check, so an empty or non-numeric amount
                // throws NumberFormatException and reaches the handler below, which shows the same
                // message. Zero passes this check.
                if (Double.parseDouble(txtPrincipal.getText().toString()) < 0 || Double.parseDouble(txtInterest.getText().toString()) < 0 || Double.parseDouble(txtInterestArrear.getText().toString()) < 0 ) {
                    dialogHelper.showMessageDialog("Principal/Interest/Interest Amount can only be a positive value", InterestOverrideDetails.this, "OK, Got it!", txtPrincipal);
                    return;
                }
                else if (txtPrincipal.getText().toString().trim().equals("") || txtInterest.getText().toString().trim().equals("") || txtInterestArrear.getText().toString().trim().equals("")) {
                    dialogHelper.showMessageDialog("Enter a valid value for Principal/Interest/Interest Amount to continue", InterestOverrideDetails.this, "OK, Got it!", txtPrincipal); return;
                }
                else {
                    interestOverride.put("SocietyId", MyApplication.societyId);
                    // The financial year comes from the app-wide selection, not from the bill
                    // date.
                    interestOverride.put("FYId", fyIds[selectedFyIndex]);
                    // Needs an exact label match, so typed text that is not in the list gives -1.
                    // With duplicate labels, the first index wins.
                    int unitIndex = Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString());
                    if (unitIndex < 0) {
                        dialogHelper.showMessageDialog("Select a valid Unit to continue", InterestOverrideDetails.this, "OK, Got it!", spnUnit); return;
                    }
                    interestOverride.put("UnitId", unitIds[unitIndex]);
                    // Amounts are sent as the trimmed field text, not as numbers.
                    interestOverride.put("Principal", txtPrincipal.getText().toString().trim());
                    interestOverride.put("Interest", txtInterest.getText().toString().trim());
                    interestOverride.put("InterestArrear", txtInterestArrear.getText().toString().trim());
                    SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Converts the shown dd/MM/yyyy text back to yyyy-MM-dd, the reverse of
                    // populateFields.
                    interestOverride.put("BillDate", dbDateFormat.format(inputDateFormat.parse(txtbillDate.getText().toString())));
                    submitOverride(interestOverride);
                    // Replaces the field with a copy, so the object already handed to the task as
                    // requestBody is not changed by a later tap on Save.
                    interestOverride = new JSONObject(interestOverride.toString());
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                dialogHelper.showMessageDialog("Enter a valid value for Principal/Interest/Interest Amount to continue", InterestOverrideDetails.this, "OK, Got it!", txtPrincipal);
            }
        }
    }

    /**
     * Sends the body to the collection endpoint, with the token both in the query string and in
     * params. The method comes from formMode, and the reply is handled in
     * InterestOverrideTask.onPostExecute.
     */
    protected void submitOverride(JSONObject postData) {
        URL endpoint;
        try{
            endpoint = new URL("https://api.housing-portal.example/api/interestoverride?_AuthToken=" + MyApplication.authToken);
            HashMap params = new HashMap();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            InterestOverrideTask interestOverrideTask = new InterestOverrideTask();
            interestOverrideTask.url = endpoint;
            interestOverrideTask.params = params;
            interestOverrideTask.requestBody = postData;
            interestOverrideTask.progressMessage = "Saving Interest Override...";
            // mode 1 creates a new override, mode 2 updates an existing one
            if (MyApplication.formMode == 1) interestOverrideTask.httpMethod = "POST";
            // Any other formMode keeps the task's default GET, and its reply is then handled as a
            // fetch.
            if (MyApplication.formMode == 2) interestOverrideTask.httpMethod = "PUT";
            interestOverrideTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the picker behind the bill field's end icon. Selectable dates run from the start of
     * the selected financial year up to the moment of setup.
     */
    protected void setupBillDatePicker() {
        TextInputLayout txtBillDate = (TextInputLayout) findViewById(R.id.dteBill);
        TextView billDateInput = (TextView) findViewById(R.id.txtBillDate);
        Calendar minDateCalendar = Calendar.getInstance();
        // Fills today only when the field is empty, and before minDateCalendar is moved to the
        // year start. In mode 2 the fetched BillDate later replaces it.
        if(billDateInput.getText().toString().equals("")) {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            billDateInput.setText(dateFormat.format(minDateCalendar.getTime()));
        }

        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd",  Locale.US);
        try {
            // If the start date fails to parse, the minimum stays at the current time, so only
            // today can be picked.
            minDateCalendar.setTime(dbDateFormat.parse(fyStartDates[selectedFyIndex]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The maximum is fixed when setup runs, not when the dialog opens.
        Calendar maxDateCalendar = Calendar.getInstance();

        txtBillDate.setEndIconOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens on today's date, whatever the field holds.
                Calendar selectedDate = Calendar.getInstance();
                DatePickerDialog billDateDialog = new DatePickerDialog(InterestOverrideDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Pads to two digits. The month arrives 0-based, so dayOfMonth 5 and month
                        // 2 give "05/03/" followed by the year, the dd/MM/yyyy form saveOverride
                        // parses.
                        String day = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        String monthString = String.valueOf(month + 1).length() < 2 ? "0" + (month+1) : String.valueOf(month+1);
                        billDateInput.setText(day + "/" + monthString + "/" + year);
                    }
                }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                billDateDialog.show();
                // The bounds are applied to the dialog's picker right after show().
                billDateDialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
                billDateDialog.getDatePicker().setMinDate(minDateCalendar.getTimeInMillis());
            }
        });
    }

    /**
     * One instance per request. The caller sets url, params, httpMethod, requestBody and
     * progressMessage before execute. httpMethod also chooses how the result is applied: GET fills
     * the form, while PUT or POST changes the list adapter and closes the screen.
     */
    class InterestOverrideTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public String httpMethod = "GET";
        public String progressMessage = "";
        public JSONObject requestBody;
        public HashMap params;
        HttpRequester apiClient;
        /**
         * Built with the activity at task construction and shown in onPreExecute.
         */
        LoadingDialog progressDialog = new LoadingDialog(InterestOverrideDetails.this);

        @Override
        protected JSONObject doInBackground(Void... noargs) {
            // Runs off the UI thread; requestBody is null for the GET from fetchInterestOverride.
            JSONObject response = apiClient.requestObject(url.toString(), httpMethod, params, requestBody, InterestOverrideDetails.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                // Dismissed first, so every status path below also closes it.
                progressDialog.dismiss();
                if (jsonObject.getString("Status").equals("OK")) {
                    if(httpMethod.equals("GET")) {
                        progressDialog.dismiss();
                        // Takes the first element of InterestOverrides and makes it the selected
                        // record for the rest of the app.
                        interestOverride = jsonObject.getJSONArray("InterestOverrides").getJSONObject(0);
                        MyApplication.selectedRecord = interestOverride;
                        populateFields(MyApplication.selectedRecord);
                    }
                    if(httpMethod.equals("PUT") || httpMethod.equals("POST")) {
                        interestOverride = jsonObject.getJSONArray("InterestOverrides").getJSONObject(0);
                        if(httpMethod.equals("PUT")) {
                            // If the saved UnitId, compared as a string, differs from
                            // selectedUnitId, the row is removed by IOId. Otherwise the row at
                            // overridePosition is replaced.
                            if(!interestOverride.getString("UnitId").equals(selectedUnitId)) {
                                InterestOverride.overrideAdapter.removeItem(Long.parseLong(interestOverride.getString("IOId")));
                            }
                            else {
                                InterestOverride.overrideAdapter.updateItem(overridePosition, interestOverride);
                            }
                        }
                        if(httpMethod.equals("POST")) {
                            // A new record is added to the list only when its unit equals
                            // selectedUnitId.
                            if(interestOverride.getString("UnitId").equals(selectedUnitId)) {
                                InterestOverride.overrideAdapter.addItem(interestOverride);
                            }
                        }
                        progressDialog.dismiss();
                        // Only saves close the screen; after a GET it stays open for editing.
                        InterestOverrideDetails.this.finish();
                    }
                }
                else {
                    // An authentication failure shows a toast and closes the screen; any other
                    // non-OK status shows the server's StatusMessage.
                    if(jsonObject.getString("Status").equals("NOT OK") && jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(InterestOverrideDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        InterestOverrideDetails.this.finish();
                    }
                    else {
                        dialogHelper.showMessageDialog(jsonObject.getString("StatusMessage"), InterestOverrideDetails.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created on the UI thread before doInBackground uses it.
            apiClient = new HttpRequester();
        }
    }

    /**
     * Falls back to a fixed greeting when no society data is cached, and otherwise greets with the
     * society's short name.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to HousingHub");
        }
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_override_details);
        selectedFyIndex = MyApplication.selectedFyIndex;
        Intent popupIntent = getIntent();
        // The row position is read only for edits; in create mode it stays 0.
        if(MyApplication.formMode == 2) { overridePosition = popupIntent.getIntExtra("pos", 0); }
        // Read before loadUnits, which uses it to preselect the unit.
        selectedUnitId = popupIntent.getStringExtra("SelectedUnitId");

        CrashReporter appCrash = new CrashReporter(InterestOverrideDetails.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOverride();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Financial years must be loaded before setupBillDatePicker reads fyStartDates. The mode 2
        // fetch is asynchronous, so its populateFields runs after picker setup and overwrites the
        // default date.
        loadUnits();
        loadFinancialYears();
        if(MyApplication.formMode == 2) {
            fetchInterestOverride();
        }
        setupBillDatePicker();
        showWelcome();
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
