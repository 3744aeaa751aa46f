/*
 * Shows one ledger's entries for a chosen financial year, lets the user narrow the date range,
 * open a voucher from a row, or download the ledger as a PDF report. onCreate wires the date
 * pickers, fills the financial-year dropdown from the society data held in MyApplication, and
 * fires the dropdown's click handler by hand so the ledger is fetched at once. Network calls go
 * through LedgerTask and VoucherTask. Each shows a blocking loading dialog, runs the request off
 * the UI thread, then routes the JSON reply to showLedger, openVoucher or the PDF opener. The four
 * fy arrays are parallel and are indexed by the position of the dropdown's text in fyDescriptions,
 * so that text must match one description exactly.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between this activity and static fields on MyApplication: selectedLedger
 * supplies the ledger id and name, and it is replaced by the server's copy after each fetch.
 */
public class LedgerView extends BaseActivity {
    /**
     * Parallel arrays, one slot per financial year, filled by loadFinancialYears; the start and
     * end dates are yyyy-MM-dd strings, which is the pattern isoDateFormat parses.
     */
    String[] fyDescriptions = null, fyStartDates = null, fyEndDates = null;
    Integer[] fyIds = null;
    long recordId = 0L;
    ListView ledgerList;
    /**
     * Static and set by showLedger; the date-picker callbacks compare it with the list's current
     * adapter before filtering, so they do nothing until a ledger has been shown.
     */
    public static JsonListAdapter ledgerAdapter;
    ArrayAdapter spinnerAdapter;
    String screenLabel = "Ledger View";
    /**
     * Shared helper used here for two things: showing server error messages and opening a
     * downloaded PDF.
     */
    static SocietyActivity messages = new SocietyActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_view);
        new CrashReporter(this);

        // Get ActionBar text from intent
        screenLabel = getIntent().getStringExtra("Label");
        setTitle(screenLabel);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Order matters: the picker listeners go on first, then loadFinancialYears fills the
        // arrays, sets the date fields and starts the first ledger fetch. showWelcome only reads
        // societyData.
        setupDatePickers();
        loadFinancialYears();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ledger_view, menu);
        // 0xFFFFFFFF is opaque white in ARGB, so the download icon shows up against the toolbar.
        menu.findItem(R.id.action_download).getIcon().setTint(0xFFFFFFFF);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        AutoCompleteTextView spnList = (AutoCompleteTextView) findViewById(R.id.spnFY);
        // The screen shows dates as dd/MM/yyyy, while the report request carries them as
        // yyyy-MM-dd; both formats are pinned to Locale.US so the digits stay ASCII.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        JSONObject jsonParams;
        TextView txtDateFrom = (TextView)findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView)findViewById(R.id.txtDateTo);

        if (id == R.id.action_download) {
            jsonParams = new JSONObject();

            try {
                jsonParams.put("SocietyId", MyApplication.societyId);
                jsonParams.put("PDFInputType", "ledgerreport");

                // Set Ledger Report Input
                JSONObject ledgerReportInput = new JSONObject();
                ledgerReportInput.put("SocietyId", MyApplication.societyId);
                ledgerReportInput.put("LedgerId", MyApplication.selectedLedger.getString("LedgerId"));
                // The FY id is found by looking up the dropdown text in fyDescriptions and reading
                // the same slot of fyIds. indexOf gives -1 if the text matches no description.
                ledgerReportInput.put("FYId", fyIds[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]);
                // Each date goes through a parse and reformat, from dd/MM/yyyy text to a
                // yyyy-MM-dd string. Text that doesn't parse throws ParseException and no request
                // is sent.
                ledgerReportInput.put("DateFrom", isoDateFormat.format(inputDateFormat.parse(txtDateFrom.getText().toString())));
                ledgerReportInput.put("DateTo", isoDateFormat.format(inputDateFormat.parse(txtDateTo.getText().toString())));

                jsonParams.put("_LedgerReportInput", ledgerReportInput);

                // Make API Call
                String filename = "LedgerReport-" + MyApplication.selectedLedger.getString("LedgerName").replace(" ", "").replace("/", "") + ".pdf";
                downloadLedgerPdf(jsonParams, filename, this);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }

        // Falls through to the superclass for every item, including the download item after its
        // request has been queued.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /*************************************************************************************
     * API FUNCTIONS
     *************************************************************************************/
    protected void downloadLedgerPdf(JSONObject jsonParams, String filename, Context context) {
        URL url = null;
        // The auth token and society id travel both in this query string and in the parameters map
        // below.
        String apiEndpoint = "https://api.ledgerhost.example/api/pdf?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;

        try {
            url = new URL(apiEndpoint);

            // Set parameters
            HashMap parameters = new HashMap();
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));

            LedgerTask ledgerTask = new LedgerTask();
            ledgerTask.url = url;
            ledgerTask.params = parameters;
            ledgerTask.method = "POST";
            ledgerTask.action = "Download";
            ledgerTask.fileName = filename;
            ledgerTask.body = jsonParams;
            ledgerTask.loadingMessage = "Downloading Ledger...";
            // execute runs onPreExecute on the UI thread, then the request in the background. An
            // empty Void array is passed because doInBackground casts its argument to Void[].
            ledgerTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the current ledger's entries between two yyyy-MM-dd dates. The ledger id
     * comes from MyApplication.selectedLedger, so that must already hold a LedgerId when this is
     * called.
     */
    protected void fetchLedger(String fromDate, String toDate) {
        URL url = null;
        String apiEndpoint = "";

        try {
            apiEndpoint = "https://api.ledgerhost.example/api/ledger/" + MyApplication.selectedLedger.getString("LedgerId");
            url = new URL(apiEndpoint);

            // Set parameters
            HashMap parameters = new HashMap();
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            parameters.put("_IdType", "LedgerId");
            parameters.put("_DateFrom", fromDate);
            parameters.put("_DateTo", toDate);

            LedgerTask ledgerTask = new LedgerTask();
            ledgerTask.url = url;
            ledgerTask.params = parameters;
            ledgerTask.method = "GET";
            // This action and method pair is what onResult checks to route the reply to
            // showLedger.
            ledgerTask.action = "GetLedgerViewData";
            ledgerTask.loadingMessage = "Getting Ledger Details...";
            ledgerTask.execute(new Void[0]);
        } catch (MalformedURLException  |JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from a ledger row click. The reply opens VoucherView through VoucherTask.onResult and
     * openVoucher.
     */
    public void fetchVoucher(long voucherId) {
        URL url = null;
        String apiEndpoint = "";

        try {
            apiEndpoint = "https://api.ledgerhost.example/api/voucher/" + voucherId;
            url = new URL(apiEndpoint);

            // Set parameters
            HashMap parameters = new HashMap();
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            parameters.put("_IdType", "VoucherId");
            // The date parameters are fixed here rather than taken from the pickers; only the
            // voucher id in the path changes between calls.
            parameters.put("_DateFrom", "1900-01-01");
            parameters.put("_DateTo", "1900-01-01");

            VoucherTask voucherTask = new VoucherTask();
            voucherTask.url = url;
            voucherTask.params = parameters;
            voucherTask.method = "GET";
            voucherTask.loadingMessage = "Getting Voucher...";
            voucherTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header fields and binds the list to LedgerReportDetails.LedgerDetails. A missing
     * key throws JSONException part way, leaving the fields already set and the rest as they were.
     */
    protected void showLedger(JSONObject joLedger) {
        ledgerList = (ListView) findViewById(R.id.lvLedgerDetails);
        TextView tvLedgerName, tvLedgerGroupDesc, tvLedgerNotes;

        try {
            tvLedgerName = (TextView) findViewById(R.id.txtLedgerName);
            tvLedgerGroupDesc = (TextView) findViewById(R.id.txtLedgerGroupDesc);
            tvLedgerNotes = (TextView) findViewById(R.id.txtLedgerNotes);
            tvLedgerName.setText(joLedger.getString("LedgerName"));
            tvLedgerGroupDesc.setText(joLedger.getString("LedgerGroupDesc"));
            tvLedgerNotes.setText(joLedger.getString("LedgerNotes"));
            // The new adapter replaces the static one, so the pickers' filter then works on this
            // ledger's rows.
            ledgerAdapter = new JsonListAdapter(this, joLedger.getJSONObject("LedgerReportDetails").getJSONArray("LedgerDetails"));
            ledgerAdapter.layoutName = "activity_ledger_view_item";
            ledgerAdapter.listType = "LedgerView";
            // The adapter gets the whole screen's root view, not a list header.
            ledgerAdapter.headerView = findViewById(android.R.id.content).getRootView();
            ledgerAdapter.idKey = "LedgerDetailId";
            ledgerList.setAdapter(ledgerAdapter);
            ledgerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows are the JSON objects from LedgerDetails; VoucherId is read as a string
                    // and parsed to a long before fetching.
                    JSONObject jsonRowData = (JSONObject) ledgerList.getAdapter().getItem(position);

                    try {
                        long voucherId = Long.parseLong(jsonRowData.getString("VoucherId"));
                        fetchVoucher(voucherId);
                    } catch (JSONException  e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the first entry of the Vouchers array, stored on MyApplication together with its
     * type description before VoucherView starts.
     */
    protected void openVoucher(JSONObject joVoucher) {
        Intent intent = new Intent(this, VoucherView.class);

        try {
            MyApplication.selectedVoucher = joVoucher.getJSONArray("Vouchers").getJSONObject(0);
            MyApplication.voucherTypeName = MyApplication.selectedVoucher.getString("VoucherTypeDesc");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************************
     * DATE PICKERS
     *************************************************************************************/
    protected void setupDatePickers() {
        // Used to parse the FY bounds, which are kept as yyyy-MM-dd strings.
        final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        TextInputLayout dteFrom = findViewById(R.id.dteFrom);
        TextInputLayout dteTo = findViewById(R.id.dteTo);
        final TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        final AutoCompleteTextView spnList = (AutoCompleteTextView) findViewById(R.id.spnFY);

        dteFrom.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date minimumDateFrom = new Date();
                Date maximumDateFrom = new Date();
                // The dialog opens on the current From date; if that text doesn't parse, the
                // calendar stays on today.
                try {c.setTime(inputDateFormat.parse(txtDateFrom.getText().toString()));} catch (ParseException e) {e.printStackTrace();}

                DatePickerDialog dteFromDialog = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, so one is added before padding. Day 7
                            // with month index 2 becomes "07/03/" followed by the year.
                            String textDay = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                            String textMonth = String.valueOf(monthOfYear + 1).length() < 2 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);

                            txtDateFrom.setText(textDay + "/" + textMonth + "/" + year);
                            // Before the first ledger has loaded, picking a date only changes the
                            // text and filters nothing.
                            if (ledgerList == null || ledgerAdapter == null || ledgerList.getAdapter() != ledgerAdapter) return;
                            // The filter string joins the FY id and both date texts with "#", in
                            // the form id#dd/MM/yyyy#dd/MM/yyyy.
                            String objectFilter = fyIds[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())].toString() + "#" + txtDateFrom.getText() + "#" + txtDateTo.getText();
                            ledgerAdapter.filterType = "LedgerView";
                            ledgerAdapter.getFilter().filter(objectFilter);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // Set Min & Max Dates
                try {
                    // From is bounded by the selected FY's start and end. If either bound fails to
                    // parse, both bounds stay at now.
                    minimumDateFrom = isoDateFormat.parse(fyStartDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]);
                    maximumDateFrom = isoDateFormat.parse(fyEndDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]);
                } catch (ParseException e) {e.printStackTrace();}

                // DatePicker takes its bounds in epoch milliseconds, hence getTime.
                dteFromDialog.getDatePicker().setMinDate(minimumDateFrom.getTime());
                dteFromDialog.getDatePicker().setMaxDate(maximumDateFrom.getTime());
                dteFromDialog.show();
            }
        });

        dteTo.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The To dialog opens on today's date, because it is built before the calendar is
                // moved below.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dteToDialog = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            String textDay = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                            // Same zero-based month correction and padding as the From picker.
                            String textMonth = String.valueOf(monthOfYear + 1).length() < 2 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);

                            txtDateTo.setText(textDay + "/" + textMonth + "/" + year);
                            if (ledgerList == null || ledgerAdapter == null || ledgerList.getAdapter() != ledgerAdapter) return;
                            // The filter is rebuilt from both fields, so a To change keeps the
                            // current From date.
                            String objectFilter = fyIds[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())].toString() + "#" + txtDateFrom.getText() + "#" + txtDateTo.getText();
                            ledgerAdapter.filterType = "LedgerView";
                            ledgerAdapter.getFilter().filter(objectFilter);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // Set Min & Max Dates
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date maximumDateTo = new Date();

                try {
                    // The same calendar is reused as the minimum, set to the From date, so To
                    // can't be set before From. The maximum is the FY end.
                    c.setTime(inputDateFormat.parse(txtDateFrom.getText().toString()));
                    maximumDateTo = isoDateFormat.parse(fyEndDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]);
                } catch (ParseException e) {e.printStackTrace();}

                dteToDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dteToDialog.getDatePicker().setMaxDate(maximumDateTo.getTime());
                dteToDialog.show();
            }
        });
    }

    /**
     * Resets the two date fields for the selected FY. From becomes the FY start, and To becomes
     * today unless today is on or after the FY end, in which case To becomes the FY end. A past
     * year thus spans its whole range, and the current year ends today.
     */
    protected void updateDateRange() {
        TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView spnList = (AutoCompleteTextView) findViewById(R.id.spnFY);

        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String textDay, textMonth;

        // Set From Date
        Calendar c = Calendar.getInstance();
        // If the start date doesn't parse, From falls back to today.
        try {c.setTime(isoDateFormat.parse(fyStartDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]));} catch (ParseException e) {e.printStackTrace();}
        textDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + c.get(Calendar.DAY_OF_MONTH) : String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        textMonth = String.valueOf(c.get(Calendar.MONTH) +1).length() < 2 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1);
        txtDateFrom.setText(textDay + "/" + textMonth + "/" + c.get(Calendar.YEAR));

        // Set To Date (today, capped at the end of the FY)
        c = Calendar.getInstance();
        // The test uses "not before", so a today equal to the FY end also takes the FY end's
        // value, which drops today's time of day.
        try {if (! c.getTime().before(isoDateFormat.parse(fyEndDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())])))
            {c.setTime(isoDateFormat.parse(fyEndDates[Arrays.asList(fyDescriptions).indexOf(spnList.getText().toString())]));}
        } catch (ParseException e) {e.printStackTrace();}
        textDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + c.get(Calendar.DAY_OF_MONTH) : String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        textMonth = String.valueOf(c.get(Calendar.MONTH) +1).length() < 2 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1);
        txtDateTo.setText(textDay + "/" + textMonth + "/" + c.get(Calendar.YEAR));
    }

    /**
     * Falls back to a generic greeting when there is no society data; otherwise it uses the
     * society's short name.
     */
    protected void showWelcome() {
        TextView tvWelcome = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null) {
            tvWelcome.setText("Welcome to Estate Hub");
        } else {
            try {tvWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {e.printStackTrace();}
        }
    }

    /*************************************************************************************
     * ASYNC API CALLS
     *************************************************************************************/
    public class LedgerTask extends AsyncTask {
        /**
         * Built with the task, so it is tied to this activity instance.
         */
        LoadingDialog loadingDialog = new LoadingDialog(LedgerView.this);

        // Server information to be filled in activity
        public URL url;
        public HashMap params;
        public JSONObject body;

        // Internal variables
        HttpRequester api;
        public String loadingMessage = "";
        public String method = "GET";
        public String action = "";
        public String fileName = "";

        protected JSONObject runRequest(Void... urls) {
            // The Download action saves the reply to fileName through fetchFile; every other
            // action parses the reply as a JSON object.
            if (action.equals("Download")) {
                return api.fetchFile(url.toString(), method, params, body, LedgerView.this, fileName);
            } else {
                return api.requestObject(url.toString(), method, params, body, LedgerView.this);
            }
        }

        /**
         * Runs on the UI thread. A Status of OK is routed by method and action. "NOT OK" together
         * with "Authentication Failed" closes the screen, and any other status shows its
         * StatusMessage in a dialog.
         */
        protected void onResult(JSONObject result) {
            try {
                loadingDialog.dismiss();

                if (result.getString("Status").equals("OK")) {
                    if (method.equals("GET") && action.equals("GetLedgerViewData")) {
                        // The server's first ledger replaces selectedLedger, so a later download
                        // reads its LedgerId and LedgerName from this copy.
                        MyApplication.selectedLedger = result.getJSONArray("Ledgers").getJSONObject(0);
                        showLedger(MyApplication.selectedLedger);
                    }

                    if (method.equals("POST") && action.equals("Download")) {
                        // Opens the file fetchFile just saved, found by the same name.
                        messages.openPdf(LedgerView.this, fileName);
                        loadingDialog.dismiss();
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(LedgerView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout tblMain = (TableLayout) findViewById(R.id.tblMain);
                    messages.showMessageDialog(result.getString("StatusMessage"), LedgerView.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                // Dismissed here too, so a reply missing Status doesn't leave the non-cancelable
                // dialog on screen.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Object[] objects) {
            // The cast works because callers pass an explicit Void array; a bare execute() would
            // hand over an Object array and fail the cast.
            return runRequest((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {onResult((JSONObject) object);}

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Non-cancelable, so the user waits for the reply before touching the screen again.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The requester is created just before the background step that uses it.
            api = new HttpRequester();
        }
    }

    /**
     * A GET-only version of LedgerTask for voucher lookups. On success it stores the whole reply
     * on MyApplication and opens the voucher screen.
     */
    public class VoucherTask extends AsyncTask {
        LoadingDialog loadingDialog = new LoadingDialog(LedgerView.this);

        // Server information to be filled in activity
        public URL url;
        public HashMap params;
        public JSONObject body;

        // Internal variables
        HttpRequester api;
        public String loadingMessage = "";
        public String method = "GET";
        public String tag = "";

        protected JSONObject runRequest(Void... urls) {
            return api.requestObject(url.toString(), method, params, body, LedgerView.this);
        }

        protected void onResult(JSONObject result) {
            try {
                loadingDialog.dismiss();

                if (result.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        // The full response is kept; openVoucher then picks its first voucher.
                        MyApplication.voucherResponse = result;
                        openVoucher(MyApplication.voucherResponse);
                    }

                    loadingDialog.dismiss();
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(LedgerView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    messages.showMessageDialog(result.getString("StatusMessage"), LedgerView.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Object[] objects) {return runRequest((Void[]) objects);}

        @Override
        protected void onPostExecute(Object object) {onResult((JSONObject) object);}

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

    /*********************************************************************************************************
     * FINANCIAL YEAR UTILS
     *********************************************************************************************************/
    protected void loadFinancialYears() {
        AutoCompleteTextView spnFY = (AutoCompleteTextView) findViewById(R.id.spnFY);

        // Get the list of FY objects from the society data
		try {
            // Each array is sized to the FinancialYears count, so all four share indices.
            fyDescriptions = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyStartDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyEndDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            // Load the FY descriptions and other values in an array
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                // Get the current FY object
                JSONObject fyObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyDescriptions[i] = fyObject.getString("FYShortDesc");
                // FYId arrives as a string and is stored as an Integer for the report request and
                // the filter string.
                fyIds[i] = Integer.parseInt(fyObject.getString("FYId"));
                fyStartDates[i] = fyObject.getString("DateFrom");
                fyEndDates[i] = fyObject.getString("DateTo");
            }
        } catch (JSONException e) {e.printStackTrace();}

        // Load the list in the Spinner
        if (fyDescriptions.length > 0) {
            // The assignment inside the call also keeps the adapter in spinnerAdapter.
            spnFY.setAdapter(spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner, fyDescriptions));

            // Add listener when the user selects a FY
            spnFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Selecting a year resets the date fields first, then fetches that year's full
                    // range, not whatever the pickers last showed.
                    updateDateRange();
                    fetchLedger(fyStartDates[position], fyEndDates[position]);
                }
            });

            // Select the current FY
            try {spnFY.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);} catch (JSONException e) {e.printStackTrace();}

            // Call spnFY callback manually
            spnFY.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyDescriptions).indexOf(spnFY.getText().toString()), 0);
        }
    }
}
