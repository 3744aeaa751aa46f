/*
 * Builds the screen for creating or editing one ledger. It fills the group, nature and
 * financial-year choices from app-wide JSON held in MyApplication, and in formMode 2 it fetches
 * the stored ledger and fills the form from it. Opening balances are kept in the openingBalances
 * JSON array and shown as rows in tblInfo. buildOpeningBalanceRows redraws those rows from the
 * array, while the add dialog and the delete icons change both the array and the rows. On save the
 * form is checked, the rows are read back into the array, and the ledger goes out through
 * LedgerRequestTask. That task's response handler either shows the fetched ledger or updates
 * Ledger.ledgerAdapter and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LedgerDetails extends BaseActivity {

    /**
     * Set from the SelectedLedgerGroupId intent extra in onCreate.
     */
    String selectedLedgerGroupId;
    /**
     * Index of this ledger in Ledger.ledgerAdapter, which updateItem receives after a successful
     * PUT. It comes from the Position extra and falls back to 0 when the extra is absent.
     */
    int position;
    SocietyActivity alerts = new SocietyActivity();
    /**
     * Starts empty for a new ledger. In formMode 2 it is replaced by the fetched ledger, so
     * saveLedger writes its fields over the server's copy and any keys it does not set go out
     * unchanged in the PUT body.
     */
    JSONObject ledger = new JSONObject();
    /**
     * Each element holds FYId, FYShortDesc, OBDate as yyyy-MM-dd, Dr and Cr. Right after
     * buildOpeningBalanceRows runs, row i of tblInfo shows element i.
     */
    JSONArray openingBalances = new JSONArray();
    ArrayAdapter groupAdapter, natureAdapter;
    /**
     * Names and ids come in parallel pairs filled in one pass, so a name's index in its names
     * array picks its id. For example, fyNames[2] names the year whose id is fyIds[2]. The arrays
     * stay null until the load methods run.
     */
    String[] groupNames = null;
    Long[] groupIds = null;
    String[] natureNames = null;
    Long[] natureIds = null;
    String[] fyNames = null;
    Long[] fyIds = null;
    /**
     * Filled by the same loop that fills fyNames and fyIds, so the three share one order. That
     * lets the add dialog index this array by a year name's position.
     */
    JSONArray financialYears = new JSONArray();
    /**
     * Its DateFrom and DateTo, both yyyy-MM-dd, bound the date accepted for a new opening balance.
     */
    JSONObject selectedFinancialYear;
    String datePickerTag = "obdate_date_picker";

    public LedgerDetails() {
        position = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_details);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        this.selectedLedgerGroupId = intent.getStringExtra("SelectedLedgerGroupId");
        this.position = intent.getIntExtra("Position", 0);
        loadLedgerGroups();
        loadLedgerNatures();
        Button btnSavePaymentC = (Button) findViewById(R.id.btnSave);
        btnSavePaymentC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                LedgerDetails.this.saveLedger();
            }
        });
        Button btnCancelPaymentC = (Button) findViewById(R.id.btnCancel);
        btnCancelPaymentC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                LedgerDetails.this.finish();
            }
        });
        Button btnAddOBPaymentC = (Button) findViewById(R.id.btnAddOB);
        btnAddOBPaymentC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                LedgerDetails.this.onAddOpeningBalance(v2);
            }
        });
        loadFinancialYears();
        // formMode 2 is the edit case: fetch the stored ledger. sendLedger maps the same value to
        // PUT and formMode 1 to POST.
        if (MyApplication.formMode == 2) {
            fetchLedger();
        }
        showWelcome();
        // Keeps the soft keyboard closed when the screen opens, so no field takes it over at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends a GET for the LedgerId of MyApplication.selectedLedger, passing society id and auth
     * token as request parameters. The reply reaches LedgerRequestTask.handleResponse, which calls
     * showLedger. If selectedLedger has no LedgerId, the JSONException is printed and nothing is
     * fetched.
     */
    protected void fetchLedger() {
        try {
            LedgerRequestTask loadLedgerTask = new LedgerRequestTask();
            loadLedgerTask.url = new URL("https://api.housingportal.example/api/ledger/" + MyApplication.selectedLedger.getString("LedgerId"));
            loadLedgerTask.params = new HashMap();
            loadLedgerTask.params.put("_IdType", "LedgerId");
            loadLedgerTask.params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            loadLedgerTask.params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            loadLedgerTask.method = "GET";
            loadLedgerTask.loadingMessage = "Getting Ledger Data...";
            loadLedgerTask.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Group and nature are shown by their description, which saveLedger later maps back to ids
     * through the name arrays. Passing false to setText on the dropdown fields sets the text
     * without filtering, so no suggestion list pops up. A missing key throws at that field, and
     * every field after it keeps its old value.
     */
    protected void showLedger(JSONObject ledger2) {
        AutoCompleteTextView spnLedgerGroup = findViewById(R.id.spnLedgerGroup);
        AutoCompleteTextView spnLedgerNature = findViewById(R.id.spnLedgerNature);
        EditText txtName = findViewById(R.id.txtLedgerName);
        EditText txtNotes = findViewById(R.id.txtLedgerNotes);
        CheckBox CY = findViewById(R.id.chkCY);
        CheckBox chkSummary = findViewById(R.id.chkSummarize);
        try {
            spnLedgerGroup.setText(ledger2.getString("LedgerGroupDesc"), false);
            spnLedgerNature.setText(ledger2.getString("LedgerNatureDesc"), false);
            txtName.setText(ledger2.getString("LedgerName"));
            txtNotes.setText(ledger2.getString("LedgerNotes"));
            // Any value other than the exact string "false" ticks the box. saveLedger writes back
            // only "true" or "false".
            CY.setChecked(!ledger2.getString("ShowYearBalanceInBalanceSheet").equals("false"));
            chkSummary.setChecked(!ledger2.getString("SummarizeTrxnByDate").equals("false"));
            // Replaces the local balances with the server's list and redraws one row per element.
            this.openingBalances = ledger2.getJSONArray("LedgerOBs");
            buildOpeningBalanceRows("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog holding one blank balance row. When the user presses Add and the input passes
     * the checks, a new element is appended to openingBalances and the rows in tblInfo are
     * rebuilt. Nothing is added when the society data has no FinancialYears or no years were
     * loaded; a message is shown instead.
     */
    protected void onAddOpeningBalance(View v) {
        final Button btnAddOBPaymentC = (Button) findViewById(R.id.btnAddOB);
        try {
            if (!MyApplication.societyData.getJSONObject("_Society").has("FinancialYears")) {
                this.alerts.showMessageDialog("Cannot get Financial Years. Go to Society Info from Home Screen and refresh.", this, "OK, Got it!", btnAddOBPaymentC);
            } else if (MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears") == null) {
                this.alerts.showMessageDialog("Cannot get Financial Years. Go to Society Info from Home Screen and refresh.", this, "OK, Got it!", btnAddOBPaymentC);
            } else {
                LinearLayout tblInfo = findViewById(R.id.tblInfo);
                // tblInfo is given only for layout parameters. Since attachToRoot is false, this
                // row lives in the dialog and never becomes a child of tblInfo.
                View obRow = getLayoutInflater().inflate(R.layout.activity_ledger_details_item, tblInfo, false);
                final AutoCompleteTextView spnFY = obRow.findViewById(R.id.spnFY);
                final TextInputLayout dteOBDate = obRow.findViewById(R.id.dteOB);
                final TextView txtOBDate = obRow.findViewById(R.id.txtOBDate);
                final EditText txtDr = obRow.findViewById(R.id.txtDr);
                final EditText txtCr = obRow.findViewById(R.id.txtCr);
                ImageView btnDel = obRow.findViewById(R.id.btnDel);
                // A row inside the dialog has nothing stored yet, so its delete icon is hidden.
                btnDel.setVisibility(View.INVISIBLE);
                dteOBDate.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        // The picker opens on today's date. Its result is written to txtOBDate as
                        // dd/MM/yyyy.
                        new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is 0-based and both parts are zero-padded.
                                // For example, dayOfMonth 5 and monthOfYear 2 give "05/03/"
                                // followed by the year.
                                int i = monthOfYear + 1;
                                String day = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                                txtOBDate.setText(day + "/" + (String.valueOf(i).length() < 2 ? "0" + i : String.valueOf(i)) + "/" + year);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
                // With no loaded years, control skips the dialog and falls through to the message
                // below.
                if (LedgerDetails.this.fyNames.length > 0) {
                    AutoCompleteTextView autoCompleteTextView = spnFY;
                    LedgerDetails ledgerDetails = LedgerDetails.this;
                    autoCompleteTextView.setAdapter(new ArrayAdapter(ledgerDetails, R.layout.spinner, ledgerDetails.fyNames));
                    spnFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id2) {
                            try {
                                for (int i = 0; i < LedgerDetails.this.financialYears.length(); i++) {
                                    JSONObject ledger = LedgerDetails.this.financialYears.getJSONObject(i);
                                    // Maps the picked name to its id, then keeps the full year
                                    // object so its DateFrom and DateTo can bound the date.
                                    if (ledger.getString("FYId").equals(String.valueOf(LedgerDetails.this.fyIds[Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString())]))) {
                                        LedgerDetails.this.selectedFinancialYear = ledger;
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The Add button gets an empty handler here because the real handler can only
                    // be attached to the button once the dialog is showing.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("Add Opening Balance");
                    dialog.setView(obRow);
                    dialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int id2) {
                            d.dismiss();
                        }
                    });
                    // getButton returns the dialog's buttons only after show(), which is why the
                    // Add handler is set after this call.
                    final AlertDialog OBDialog = dialog.create();
                    OBDialog.show();
                    // dd/MM/yyyy is the on-screen form and yyyy-MM-dd is the stored and server
                    // form. Every conversion in this listener goes through one of these two.
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    DateFormat dateFormat2 = dateFormat;
                    View.OnClickListener addListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checks run in order and stop at the first failure: no year, a
                            // typed year not in the list, no date, then neither Dr nor Cr filled
                            // in. Only one of the two amounts needs text.
                            boolean FYFound;
                            try {
                                if (spnFY.getText().toString().equals("")) {
                                    LedgerDetails.this.alerts.showMessageDialog("Select a Financial Year to add Opening Balance.", LedgerDetails.this, "OK, Got it!", spnFY);
                                } else if (Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString()) < 0) {
                                    LedgerDetails.this.alerts.showMessageDialog("Select a Financial Year to add Opening Balance.", LedgerDetails.this, "OK, Got it!", spnFY);
                                } else if (txtOBDate.getText().toString().trim().equals("")) {
                                    LedgerDetails.this.alerts.showMessageDialog("Select a date to continue.", LedgerDetails.this, "OK, Got it!", txtOBDate);
                                } else if (!txtDr.getText().toString().trim().equals("") || !txtCr.getText().toString().trim().equals("")) {
                                    // The range is inclusive: a date equal to DateFrom or DateTo
                                    // passes, since only dates strictly before or after are
                                    // rejected. selectedFinancialYear is set from the entered
                                    // year name just below. The entered date is dd/MM/yyyy and
                                    // the year bounds are yyyy-MM-dd.
                                    LedgerDetails.this.selectedFinancialYear = LedgerDetails.this.financialYears.getJSONObject(Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString()));
                                    if (dateFormat2.parse(txtOBDate.getText().toString()).before(simpleDateFormat.parse(LedgerDetails.this.selectedFinancialYear.getString("DateFrom"))) || dateFormat2.parse(txtOBDate.getText().toString()).after(simpleDateFormat.parse(LedgerDetails.this.selectedFinancialYear.getString("DateTo")))) {
                                        FYFound = false;
                                    } else {
                                        FYFound = true;
                                    }
                                    if (!FYFound) {
                                        LedgerDetails.this.alerts.showMessageDialog("Selected date doesn't fall under this Financial Year. ", LedgerDetails.this, "OK, Got it!", txtOBDate);
                                        return;
                                    }
                                    SocietyActivity alertHelper = LedgerDetails.this.alerts;
                                    JSONArray existingOBs = LedgerDetails.this.openingBalances;
                                    // Any result of 0 or more is taken as a balance already stored
                                    // for this year, so each year holds at most one balance added
                                    // this way.
                                    int index = alertHelper.findIndexByValue(existingOBs, "FYId", String.valueOf(LedgerDetails.this.fyIds[Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString())]));
                                    if (index >= 0) {
                                        LedgerDetails.this.alerts.showMessageDialog("Opening Balance for this Financial Year already exists.", LedgerDetails.this, "OK, Got it!", txtDr);
                                        return;
                                    }
                                    // The new balance takes the year's id and name, the date
                                    // turned into yyyy-MM-dd, and the amount fields' text as
                                    // typed.
                                    JSONObject ob = new JSONObject();
                                    ob.put("SocietyId", MyApplication.societyId);
                                    ob.put("FYId", LedgerDetails.this.fyIds[Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString())]);
                                    ob.put("FYShortDesc", spnFY.getText().toString());
                                    // Turns the on-screen date into the stored form. For example,
                                    // 05/03 in dd/MM/yyyy comes out as yyyy-03-05 with the same
                                    // year.
                                    ob.put("OBDate", simpleDateFormat.format(dateFormat2.parse(txtOBDate.getText().toString())));
                                    ob.put("Dr", txtDr.getText());
                                    ob.put("Cr", txtCr.getText());
                                    // Rows are one per stored balance, in order; what was
                                    // edited in them is kept before they are rebuilt below.
                                    LinearLayout rows = LedgerDetails.this.findViewById(R.id.tblInfo);
                                    // Bounded by both counts. When the array is empty, tblInfo
                                    // holds only the "No" placeholder, and the loop does not run.
                                    for (int r = 0; r < existingOBs.length() && r < rows.getChildCount(); r++) {
                                        View row = rows.getChildAt(r);
                                        JSONObject stored = existingOBs.getJSONObject(r);
                                        stored.put("OBDate", simpleDateFormat.format(dateFormat2.parse(((TextView) row.findViewById(R.id.txtOBDate)).getText().toString())));
                                        stored.put("Dr", ((EditText) row.findViewById(R.id.txtDr)).getText());
                                        stored.put("Cr", ((EditText) row.findViewById(R.id.txtCr)).getText());
                                    }
                                    // The new balance goes at the end of the array. The rows are
                                    // then rebuilt from it, which also drops the placeholder, and
                                    // only after that is the dialog closed.
                                    LedgerDetails.this.openingBalances.put(ob);
                                    LedgerDetails.this.buildOpeningBalanceRows("datepicker");
                                    OBDialog.dismiss();
                                } else {
                                    LedgerDetails.this.alerts.showMessageDialog("Enter either a Debit amount or Credit amount for Opening Balance.", LedgerDetails.this, "OK, Got it!", txtOBDate);
                                }
                            } catch (ParseException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Replaces the default handler so the dialog only closes once the input is valid
                    OBDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(addListener);
                    return;
                }
                // Reached when fyNames is empty, so no year can be chosen.
                this.alerts.showMessageDialog("Cannot get Financial Years. Go to Society Info from Home Screen and refresh. If the problem persists contact your Society manager/admin.", this, "OK, Got it!", btnAddOBPaymentC);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Reads LedgerGroups from MyApplication.ledgerGroupData into groupNames and groupIds in one
     * pass. Each id arrives as a string and is parsed into a Long. If a JSONException stops the
     * loop, the entries already filled are kept and the rest stay null.
     */
    protected void loadLedgerGroups() {
        AutoCompleteTextView spnLedgerGroup = findViewById(R.id.spnLedgerGroup);
        try {
            this.groupNames = new String[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length()];
            this.groupIds = new Long[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length()];
            for (int i = 0; i < MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length(); i++) {
                JSONObject LedgerGroup = MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").getJSONObject(i);
                this.groupNames[i] = LedgerGroup.getString("LedgerGroupDesc");
                this.groupIds[i] = Long.valueOf(Long.parseLong(LedgerGroup.getString("LedgerGroupId")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dropdown gets an adapter only when there is at least one group. Otherwise it shows
        // no suggestions.
        if (this.groupNames.length > 0) {
            AutoCompleteTextView autoCompleteTextView = spnLedgerGroup;
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner, this.groupNames);
            this.groupAdapter = arrayAdapter;
            autoCompleteTextView.setAdapter(arrayAdapter);
        }
    }

    /**
     * Works like loadLedgerGroups but reads LedgerNatures from the _Society object of
     * MyApplication.societyData.
     */
    protected void loadLedgerNatures() {
        AutoCompleteTextView spnLedgerNature = findViewById(R.id.spnLedgerNature);
        try {
            this.natureNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("LedgerNatures").length()];
            this.natureIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("LedgerNatures").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("LedgerNatures").length(); i++) {
                JSONObject LedgerNature = MyApplication.societyData.getJSONObject("_Society").getJSONArray("LedgerNatures").getJSONObject(i);
                this.natureNames[i] = LedgerNature.getString("LedgerNatureDesc");
                this.natureIds[i] = Long.valueOf(Long.parseLong(LedgerNature.getString("LedgerNatureId")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.natureNames.length > 0) {
            AutoCompleteTextView autoCompleteTextView = spnLedgerNature;
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner, this.natureNames);
            this.natureAdapter = arrayAdapter;
            autoCompleteTextView.setAdapter(arrayAdapter);
        }
    }

    protected void saveLedger() {
        AutoCompleteTextView spnLedgerGroup = findViewById(R.id.spnLedgerGroup);
        AutoCompleteTextView spnLedgerNature = findViewById(R.id.spnLedgerNature);
        EditText txtName = findViewById(R.id.txtLedgerName);
        EditText txtNotes = findViewById(R.id.txtLedgerNotes);
        CheckBox CY = findViewById(R.id.chkCY);
        CheckBox chkSummary = findViewById(R.id.chkSummarize);
        // Checks run in this order and stop at the first empty or unlisted field, focusing that
        // field in the message.
        if (spnLedgerGroup.getText().toString().trim().equals("")) {
            this.alerts.showMessageDialog("Select a Ledger Group for this ledger", this, "OK, Got it!", spnLedgerGroup);
        } else if (spnLedgerNature.getText().toString().trim().equals("")) {
            this.alerts.showMessageDialog("Select the nature of this ledger", this, "OK, Got it!", spnLedgerNature);
        } else if (txtName.getText().toString().trim().equals("")) {
            this.alerts.showMessageDialog("Enter a name for this Ledger (100 chars)", this, "OK, Got it!", txtName);
        } else if (Arrays.asList(this.groupNames).indexOf(spnLedgerGroup.getText().toString()) < 0) {
            this.alerts.showMessageDialog("Select a Ledger Group for this ledger", this, "OK, Got it!", spnLedgerGroup);
        } else if (Arrays.asList(this.natureNames).indexOf(spnLedgerNature.getText().toString()) < 0) {
            this.alerts.showMessageDialog("Select the nature of this ledger", this, "OK, Got it!", spnLedgerNature);
        } else {
            try {
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                if (MyApplication.formMode == 2 || this.openingBalances.length() > 0) {
                    LinearLayout tblInfo = findViewById(R.id.tblInfo);
                    JSONArray newOBs = new JSONArray();
                    // Real rows carry an Integer index tag, so only the placeholder row has the
                    // tag "No" and is skipped.
                    for (int i = 0; i < tblInfo.getChildCount(); i++) {
                        JSONObject openingBalance = new JSONObject();
                        LinearLayout obRow = (LinearLayout) tblInfo.getChildAt(i);
                        if (!obRow.getTag().toString().equals("No")) {
                            AutoCompleteTextView spnFY2 = obRow.findViewById(R.id.spnFY);
                            TextView txtOBDate = obRow.findViewById(R.id.txtOBDate);
                            EditText txtDr2 = obRow.findViewById(R.id.txtDr);
                            EditText txtCr = obRow.findViewById(R.id.txtCr);
                            // Each row's year text was set from FYShortDesc, and its position in
                            // fyNames gives the id.
                            openingBalance.put("FYId", this.fyIds[Arrays.asList(this.fyNames).indexOf(spnFY2.getText().toString())]);
                            openingBalance.put("SocietyId", MyApplication.societyId);
                            openingBalance.put("FYShortDesc", spnFY2.getText().toString());
                            // Converts the row's dd/MM/yyyy text back to yyyy-MM-dd. Text that
                            // does not parse throws ParseException, which stops the save before
                            // anything is sent.
                            openingBalance.put("OBDate", simpleDateFormat.format(f.parse(txtOBDate.getText().toString())));
                            openingBalance.put("Dr", txtDr2.getText());
                            openingBalance.put("Cr", txtCr.getText());
                            newOBs.put(openingBalance);
                        }
                    }
                    // In formMode 2, or once balances have been added, the balances are rebuilt
                    // from the on-screen rows, so dates changed through a row's picker and rows
                    // removed with the delete icon are what gets sent. Otherwise the empty array
                    // is sent as is.
                    this.openingBalances = newOBs;
                }
                // The ledger is filled only after every check has passed.
                this.ledger.put("SocietyId", MyApplication.societyId);
                this.ledger.put("LedgerName", txtName.getText());
                this.ledger.put("LedgerNotes", txtNotes.getText());
                // Both flags are stored as the strings "true" and "false", the form showLedger
                // reads back.
                if (CY.isChecked()) {
                    this.ledger.put("ShowYearBalanceInBalanceSheet", "true");
                } else {
                    this.ledger.put("ShowYearBalanceInBalanceSheet", "false");
                }
                if (chkSummary.isChecked()) {
                    this.ledger.put("SummarizeTrxnByDate", "true");
                } else {
                    this.ledger.put("SummarizeTrxnByDate", "false");
                }
                // The index is at least 0 here, because the checks above rejected any group or
                // nature name that is not in its list.
                this.ledger.put("LedgerGroupId", this.groupIds[Arrays.asList(this.groupNames).indexOf(spnLedgerGroup.getText().toString())]);
                this.ledger.put("LedgerNatureId", this.natureIds[Arrays.asList(this.natureNames).indexOf(spnLedgerNature.getText().toString())]);
                this.ledger.put("LedgerOBs", this.openingBalances);
                sendLedger(this.ledger);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the method from formMode: 1 gives POST and 2 gives PUT. Any other value keeps the
     * task's default of GET. The auth token goes both in the URL query and in the parameters, and
     * the ledger goes as the body.
     */
    protected void sendLedger(JSONObject ledger2) {
        try {
            LedgerRequestTask saveLedgerTask = new LedgerRequestTask();
            saveLedgerTask.url = new URL("https://api.housingportal.example/api/ledger?_AuthToken=" + MyApplication.authToken);
            saveLedgerTask.params = new HashMap();
            saveLedgerTask.params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            saveLedgerTask.params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            saveLedgerTask.body = ledger2;
            saveLedgerTask.loadingMessage = "Saving Ledger...";
            if (MyApplication.formMode == 1) {
                saveLedgerTask.method = "POST";
            }
            if (MyApplication.formMode == 2) {
                saveLedgerTask.method = "PUT";
            }
            saveLedgerTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a fixed name when the society data has not been loaded. Otherwise it shows the
     * society's short name.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to " + "Housing Portal");
            return;
        }
        try {
            txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the raw FinancialYears array and builds fyNames and fyIds from it in the same order.
     * On a JSONException the arrays keep whatever was filled before it.
     */
    protected void loadFinancialYears() {
        try {
            this.financialYears = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
            this.fyNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            this.fyIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject FY = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                this.fyNames[i] = FY.getString("FYShortDesc");
                this.fyIds[i] = Long.valueOf(Long.parseLong(FY.getString("FYId")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears tblInfo and inflates one row per element of openingBalances, converting the stored
     * yyyy-MM-dd date to dd/MM/yyyy for display. A row whose element is missing a key or has a bad
     * date is not added, because the exception is caught before addView. When the array is empty,
     * a single placeholder row tagged "No" is added instead.
     */
    protected void buildOpeningBalanceRows(String filterFY) {
        LinearLayout tblInfo = findViewById(R.id.tblInfo);
        tblInfo.removeAllViews();
        for (int i = 0; i < this.openingBalances.length(); i++) {
            LinearLayout obRow = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_ledger_details_item, (ViewGroup) null);
            // The index tag lets the delete icon find this row later, and lets saveLedger tell
            // real rows from the placeholder.
            obRow.setTag(Integer.valueOf(i));
            final AutoCompleteTextView spnFY = obRow.findViewById(R.id.spnFY);
            final TextInputLayout dteOBDate = obRow.findViewById(R.id.dteOB);
            final TextView txtOBDate = obRow.findViewById(R.id.txtOBDate);
            EditText txtDr = obRow.findViewById(R.id.txtDr);
            EditText txtCr = obRow.findViewById(R.id.txtCr);
            final LinearLayout linearLayout = tblInfo;
            // A final copy of the loop index so the delete listener can still use it after the
            // loop ends.
            final int i2 = i;
            try {
                JSONObject ob = this.openingBalances.getJSONObject(i);
                spnFY.setText(ob.getString("FYShortDesc"), false);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                DateFormat dateFormat = simpleDateFormat;
                txtOBDate.setText(f.format(dateFormat.parse(ob.getString("OBDate"))));
                txtDr.setText(ob.getString("Dr"));
                txtCr.setText(ob.getString("Cr"));
                dteOBDate.setEndIconOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                int i = monthOfYear + 1;
                                String day = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                                txtOBDate.setText(day + "/" + (String.valueOf(i).length() < 2 ? "0" + i : String.valueOf(i)) + "/" + year);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
                ((ImageView) obRow.findViewById(R.id.btnDel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Rebuilds the array without every element whose FYId matches this
                            // row's year, then removes the row through its original tag. Remaining
                            // rows keep their old tags, so later lookups by tag still find the
                            // right row even though array positions have shifted. Deleting the
                            // last row does not bring back the placeholder.
                            JSONArray newOBs = new JSONArray();
                            for (int j = 0; j < LedgerDetails.this.openingBalances.length(); j++) {
                                JSONObject openingBalance = LedgerDetails.this.openingBalances.getJSONObject(j);
                                if (!openingBalance.getString("FYId").equals(String.valueOf(LedgerDetails.this.fyIds[Arrays.asList(LedgerDetails.this.fyNames).indexOf(spnFY.getText().toString())]))) {
                                    newOBs.put(openingBalance);
                                }
                            }
                            LedgerDetails.this.openingBalances = newOBs;
                            linearLayout.removeView(linearLayout.findViewWithTag(Integer.valueOf(i2)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                tblInfo.addView(obRow);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        // The placeholder is only a message. Its "No" tag keeps it out of the rows read back at
        // save time.
        if (this.openingBalances.length() == 0) {
            LinearLayout obRow2 = new LinearLayout(this);
            obRow2.setTag("No");
            obRow2.setPadding(10, 10, 10, 10);
            TextView msg = new TextView(this);
            msg.setTextAppearance(this, R.style.TextAppearance_MdcTypographyStyles_Headline6);
            msg.setText("No Opening Balances for this Ledger");
            obRow2.addView(msg);
            tblInfo.addView(obRow2);
        }
    }

    /**
     * Each request uses a new task, since an AsyncTask can run only once. The caller sets url,
     * method, params, body and loadingMessage before execute. onPreExecute shows a loading dialog
     * that cannot be cancelled, doInBackground sends the request off the main thread, and
     * onPostExecute passes the JSON reply to handleResponse back on the main thread.
     */
    class LedgerRequestTask extends AsyncTask {
        public JSONObject body;
        HttpRequester client;
        public String loadingMessage = "";
        /**
         * Built with the activity as context when the task is constructed, before onPreExecute
         * sets its message.
         */
        LoadingDialog loadingDialog = new LoadingDialog(LedgerDetails.this);
        public String method = "GET";
        public HashMap params;
        public URL url;

        @Override
        protected void onPreExecute() {
            this.loadingDialog.setMessage(this.loadingMessage);
            this.loadingDialog.showDialog();
            this.loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created on the main thread before doInBackground uses it.
            this.client = new HttpRequester();
        }

        protected JSONObject sendRequest(Void... voids) {
            // body is never set for the GET built in fetchLedger, so that request passes null.
            return this.client.requestObject(this.url.toString(), this.method, this.params, this.body, LedgerDetails.this);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return sendRequest((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((JSONObject) result);
        }

        /**
         * When Status is "OK", a GET takes the first element of Ledgers, stores it in both the
         * ledger field and MyApplication.selectedLedger, and shows it. A PUT or POST takes the
         * first element too, replaces the item at position or appends it to the list adapter, and
         * then closes the screen. A "NOT OK" reply with "Authentication Failed" shows a toast and
         * closes the screen. Any other reply shows its StatusMessage in a dialog.
         */
        protected void handleResponse(JSONObject jsonObject) {
            try {
                this.loadingDialog.dismiss();
                if (jsonObject.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        this.loadingDialog.dismiss();
                        LedgerDetails.this.ledger = jsonObject.getJSONArray("Ledgers").getJSONObject(0);
                        LedgerDetails.this.showLedger(MyApplication.selectedLedger = LedgerDetails.this.ledger);
                    }
                    if (this.method.equals("PUT") || this.method.equals("POST")) {
                        LedgerDetails.this.ledger = jsonObject.getJSONArray("Ledgers").getJSONObject(0);
                        if (this.method.equals("PUT")) {
                            Ledger.ledgerAdapter.updateItem(LedgerDetails.this.position, LedgerDetails.this.ledger);
                        } else {
                            Ledger.ledgerAdapter.addItem(LedgerDetails.this.ledger);
                        }
                        this.loadingDialog.dismiss();
                        // The saved ledger and balances are cleared before the screen closes. The
                        // list has already received the server's copy.
                        LedgerDetails.this.ledger = null;
                        LedgerDetails.this.openingBalances = null;
                        LedgerDetails.this.finish();
                    }
                } else if (jsonObject.getString("Status").equals("NOT OK") && jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(LedgerDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    LedgerDetails.this.finish();
                } else {
                    LedgerDetails.this.alerts.showMessageDialog(jsonObject.getString("StatusMessage"), LedgerDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
