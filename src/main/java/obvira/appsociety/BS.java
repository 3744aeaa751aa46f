/*
 * Shows a society's balance sheet for a chosen financial year and date range, and can ask the
 * server to email a PDF of it. On creation it loads the financial years from the shared society
 * data into a drop-down and selects the current year. That selection fills both date fields and
 * fetches the report at once; the play image fetches again with whatever dates the user has since
 * changed. Both requests go through ApiRequestTask, which shows a loading dialog, calls the HTTP
 * client off the main thread and routes the reply by requestType. showBalanceSheet groups the rows
 * into Liabilities and Assets for BalanceSheetAdapter and stores the excess or deficit that the
 * PDF request later sends.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BS extends AppCompatActivity {
    ArrayAdapter finYearAdapter;
    /**
     * Shared by every BS instance; it supplies the message dialogs and the dp-to-pixel conversion
     * used by the adapter.
     */
    static SocietyActivity utils = new SocietyActivity();
    String selectedFYShortDesc;
    long selectedFYId = 0L;
    Integer[] financialYearIds = null;
    ExpandableListView expandableList;
    public static ExpandableListAdapter activeAdapter;
    // Set from the report in showBalanceSheet
    Double deficitSnapshot = 0.0;
    Double excessSnapshot = deficitSnapshot;
    Double deficit = deficitSnapshot;
    Double excess = deficitSnapshot;
    /**
     * Parallel arrays filled by populateFinancialYears; index i in each describes the same
     * financial year as entry i of the drop-down, and lookups go through the index of the
     * drop-down text in fyShortDescs.
     */
    String[] fyShortDescs = null, fyDateFroms = null, fyDateTos = null;
    Boolean[] fyIsCurrent = null;

    /**
     * Requires MyApplication.societyData to hold _Society.FinancialYears; if a JSONException is
     * thrown part-way, the arrays stay allocated but only the rows read so far are filled.
     */
    private void populateFinancialYears() {
        final AutoCompleteTextView finYearSpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        int fyIndexToSelect = 0;
        try {
            // All five arrays are sized from the same FinancialYears length so that they stay
            // index-aligned.
            fyShortDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            financialYearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFroms = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTos = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIsCurrent = new Boolean[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIndexToSelect = 0;

            for (int i=0; i<=MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length() - 1; i++) {
                JSONObject row = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyShortDescs[i] = row.getString("FYShortDesc");
                financialYearIds[i] = Integer.parseInt(row.getString("FYId"));
                fyDateFroms[i] = row.getString("DateFrom");
                fyDateTos[i] = row.getString("DateTo");

                // IsCurrent is compared as the text "true"; if several rows are marked current the
                // last one wins, and if none is, the first year (index 0) is selected.
                if (row.getString("IsCurrent").equals("true")) {
                    fyIndexToSelect = i;
                    fyIsCurrent[i] = true;
                } else {
                    fyIsCurrent[i] = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no years loaded the drop-down gets no adapter or listeners, and no report is
        // fetched automatically.
        if (fyShortDescs != null && fyShortDescs.length > 0) {
            finYearAdapter = new ArrayAdapter<String>(this, R.layout.spinner, fyShortDescs);
            finYearSpinner.setAdapter(finYearAdapter);

            // An AutoCompleteTextView normally opens its list only while the user types, so click
            // and focus are hooked to make it act like a spinner.
            finYearSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finYearSpinner.showDropDown();
                }
            });

            finYearSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        finYearSpinner.showDropDown();
                    } else {
                        finYearSpinner.dismissDropDown();
                    }
                }
            });

            // Picking a year resets both dates from that year and fetches its report straight
            // away; the toast then tells the user that the play button refetches after the dates
            // are edited.
            finYearSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onFinancialYearSelected();
                    showPlAccountHint();
                }

            });

            // Passing false sets the text without running the filter, so the list is not narrowed
            // to the chosen entry.
            finYearSpinner.setText(fyShortDescs[fyIndexToSelect], false);
            // Calls the listener by hand so that the initial selection takes the same path as a
            // user pick: the dates are filled, the report is fetched and the hint is shown. The
            // null views and id are unused by that listener.
            finYearSpinner.getOnItemClickListener().onItemClick(null, null, fyIndexToSelect, 0);
        }
    }


    /**
     * Reads both date fields in dd/MM/yyyy form and converts them for the server, for example
     * "05/04/2023" becomes "2023-04-05". If either field does not parse, the ParseException is
     * caught and no request is sent.
     */
    protected void fetchBalanceSheet() {
        try {
            String uriString = "https://api.ledgerhub.example/api/bs?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(uriString);
            JSONObject requestBody = null;
            String httpMethod = "";
            HashMap headers = new HashMap();

            SimpleDateFormat inDateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

            requestBody = new JSONObject();
            requestBody.put("SocietyId", String.valueOf(MyApplication.societyId));
            // Zero for ledger type, group and ledger asks for the report without narrowing it to
            // one of them.
            requestBody.put("LedgerTypeId", "0");
            requestBody.put("LedgerGroupId", "0");
            requestBody.put("LedgerId", "0");
            requestBody.put("DateFrom", outDateFormat.format(inDateformat.parse(txtDateFrom.getText().toString())));
            requestBody.put("DateTo", outDateFormat.format(inDateformat.parse(txtDateTo.getText().toString())));
            httpMethod = "POST";

            // requestType is left empty, so onPostExecute hands a successful reply to
            // showBalanceSheet instead of the email dialog.
            ApiRequestTask apiRequestTask = new ApiRequestTask();
            apiRequestTask.url = url;
            apiRequestTask.headers = headers;
            apiRequestTask.httpMethod = httpMethod;
            apiRequestTask.requestBody = requestBody;
            apiRequestTask.progressMessage = "Getting Balance Sheet...";
            apiRequestTask.execute();
        } catch (MalformedURLException | JSONException | ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * The caller builds the whole body; only the endpoint, the method and the EmailReport request
     * type are set here.
     */
    protected void emailReport(JSONObject requestBody) {
        try {
            String uriString = "https://api.ledgerhub.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(uriString);
            String httpMethod = "POST";
            HashMap headers = new HashMap();

            ApiRequestTask apiRequestTask = new ApiRequestTask();
            apiRequestTask.url = url;
            apiRequestTask.headers = headers;
            apiRequestTask.httpMethod = httpMethod;
            apiRequestTask.requestType = "EmailReport";
            apiRequestTask.requestBody = requestBody;
            apiRequestTask.progressMessage = "Sending Email...";
            apiRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads BalanceSheet.BSReport and builds a two-group array in the shape BalanceSheetAdapter
     * expects: each group has a LedgerType title and a Detail array of rows. Rows whose LedgerType
     * is neither ASSETS nor LIABILITIES are dropped. A JSONException part-way leaves the previous
     * adapter and totals in place.
     */
    protected void showBalanceSheet(JSONObject jsonResponse) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject assets = new JSONObject();
            assets.put("LedgerType", "Assets");
            JSONArray assetsArray = new JSONArray();
            JSONObject liab = new JSONObject();
            liab.put("LedgerType", "Liabilities");
            JSONArray liabArray = new JSONArray();
            double totalAssets = 0d, totalLiabilities = 0d;

            for (int i = 0; i <= jsonResponse.getJSONObject("BalanceSheet").getJSONArray("BSReport").length() - 1; i++) {
                JSONObject rec = jsonResponse.getJSONObject("BalanceSheet").getJSONArray("BSReport").getJSONObject(i);
                // Group heading rows (LedgerId "0") repeat their ledgers' sum, so only ledger rows add up.
                if (!rec.getString("LedgerId").equals("0") && rec.getString("LedgerType").equals("ASSETS"))
                    totalAssets += Double.parseDouble(rec.getString("CurrentBalance"));
                if (!rec.getString("LedgerId").equals("0") && rec.getString("LedgerType").equals("LIABILITIES"))
                    totalLiabilities += Double.parseDouble(rec.getString("CurrentBalance"));
                // Heading rows are still added to the group so that the list can show them as bold
                // group lines above their ledgers.
                if (rec.getString("LedgerType").equals("ASSETS")) {
                    assetsArray.put(rec);
                }

                if (rec.getString("LedgerType").equals("LIABILITIES")) {
                    liabArray.put(rec);
                }
            }

            // Only one of the two can be positive. For example, assets 1200 and liabilities 1000
            // give excess 200 and deficit 0; equal totals give 0 for both.
            excess = Math.max(totalAssets - totalLiabilities, 0d);
            deficit = Math.max(totalLiabilities - totalAssets, 0d);
            deficitSnapshot = deficit;
            excessSnapshot = excess;
            // Liabilities are put first, so group 0 is Liabilities and group 1 is Assets on
            // screen.
            liab.put("Detail", liabArray);
            jsonArray.put(liab);
            assets.put("Detail", assetsArray);
            jsonArray.put(assets);
            expandableList = findViewById(R.id.expContainer);
            // Replaces the static activeAdapter with one built on the new report.
            activeAdapter = new BalanceSheetAdapter(this, jsonArray);
            expandableList.setAdapter(activeAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected void showPlAccountHint() {
        Toast.makeText(this,"Hit the Play button to get Balance Sheet matching the specified criteria.", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the To date gets a picker; the From date is set by the financial year selection. The
     * listener reads the arrays when it is clicked, so they must be filled by then.
     */
    protected void setupDatePickers() {
        SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView finYearSpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);

        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built while this calendar still holds today's date, so it opens on
                // today; setTime afterwards only moves the minimum date.
                final Calendar calendarMin = Calendar.getInstance();
                SimpleDateFormat inDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                DatePickerDialog dateDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        // monthOfYear is zero-based; for example day 5 and monthOfYear 0 in 2024
                        // give "05/01/2024", the form fetchBalanceSheet parses.
                        String day = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        String month = String.valueOf(monthOfYear + 1).length() < 2 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);
                        txtDateTo.setText(day + "/" + month + "/" + year);
                    }
                }, calendarMin.get(Calendar.YEAR), calendarMin.get(Calendar.MONTH), calendarMin.get(Calendar.DAY_OF_MONTH));

                // If parsing fails below, this stays at the current time and becomes the maximum
                // date.
                Date laidyDate = new Date();

                try {
                    calendarMin.setTime(inDateFormat.parse(txtDateFrom.getText().toString()));
                    // The upper limit is the DateTo of the year whose name is shown in the
                    // drop-down, so the To date cannot pass the end of that year.
                    laidyDate = outDateFormat.parse(fyDateTos[Arrays.asList(fyShortDescs).indexOf(finYearSpinner.getText().toString())]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The picker allows only dates from the current From date up to the end of the
                // selected year.
                dateDialog.getDatePicker().setMinDate(calendarMin.getTimeInMillis());
                dateDialog.getDatePicker().setMaxDate(laidyDate.getTime());

                dateDialog.show();
            }
        });
    }

    /**
     * Requires the drop-down text to match one of the loaded year names, because that index picks
     * the year's dates and flags. It sets From to the year's DateFrom, sets To to its DateTo (or
     * today for the current year), records the short name for the PDF request and fetches the
     * report.
     */
    protected void onFinancialYearSelected() {
        TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView finYearSpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar selectedDate = Calendar.getInstance();

        try {
            selectedDate.setTime(outDateFormat.parse(fyDateFroms[Arrays.asList(fyShortDescs).indexOf(finYearSpinner.getText().toString())]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero-pads to dd/MM/yyyy; for example 1 April 2023 becomes "01/04/2023".
        String selectedDay = String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + selectedDate.get(Calendar.DAY_OF_MONTH) : String.valueOf(selectedDate.get(Calendar.DAY_OF_MONTH));
        String selectedMonth = String.valueOf(selectedDate.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (selectedDate.get(Calendar.MONTH) + 1) : String.valueOf(selectedDate.get(Calendar.MONTH) + 1);
        txtDateFrom.setText(selectedDay + "/" + selectedMonth + "/" + selectedDate.get(Calendar.YEAR));

        // Starts as today so that the current year keeps today as its end date when the parse
        // below is skipped.
        Calendar selectedToDate = Calendar.getInstance();

        // For the current financial year the end date stays today's date
        if (!fyIsCurrent[Arrays.asList(fyShortDescs).indexOf(finYearSpinner.getText().toString())]) {
            try {
                selectedToDate.setTime(outDateFormat.parse(fyDateTos[Arrays.asList(fyShortDescs).indexOf(finYearSpinner.getText().toString())]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String selectedToDay = String.valueOf(selectedToDate.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + selectedToDate.get(Calendar.DAY_OF_MONTH) : String.valueOf(selectedToDate.get(Calendar.DAY_OF_MONTH));
        String selectedToMonth = String.valueOf(selectedToDate.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (selectedToDate.get(Calendar.MONTH) + 1) : String.valueOf(selectedToDate.get(Calendar.MONTH) + 1);
        txtDateTo.setText(selectedToDay + "/" + selectedToMonth + "/" + selectedToDate.get(Calendar.YEAR));
        // Stored for the PDF request, which sends it as FYShortDesc.
        selectedFYShortDesc = fyShortDescs[Arrays.asList(fyShortDescs).indexOf(finYearSpinner.getText().toString())];

        fetchBalanceSheet();
    }

    /**
     * Falls back to a generic greeting when no society data is loaded; a JSONException leaves the
     * text unchanged.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Ledger Hub");
        } else {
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
        setContentView(R.layout.activity_bs);
        new CrashReporter(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Selecting the initial year inside populateFinancialYears already starts the first report
        // request, before the picker and welcome text are set up.
        populateFinancialYears();
        setupDatePickers();
        showWelcome();

        // Fetches again with the dates currently shown, for example after the To date has been
        // changed in the picker.
        ImageView btnFetch = (ImageView) findViewById(R.id.imgGo);
        btnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBalanceSheet();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the PDF action icon white so that it shows on the toolbar.
        getMenuInflater().inflate(R.menu.menu_placcount, menu);
        MenuItem pdf = menu.findItem(R.id.action_pdf);
        pdf.getIcon().setTint(Color.WHITE);
        return true;
    }

    /**
     * The PDF action emails the report to the logged-in user. It sends the same dates as the
     * on-screen report, converted to yyyy-MM-dd, inside _BalanceSheetReportInput.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_pdf) {
            JSONObject requestBody = new JSONObject();
            try {
                SimpleDateFormat inDateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat outDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                JSONObject reportInput = null;

                TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
                TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

                requestBody.put("SocietyId", MyApplication.societyId);
                requestBody.put("PDFInputType", "balancesheet");
                requestBody.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                requestBody.put("FileSuffix", "balancesheet");
                requestBody.put("UserId", MyApplication.userData.getString("UserId"));
                reportInput = new JSONObject();
                reportInput.put("PDFInputType", "balancesheet");
                reportInput.put("SocietyId", MyApplication.societyId);
                reportInput.put("DateFrom", outDateFormat.format(inDateformat.parse(txtDateFrom.getText().toString())));
                reportInput.put("DateTo", outDateFormat.format(inDateformat.parse(txtDateTo.getText().toString())));
                reportInput.put("FYShortDesc", selectedFYShortDesc);

                // The two snapshots are equal only when both are 0, that is when assets equal
                // liabilities or no report has loaded yet. In those cases Deficit and Excess are
                // left out; otherwise both are sent, with one of them 0.
                if (!deficitSnapshot.equals(excessSnapshot)) {
                    reportInput.put("Deficit", deficit);
                    reportInput.put("Excess", excess);
                }
                requestBody.put("_BalanceSheetReportInput", reportInput);
                emailReport(requestBody);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        // Every menu selection, including the PDF action, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the toolbar up arrow act like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * One-shot request: the caller sets url, httpMethod, headers, requestBody, progressMessage
     * and, for emails, requestType before execute(). onPreExecute and onPostExecute run on the
     * main thread and doInBackground runs off it.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public String httpMethod = "GET";
        public HashMap headers;
        public JSONObject requestBody;
        public String progressMessage = "";
        public String requestType = "";
        /**
         * Created with the task, so each request gets its own dialog on this activity.
         */
        LoadingDialog loadingDialog = new LoadingDialog(BS.this);
        HttpRequester apiClient;

        /**
         * Runs on a background thread and returns the parsed reply from HttpRequester, built in
         * onPreExecute, for onPostExecute to handle.
         */
        @Override
        protected JSONObject doInBackground(Void... v) {
            JSONObject jsonResponse = null;
            jsonResponse = apiClient.requestObject(url.toString(), httpMethod, headers, requestBody, BS.this);
            return jsonResponse;
        }

        /**
         * A reply with Status OK is routed by method and type: POST with EmailReport shows the
         * server message, any other POST shows the report, and a reply to any other method only
         * closes the dialog. An authentication failure closes the activity; any other non-OK
         * status shows its message.
         */
        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            try {
                loadingDialog.dismiss();
                if (jsonResponse.getString("Status").equals("OK")) {
                    if (this.httpMethod.equals("POST")) {
                        if (requestType.equals("EmailReport")) {
                            utils.showMessageDialog(jsonResponse.getString("StatusMessage"), BS.this, "OK, got it!", null);
                        } else {
                            showBalanceSheet(jsonResponse); // set as adapter for listview
                        }
                    }
                    loadingDialog.dismiss();
                } else {
                    // Only this exact status and message pair closes the activity; the user is
                    // told to restart the app.
                    if (jsonResponse.getString("Status").equals("NOT OK") && jsonResponse.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(BS.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        utils.showMessageDialog(jsonResponse.getString("StatusMessage"), BS.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        /**
         * The dialog cannot be cancelled, so the user waits for the reply before acting again. The
         * HTTP client is created here, before doInBackground needs it.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }


    /**
     * Shows the groups built by showBalanceSheet: group titles come from LedgerType and children
     * are the report rows in each group's Detail array. Positions double as IDs because the data
     * does not change while the adapter is in use.
     */
    public class BalanceSheetAdapter extends BaseExpandableListAdapter {

        private final android.content.Context context;

        /**
         * Each element holds a LedgerType title and a Detail array of report rows.
         */
        private final JSONArray groups;

        public BalanceSheetAdapter(android.content.Context context, JSONArray groups) {
            this.groups = groups;
            this.context = context;
        }

        /**
         * Returns null if the position or the Detail array is missing, and callers cast the result
         * to JSONObject.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JSONObject rec = null;
            try {
                rec = groups.getJSONObject(groupPosition).getJSONArray("Detail").getJSONObject(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rec;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Rows are recycled through convertView, so every style and layout setting is applied on
         * each call; otherwise a reused heading row would stay bold for a ledger.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            JSONObject rec = (JSONObject) getChild(groupPosition, childPosition);
            final View rowView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.activity_bs_item, null);
            } else {
                rowView = convertView;
            }

            TextView txtLastBal = (TextView) rowView.findViewById(R.id.txtLastBal);
            TextView txtItemDesc = (TextView) rowView.findViewById(R.id.txtItemName);
            TextView txtCurrBal = (TextView) rowView.findViewById(R.id.txtCurrBal);

            // Balances go through Double before formatting with 2 decimals, so text such as "1500"
            // is first normalised to "1500.0".
            try {
                txtLastBal.setText(SocietyActivity.formatNumber(String.valueOf(Double.parseDouble(rec.getString("PreviousBalance"))), 2));
                txtCurrBal.setText(SocietyActivity.formatNumber(String.valueOf(Double.parseDouble(rec.getString("CurrentBalance"))), 2));
                TableRow.LayoutParams params = new TableRow.LayoutParams(utils.dpToPx(50, context), TableRow.LayoutParams.WRAP_CONTENT, 1.0f);

                // LedgerId "0" marks a group heading row: it shows the group description in bold
                // with no indent. Ledger rows show their name indented by 20dp.
                if (rec.getString("LedgerId").equals("0")) {
                    txtItemDesc.setTypeface(Typeface.create(txtItemDesc.getTypeface(), Typeface.BOLD));
                    txtItemDesc.setText(rec.getString("LedgerGroupDesc"));
                } else {    // It's an indented ledger Id
                    txtItemDesc.setTypeface(Typeface.create(txtItemDesc.getTypeface(), Typeface.NORMAL));
                    params.setMarginStart(utils.dpToPx(20, context));
                    txtItemDesc.setText(rec.getString("LedgerName"));
                }
                txtItemDesc.setLayoutParams(params);
                txtItemDesc.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowView;
        }

        /**
         * Returns 0 if the group or its Detail array cannot be read, so the group shows no
         * children instead of failing.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int cnt = 0;
            try {
                cnt = groups.getJSONObject(groupPosition).getJSONArray("Detail").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cnt;
        }

        @Override
        public Object getGroup(int groupPosition) {
            Object group = null;
            try {
                group = groups.getJSONObject(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return group;
        }

        @Override
        public int getGroupCount() {
            return groups.length();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final View rowView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses the contacts group layout for the Liabilities and Assets headings.
                rowView = inflater.inflate(R.layout.activity_contacts_group, null);
            } else {
                rowView = convertView;
            }

            TextView txtGroup = (TextView) rowView.findViewById(R.id.txtContactsGroup);
            try {
                txtGroup.setText(groups.getJSONObject(groupPosition).getString("LedgerType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowView;
        }

        /**
         * True is consistent only while the groups array stays the same; a new report gets a new
         * adapter in showBalanceSheet.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
