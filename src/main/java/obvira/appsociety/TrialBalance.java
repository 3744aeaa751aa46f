/*
 * Shows a society's trial balance for a chosen financial year and date range, with drill-down into
 * ledger groups and an option to e-mail it as a PDF. onCreate fills the year field from
 * MyApplication.societyData. Choosing a year, including the automatic choice of the current year
 * at start-up, copies its dates into the date fields and fetches at once. Both the fetch and the
 * PDF request run through ReportRequestTask, whose handler either stores and lists the result or
 * shows the server's message. The year arrays are looked up by the field's text, which must match
 * an FYShortDesc exactly.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialBalance extends BaseActivity {

    /**
     * Static, so one helper serves both the activity and its inner task for message dialogs.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();
    ArrayAdapter fyAdapter;
    long pendingId = 0;

    /**
     * Static and public, so it outlives this instance. onDestroy clears it only while it still
     * belongs to this instance's list.
     */
    public static JsonListAdapter listAdapter;
    ListView balanceList;
    /**
     * Four parallel arrays filled from FinancialYears: entry i of each describes the same year,
     * and the dates are kept in the server's yyyy-MM-dd form. They stay null when societyData is
     * null.
     */
    String[] fyDescriptions = null;
    String[] fyDateFrom = null;
    String[] fyDateTo = null;
    Integer[] fyIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trial_balance);

        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow goes to onSupportNavigateUp, which behaves like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Besides filling the year list, this selects the current year, which fills the dates and
        // starts the first trial balance fetch.
        loadFinancialYears();

        setupDatePickers();

        showWelcomeMessage();

        ImageView imgGo = (ImageView) findViewById(R.id.imgGo);
        imgGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches again with whatever dates are in the two fields, including a To date
                // changed through the picker.
                fetchTrialBalance();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Another TrialBalance instance may have replaced the static adapter. Comparing it with
        // this list's adapter keeps that other one intact.
        if (listAdapter != null && balanceList != null && balanceList.getAdapter() == listAdapter) {
            listAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trial_balance, menu);

        MenuItem pdf = menu.findItem(R.id.action_pdf);
        // Tints the PDF icon white on the toolbar.
        pdf.getIcon().setTint(Color.WHITE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The outer object names the recipient (EmailTo) and the requesting user. The nested
            // _TrialBalanceReportInput carries the society and the on-screen date range, converted
            // from dd/MM/yyyy to yyyy-MM-dd. A JSON or parse error is only logged, and no request
            // is sent.
            case R.id.action_pdf:
                try {
                    JSONObject pdfRequestData = new JSONObject();
                    pdfRequestData.put("SocietyId", MyApplication.societyId);
                    pdfRequestData.put("PDFInputType", "trialbalance");

                    pdfRequestData.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                    pdfRequestData.put("FileSuffix", "trialbalance");
                    pdfRequestData.put("UserId", MyApplication.userData.getString("UserId"));

                    TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
                    TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    JSONObject pdfReportInput = new JSONObject();
                    pdfReportInput.put("PDFInputType", "trialbalance");
                    pdfReportInput.put("SocietyId", MyApplication.societyId);
                    pdfReportInput.put("DateFrom", sdfServer.format(sdf.parse(txtDateFrom.getText().toString())));
                    pdfReportInput.put("DateTo", sdfServer.format(sdf.parse(txtDateTo.getText().toString())));

                    pdfRequestData.put("_TrialBalanceReportInput", pdfReportInput);

                    emailTrialBalancePdf(pdfRequestData);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
        }
        // No case returns early, so even after the PDF request the result comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    /**
     * Reads FinancialYears from the cached society. With no society data it returns before
     * touching the field, which leaves the arrays null and sets no listeners.
     */
    private void loadFinancialYears() {
        AutoCompleteTextView spnFY = (AutoCompleteTextView) findViewById(R.id.spnFY);

        if (MyApplication.societyData == null) {
            return;
        }

        try {
            // Arrays to hold the financial years for this society
            fyDescriptions = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject fyObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);

                fyDescriptions[i] = fyObject.getString("FYShortDesc");
                // FYId arrives as a string and is parsed, so fyIds holds Integers that are later
                // matched against Integer.parseInt of the current year's FYId.
                fyIds[i] = Integer.parseInt(fyObject.getString("FYId"));
                fyDateFrom[i] = fyObject.getString("DateFrom");
                fyDateTo[i] = fyObject.getString("DateTo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (fyDescriptions != null) {
            // Some amount of FY has been received from the server
            if (fyDescriptions.length > 0) {
                fyAdapter =
                    new ArrayAdapter<String>(TrialBalance.this, R.layout.spinner, fyDescriptions);
                spnFY.setAdapter(fyAdapter);

                // A click or focus opens the full list, so the field acts like a drop-down instead
                // of waiting for typed text.
                spnFY.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spnFY.showDropDown();
                    }
                });

                spnFY.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            spnFY.showDropDown();
                        } else {
                            spnFY.dismissDropDown();
                        }
                    }
                });

                spnFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The listener ignores position and id. fillDatesForFinancialYear finds
                        // the year by the field's text, so that text must be set before this runs.
                        fillDatesForFinancialYear();
                        showPlayHint();
                    }
                });

                // Select the current financial year and fire the item click listener for it

                try {
                    // Passing false keeps the suggestion list from filtering or opening when the
                    // text is set in code.
                    spnFY.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The listener is called by hand because setText does not fire item clicks.
                    // The position passed is the index of the current FYId in fyIds, but the
                    // listener uses the text set above instead. Null parent and view are harmless
                    // because neither is read.
                    spnFY.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId"))), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the on-screen range to the trialbalance endpoint, with the auth token in the query
     * string and an empty parameter map. The body carries the society, LedgerGroupId and LedgerId
     * of "0", and both dates converted from dd/MM/yyyy to yyyy-MM-dd. If either date cannot be
     * parsed, the error is logged and nothing is sent.
     */
    protected void fetchTrialBalance() {
        try {
            URL requestUrl = new URL("https://api.backend.example/api/trialbalance?_AuthToken=" + MyApplication.authToken);

            HashMap params = new HashMap();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

            JSONObject payload = new JSONObject();
            payload.put("SocietyId", String.valueOf(MyApplication.societyId));
            payload.put("LedgerGroupId", "0");
            payload.put("LedgerId", "0");
            payload.put("DateFrom", sdfServer.format(sdf.parse(txtDateFrom.getText().toString())));
            payload.put("DateTo", sdfServer.format(sdf.parse(txtDateTo.getText().toString())));

            // reportAction stays "", so handleResponse stores and lists the reply instead of
            // treating it as an e-mail result.
            TrialBalance.ReportRequestTask fetchTask = new TrialBalance.ReportRequestTask();
            fetchTask.requestUrl = requestUrl;
            fetchTask.params = params;
            fetchTask.httpMethod = "POST";
            fetchTask.payload = payload;
            fetchTask.progressMessage = "Getting Trial Balance...";
            fetchTask.execute();
        } catch (MalformedURLException | ParseException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request task shared by the fetch and the PDF request. Callers set requestUrl, params,
     * payload, httpMethod and progressMessage, plus reportAction for the PDF, before execute().
     * onPreExecute shows a non-cancelable loading dialog and creates the client. doInBackground
     * sends the request, and onPostExecute hands the reply to handleResponse on the UI thread.
     */
    public class ReportRequestTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester apiClient;
        public URL requestUrl;
        public HashMap params;
        public JSONObject payload;
        public String progressMessage = "";
        /**
         * GET by default; both callers in this class set POST, and handleResponse acts on an OK
         * reply only when the method is POST.
         */
        public String httpMethod = "GET";
        /**
         * "EmailReport" marks a PDF request; any other value means a trial balance fetch.
         */
        public String reportAction = "";

        LoadingDialog progressDialog = new LoadingDialog(TrialBalance.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            return fetchFromServer(params);
        }

        protected JSONObject fetchFromServer(Void... params) {
            // this.params is the HashMap field, not the varargs parameter of the same name.
            return apiClient.requestObject(requestUrl.toString(), httpMethod, this.params, payload, TrialBalance.this);
        }

        protected void onPostExecute(JSONObject jsonResult) {
            handleResponse(jsonResult);
        }

        protected void handleResponse(JSONObject jsonTrialBalanceList) {
            String statusMessage;

            try {
                // An OK reply to a POST is split by reportAction. An OK reply to any other method
                // only closes the dialog.
                if (jsonTrialBalanceList.getString("Status").equals("OK")) {
                    if (httpMethod.equals("POST")) {
                        // Result of a PDF e-mail request, show the server's message
                        if (reportAction.equals("EmailReport")) {
                            statusMessage = jsonTrialBalanceList.getString("StatusMessage");
                            dialogHelper.showMessageDialog(statusMessage, TrialBalance.this, "OK, got it!", null);
                        } else {
                            // this is a normal non-pdf action, remember trial balance list for future use
                            MyApplication.trialBalanceData = jsonTrialBalanceList;

                            showTrialBalance(jsonTrialBalanceList);
                        }
                    }
                } else {
                    // An authentication failure closes the screen with a toast. Any other non-OK
                    // status shows the server's StatusMessage in a dialog.
                    if (jsonTrialBalanceList.getString("Status").equals("NOT OK")
                            && jsonTrialBalanceList.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(TrialBalance.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        statusMessage = jsonTrialBalanceList.getString("StatusMessage");
                        dialogHelper.showMessageDialog(statusMessage, TrialBalance.this, "OK, got it!", null);
                    }
                }
                // Reached on each path that gets through the JSON reads, including after finish(),
                // which only requests the close. The catch below dismisses the dialog on JSON
                // errors.
                progressDialog.dismiss();
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();

            apiClient = new HttpRequester();
        }
    } // public class ReportRequestTask extends AsyncTask<Void, Void, JSONObject>

    /**
     * Sends the prepared PDF request through ReportRequestTask. Setting reportAction to
     * "EmailReport" makes the reply show the server's status message instead of replacing the
     * list.
     */
    protected void emailTrialBalancePdf(JSONObject payload) {
        try {
            URL requestUrl = new URL("https://api.backend.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken);

            HashMap params = new HashMap();

            TrialBalance.ReportRequestTask fetchTask = new TrialBalance.ReportRequestTask();
            fetchTask.requestUrl = requestUrl;
            fetchTask.params = params;
            fetchTask.httpMethod = "POST";
            fetchTask.reportAction = "EmailReport";
            fetchTask.payload = payload;
            fetchTask.progressMessage = "Sending Email...";
            fetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists only the level "1" rows of TrialBalance.TrialBalanceDetails; if TrialBalance or its
     * details are missing or null, the list is empty. The new adapter replaces the static
     * listAdapter, uses the activity_trial_balance_item layout and is keyed by LedgerGroupId.
     * Example: rows with Level "1", "2", "1" show the first and third.
     */
    protected void showTrialBalance(JSONObject settingsObject) {
        balanceList = (ListView) findViewById(R.id.lvtrialbalance);
        TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView spnFY = (AutoCompleteTextView) findViewById(R.id.spnFY);

        JSONArray listData = new JSONArray();

        JSONArray ledgerGroupArray = new JSONArray();

        try {
            if (!settingsObject.isNull("TrialBalance")) {
                if (!settingsObject.getJSONObject("TrialBalance").isNull("TrialBalanceDetails")) {
                    ledgerGroupArray = settingsObject.getJSONObject("TrialBalance").getJSONArray("TrialBalanceDetails");
                    // select ledger groups at level one only
                    for(int i = 0; i < ledgerGroupArray.length(); i++){
                        JSONObject ledgerObject = ledgerGroupArray.getJSONObject(i);

                        // Level is compared as a string, so only an exact "1" is kept.
                        if(ledgerObject.getString("Level").equals("1")) {
                            listData.put(ledgerObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listAdapter = new JsonListAdapter(TrialBalance.this, listData);
        listAdapter.layoutName = "activity_trial_balance_item";
        listAdapter.listType = "TrialBalance";
        listAdapter.headerView = findViewById(android.R.id.content).getRootView();
        listAdapter.idKey = "LedgerGroupId";
        balanceList.setAdapter(listAdapter);

        balanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens TrialBalanceLedgerGroup for the tapped group, with the range converted to
                // yyyy-MM-dd and the year's description. After a JSON or parse error the activity
                // still starts, carrying only the extras added before the error.
                JSONObject clickedItem = (JSONObject) balanceList.getAdapter().getItem (position);
                Intent ledgerGroupBreakupIntent = new Intent(TrialBalance.this,TrialBalanceLedgerGroup.class);

                try {
                    ledgerGroupBreakupIntent.putExtra("LedgerGroupId",clickedItem.getString("LedgerGroupId"));

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    ledgerGroupBreakupIntent.putExtra("DateFrom", sdfServer.format(sdf.parse(txtDateFrom.getText().toString())));
                    ledgerGroupBreakupIntent.putExtra("DateTo", sdfServer.format(sdf.parse(txtDateTo.getText().toString())));
                    ledgerGroupBreakupIntent.putExtra("LedgerGroupDesc", clickedItem.getString("LedgerGroupDesc"));
                    // When the field's text is in the list, this lookup returns that same text.
                    ledgerGroupBreakupIntent.putExtra("FY", fyDescriptions[Arrays.asList(fyDescriptions).indexOf(spnFY.getText().toString())]);
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                startActivity(ledgerGroupBreakupIntent);
            }
        });
    }

    protected void showPlayHint() {
        Toast.makeText(TrialBalance.this, "Hit the Play button to get Trial Balance matching the specified criteria." , Toast.LENGTH_LONG).show();
    }

    /**
     * Only the To field gets a picker; the From date comes from the chosen year. The picker is
     * bounded below by the From date and above by the year's end date. Display values use
     * dd/MM/yyyy, while sdf holds the server format yyyy-MM-dd used to parse fyDateTo.
     */
    protected void setupDatePickers() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        final AutoCompleteTextView spnFY = (AutoCompleteTextView) findViewById(R.id.spnFY);

        // Handle Click Event for the To Date
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();

                // The picker opens on today's date, because c is read here before it is moved to
                // the From date below.
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                String strDay;
                                String strMonth;

                                // Pads to two digits: day 7 becomes "07". monthOfYear is 0-based,
                                // so 2 becomes "03".
                                if(String.valueOf(dayOfMonth).length() < 2) {
                                    strDay = "0" + dayOfMonth;
                                } else {
                                    strDay = String.valueOf(dayOfMonth);
                                }

                                if(String.valueOf(monthOfYear + 1).length() < 2) {
                                    strMonth = "0" + (monthOfYear + 1);
                                } else {
                                    strMonth = String.valueOf(monthOfYear + 1);
                                }

                                txtDateTo.setText(strDay + "/" + strMonth + "/" + year);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));

                SimpleDateFormat sdfDisplay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date maxDate = new Date();

                try {
                    c.setTime(sdfDisplay.parse(txtDateFrom.getText().toString()));
                    // A parse failure skips the rest of this block, and any bound not yet set
                    // keeps today's date.
                    maxDate = sdf.parse(fyDateTo[Arrays.asList(fyDescriptions).indexOf(spnFY.getText().toString())]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Prevent user from selecting any date earlier than the From date
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                // Prevent user from selecting any date later than FY end date
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Finds the year shown in the field, then writes its fyDateFrom and fyDateTo into the two date
     * fields, converted from yyyy-MM-dd to dd/MM/yyyy, and fetches for that range at once. If a
     * parse fails, the matching Calendar keeps today's date.
     */
    protected void fillDatesForFinancialYear() {
        final TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView spnFY = (AutoCompleteTextView) findViewById(R.id.spnFY);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = Calendar.getInstance();

        // use the server format date and show user display format
        try {
            cal.setTime(sdf.parse(fyDateFrom[Arrays.asList(fyDescriptions).indexOf(spnFY.getText().toString())]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same padding as the picker. Calendar.DATE and DAY_OF_MONTH are the same field, and MONTH
        // is 0-based, hence the +1.
        txtDateFrom.setText((String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" +
                cal.get(Calendar.DATE) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + "/" +
                (String.valueOf(cal.get(Calendar.MONTH) + 1).length() < 2 ? "0" +
                        (cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1)) +
                "/" + cal.get(Calendar.YEAR));

        Calendar calT = Calendar.getInstance();

        // use the server format date and show user display format
        try {
            calT.setTime(sdf.parse(fyDateTo[Arrays.asList(fyDescriptions).indexOf(spnFY.getText().toString())]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        txtDateTo.setText((String.valueOf(calT.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" +
                calT.get(Calendar.DATE) : String.valueOf(calT.get(Calendar.DAY_OF_MONTH))) + "/" +
                (String.valueOf(calT.get(Calendar.MONTH) + 1).length() < 2 ? "0" +
                        (calT.get(Calendar.MONTH) + 1) : String.valueOf(calT.get(Calendar.MONTH) + 1)) +
                "/" + calT.get(Calendar.YEAR));

        // Choosing a year therefore fetches straight away; the Go button fetches again after the
        // To date is changed.
        fetchTrialBalance();
    }

    /**
     * Uses a generic greeting when there is no society data. A JSONException leaves the text as
     * the layout set it.
     */
    protected void showWelcomeMessage() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

        if(MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
} // public class TrialBalance extends BaseActivity
