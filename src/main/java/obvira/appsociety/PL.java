/*
 * Shows an income and expenditure report for the logged-in society over a chosen date range, and
 * can ask the server to email it as a PDF. On creation the financial years from
 * `MyApplication.societyData` are loaded into four parallel arrays and a dropdown. The current
 * year is then selected in code, which fills the From/To fields and calls `fetchReport`. `ApiTask`
 * posts the request off the UI thread, and `handleResult` hands the reply to `showReport`, which
 * totals and groups the rows for `ReportAdapter`. The PDF menu action reuses the dates,
 * `selectedFy` and the totals left behind by the last `showReport`.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.annotation.SuppressLint;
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

import app.common.SocietyActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;

import base.BaseActivity;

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

public class PL extends BaseActivity {
    long selectedFyId = 0;
    /**
     * Integer ids of the financial years, index-aligned with `fyShortDescs`, `fyDateFrom` and
     * `fyDateTo`, so one index describes one year across all four arrays.
     */
    Integer[] fyIds = null;
    /**
     * Static, so it outlives a single activity instance; `showReport` sets it and `onDestroy`
     * clears it only when it still belongs to that instance.
     */
    public static ExpandableListAdapter reportAdapter;
    /**
     * One helper shared by every instance, used for message dialogs and dp-to-pixel conversion.
     */
    static SocietyActivity activityHelper = new SocietyActivity();
    ExpandableListView reportList;
    // all four start as the same boxed zero
    Double totalIncome = 0d, totalExpense = totalIncome, deficit = totalIncome, excess = totalIncome;
    /**
     * Description of the year last chosen through `onFinancialYearSelected`; it is sent as
     * `FYShortDesc` in the PDF request.
     */
    String selectedFy;
    ArrayAdapter fyAdapter;
    String[] fyShortDescs = null;
    String[] fyDateFrom = null;
    String[] fyDateTo = null;

    /**
     * Fills the year arrays and wires the year field so that picking a year resets the dates and
     * reloads the report, then selects the current year.
     */
    private void loadFinancialYears() {

        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        try {
            // If `_Society` or `FinancialYears` is missing, the exception fires here,
            // `fyShortDescs` stays null and the dropdown setup below is skipped.
            fyShortDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject fyObj = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyShortDescs[i] = fyObj.getString("FYShortDesc");
                // `FYId` arrives as a string and is parsed so it can be looked up among the
                // Integer `fyIds` when the current year is selected below.
                fyIds[i] = Integer.parseInt(fyObj.getString("FYId"));
                fyDateFrom[i] = fyObj.getString("DateFrom");
                fyDateTo[i] = fyObj.getString("DateTo");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (fyShortDescs != null && fyShortDescs.length > 0) {
            fyAdapter = new ArrayAdapter(this, R.layout.spinner, fyShortDescs);
            spnFY.setAdapter(fyAdapter);

            // A click or focus opens the full list, so the text field acts as a selector rather
            // than a free-text search.
            spnFY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnFY.showDropDown();
                }
            });

            spnFY.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus)
                        spnFY.showDropDown();
                    else spnFY.dismissDropDown();
                }
            });

            // The position argument is ignored; `onFinancialYearSelected` works out the year by
            // matching the field's text against `fyShortDescs`.
            spnFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                    onFinancialYearSelected();
                    showFilterHint();
                }
            });
            try {
                // `false` stops the text change from filtering or showing the list. This must run
                // before the call below, because that call reads the year from this text.
                spnFY.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Runs the item-click listener by hand, so the screen opens with the current
                // year's dates and report already requested. The computed position is passed but
                // not used.
                spnFY.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId"))), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads both date fields, converts them from dd/MM/yyyy to yyyy-MM-dd, and posts them with the
     * society id; for example "05/03/Y" is sent as "Y-03-05".
     */
    protected void fetchReport() {
        try {

            // The auth token goes in the query string; `params` stays empty and every filter value
            // travels in the JSON body.
            URL url = new URL("https://api.housingportal.example/api/pl?_AuthToken=" + MyApplication.authToken);
            HashMap params = new HashMap();

            SimpleDateFormat sdfUI = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdfAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


            TextView txtDateFrom = findViewById(R.id.txtDateFrom);
            TextView txtDateTo = findViewById(R.id.txtDateTo);

            JSONObject body = new JSONObject();
            body.put("SocietyId", String.valueOf(MyApplication.societyId));
            // The three ledger filters are sent as the string "0", and the society id is sent as a
            // string too.
            body.put("LedgerTypeId", "0");
            body.put("LedgerGroupId", "0");
            body.put("LedgerId", "0");

            // An empty or badly formatted date makes `parse` throw `ParseException`, which skips
            // the request entirely and shows nothing to the user.
            body.put("DateFrom", sdfAPI.format(
                    sdfUI.parse(txtDateFrom.getText().toString()))
            );
            body.put("DateTo", sdfAPI.format(
                    sdfUI.parse(txtDateTo.getText().toString()))
            );

            // No `action` is set, so a successful reply is routed to `showReport` by
            // `handleResult`.
            ApiTask task = new ApiTask();
            task.url = url;
            task.params = params;
            task.httpMethod = "POST";
            task.body = body;
            task.loadingMessage = "Getting Income/Expenditure...";
            task.execute(new Void[0]);

        } catch (MalformedURLException | JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a prepared PDF request; the `EmailReport` action makes `handleResult` show the
     * server's message instead of redrawing the report.
     */
    protected void emailReport(JSONObject pdfRequest) {
        try {

            URL url = new URL("https://api.housingportal.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken);
            HashMap params = new HashMap();

            ApiTask task = new ApiTask();
            task.url = url;
            task.params = params;
            task.httpMethod = "POST";
            task.action = "EmailReport";
            task.body = pdfRequest;
            task.loadingMessage = "Sending Email...";
            task.execute(new Void[0]);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the reply rows into an Income group followed by an Expense group, sums the ledger
     * balances, and derives `excess` and `deficit` for the PDF request.
     */
    protected void showReport(JSONObject report) {
        try {
            JSONArray groupedReport = new JSONArray();
            JSONObject expenseGroup = new JSONObject();
            expenseGroup.put("LedgerType", "Expense");
            JSONArray expenseDetail = new JSONArray();

            JSONObject incomeGroup = new JSONObject();
            incomeGroup.put("LedgerType", "Income");
            JSONArray incomeDetail = new JSONArray();

            // The totals are reset here so that repeated fetches do not accumulate on top of the
            // previous report.
            totalIncome = 0d;
            totalExpense = 0d;
            for (int i = 0; i < report.getJSONObject("ProfitLossAccount").getJSONArray("PLReport").length(); i++) {
                JSONObject report_i = report.getJSONObject("ProfitLossAccount").getJSONArray("PLReport").getJSONObject(i);
                // Group heading rows (LedgerId "0") repeat their ledgers' sum, so only ledger rows add up.
                if (!report_i.getString("LedgerId").equals("0") && report_i.getString("LedgerType").equals("INCOME"))
                    totalIncome += Double.parseDouble(report_i.getString("CurrentBalance"));
                // Rows whose `LedgerType` is neither `INCOME` nor `EXPENSE` are left out of both
                // the totals and the list.
                if (!report_i.getString("LedgerId").equals("0") && report_i.getString("LedgerType").equals("EXPENSE"))
                    totalExpense += Double.parseDouble(report_i.getString("CurrentBalance"));
                // Group heading rows are still kept for display, in the order the server sent
                // them; `getChildView` shows them in bold.
                if (report_i.getString("LedgerType").equals("INCOME"))
                    incomeDetail.put(report_i);
                if (report_i.getString("LedgerType").equals("EXPENSE"))
                    expenseDetail.put(report_i);
            }

            // At most one of `excess` and `deficit` is nonzero. With income 1200 and expense 1000,
            // `excess` is 200 and `deficit` is 0.
            excess = Math.max(totalIncome - totalExpense, 0d);
            deficit = Math.max(totalExpense - totalIncome, 0d);
            incomeGroup.put("Detail", incomeDetail);
            groupedReport.put(incomeGroup);
            expenseGroup.put("Detail", expenseDetail);
            groupedReport.put(expenseGroup);

            reportList = findViewById(R.id.expContainer);

            // A new adapter is built on every fetch, which replaces both the list contents and the
            // static reference.
            reportAdapter = new PL.ReportAdapter(this, groupedReport);
            reportList.setAdapter(reportAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showFilterHint() {
        Toast.makeText(this, "Hit the Play button to get P/L Account matching the specified criteria.", Toast.LENGTH_LONG).show();
    }

    /**
     * Only the To field gets a picker. It opens on today and is limited to dates from the current
     * From date up to the selected year's `DateTo`.
     */
    protected void setupDatePickers() {
        SimpleDateFormat sdfAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        final TextView dateFrom = (TextView) findViewById(R.id.txtDateFrom);
        final TextView dateTo = (TextView) findViewById(R.id.txtDateTo);

        final AutoCompleteTextView fyList = (AutoCompleteTextView) findViewById(R.id.spnFY);

        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);

                DatePickerDialog picker = new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Day and month are zero-padded to match the dd/MM/yyyy form that
                        // `fetchReport` parses. `month` is zero-based, so day 5 and month 2 give
                        // "05/03/" followed by the year.
                        String day = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        int prepareMonth = month + 1;
                        String mon = (prepareMonth < 10) ? "0" + prepareMonth : String.valueOf(prepareMonth);
                        dateTo.setText(day + "/" + mon + "/" + year);
                    }
                }, year, month, day);

                SimpleDateFormat sdfUI = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // Falls back to now when the field's text matches no year or parsing fails, so the
                // upper limit becomes today.
                Date dateFYTo = new Date();

                Calendar calenderFrom = Calendar.getInstance();
                try {
                    // If the From field cannot be parsed, `calenderFrom` keeps the current time,
                    // and the lower limit becomes now.
                    calenderFrom.setTime(sdfUI.parse(dateFrom.getText().toString()));

                    int fyIndex = Arrays.asList(fyShortDescs).indexOf(fyList.getText().toString());
                    if (fyIndex >= 0)
                        dateFYTo = sdfAPI.parse(
                                fyDateTo[
                                        fyIndex
                                        ]
                        );
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                picker.getDatePicker().setMinDate(calenderFrom.getTimeInMillis());
                picker.getDatePicker().setMaxDate(dateFYTo.getTime());
                picker.show();
            }
        });
    }

    /**
     * Precondition: the year field's text must equal one of `fyShortDescs`, because that match
     * gives the index into `fyDateFrom` and `fyDateTo`.
     */
    protected void onFinancialYearSelected() {
        TextView dateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView dateTo = (TextView) findViewById(R.id.txtDateTo);
        AutoCompleteTextView fyList = (AutoCompleteTextView) findViewById(R.id.spnFY);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(
                    dateFormat.parse(
                            fyDateFrom[
                                    Arrays.asList(fyShortDescs).indexOf(fyList.getText().toString())
                                    ]
                    )
            );
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Pads one-digit values to two characters, so a day of 7 becomes "07"; the month adds 1
        // because `Calendar.MONTH` is zero-based.
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        dateFrom.setText(day + "/" + month + "/" + year);

        // A fresh Calendar is used, so a failed parse of `DateTo` falls back to now rather than
        // reusing the From date.
        cal = Calendar.getInstance();
        try {
            cal.setTime(dateFormat.parse(
                    fyDateTo[
                            Arrays.asList(fyShortDescs).indexOf(fyList.getText().toString())
                            ]
            ));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        month = String.valueOf(cal.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1);
        year = String.valueOf(cal.get(Calendar.YEAR));
        dateTo.setText(day + "/" + month + "/" + year);

        selectedFy = fyShortDescs[Arrays.asList(fyShortDescs).indexOf(fyList.getText().toString())];
        // The report is fetched as soon as a year is chosen; the play button fetches it again
        // after the dates are edited by hand.
        fetchReport();
    }

    /**
     * Uses a generic greeting when no society data is loaded, and otherwise greets with
     * `SocietyShortName`.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null)
            txtWelcome.setText("Welcome to Housing Portal");
        else
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl);
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Selecting the current year here already starts the first fetch. The request runs
        // asynchronously, so its result arrives after the remaining setup.
        loadFinancialYears();
        setupDatePickers();
        showWelcome();

        ImageView imgGo = (ImageView) findViewById(R.id.imgGo);
        // Refetches using whatever dates are currently in the two fields.
        imgGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchReport();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placcount, menu);
        // Tints the PDF icon white so it shows on the toolbar.
        menu.findItem(R.id.action_pdf).getIcon().setTint(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_pdf) {
            // Builds the email request: the outer object carries the recipient and user ids, and
            // `_PLAccountReportInput` carries the range, the year and the totals.
            JSONObject pdfRequest = new JSONObject();
            try {

                SimpleDateFormat sdfUI = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat sdfAPI = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                TextView txtDateFrom = findViewById(R.id.txtDateFrom);
                TextView txtDateTo = findViewById(R.id.txtDateTo);

                // Unlike in `fetchReport`, the society id is put here as its own value rather than
                // as a string.
                pdfRequest.put("SocietyId", MyApplication.societyId);
                pdfRequest.put("PDFInputType", "placcount");
                pdfRequest.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                pdfRequest.put("FileSuffix", "incomeexpenditure");
                pdfRequest.put("UserId", MyApplication.userData.getString("UserId"));
                JSONObject _pdfInput = new JSONObject();
                _pdfInput.put("PDFInputType", "placcount");
                _pdfInput.put("SocietyId", MyApplication.societyId);
                _pdfInput.put("DateFrom", sdfAPI.format(
                        sdfUI.parse(txtDateFrom.getText().toString()))
                );
                _pdfInput.put("DateTo", sdfAPI.format(
                        sdfUI.parse(txtDateTo.getText().toString()))
                );
                _pdfInput.put("FYShortDesc", selectedFy);

                // `Double.equals` compares the values. When income equals expense, both amounts
                // are zero and are left out; otherwise both keys are sent, with one of them being
                // zero.
                if (!totalIncome.equals(totalExpense)) {
                    _pdfInput.put("Deficit", deficit);
                    _pdfInput.put("Excess", excess);
                }

                pdfRequest.put("_PLAccountReportInput", _pdfInput);
                emailReport(pdfRequest);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
        // Every item, including the PDF action, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The static adapter is cleared only if it was built with this instance, so a newer
        // instance's adapter survives an older one being destroyed.
        if (reportAdapter instanceof ReportAdapter && ((ReportAdapter) reportAdapter).context == this)
            reportAdapter = null;
        super.onDestroy();
    }

    /**
     * Adapts the grouped array from `showReport`: each group is an object with `LedgerType` and a
     * `Detail` array of report rows.
     */
    public class ReportAdapter extends BaseExpandableListAdapter {

        private final JSONArray data;
        private final Context context;

        public ReportAdapter(Context context, JSONArray data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when the group or child index is missing in the JSON.
            JSONObject ret = null;
            try {
                ret = data.getJSONObject(groupPosition).getJSONArray("Detail").getJSONObject(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Positions serve as ids; `hasStableIds` reports true for them.
            return childPosition;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            JSONObject key = (JSONObject) getChild(groupPosition, childPosition);
            // Recycled row views are reused, so every style below is set again on each bind.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.activity_bs_item, null);
            }

            TextView txtLedgerBal = convertView.findViewById(R.id.txtLastBal);
            TextView txtLedgerName = convertView.findViewById(R.id.txtItemName);
            TextView txtLedgerMonthBal = convertView.findViewById(R.id.txtCurrBal);

            try {
                // `PreviousBalance` and `CurrentBalance` are parsed to double and then passed to
                // `SocietyActivity.formatNumber` with 2.
                txtLedgerBal.setText(SocietyActivity.formatNumber(String.valueOf(
                        Double.parseDouble(key.getString("PreviousBalance"))), 2
                )
                );
                txtLedgerMonthBal.setText(SocietyActivity.formatNumber(String.valueOf(
                        Double.parseDouble(key.getString("CurrentBalance"))), 2
                )
                );
                // New layout params on every bind mean a recycled ledger row's indent does not
                // carry over to a heading row.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(activityHelper.dpToPx(50, context), TableRow.LayoutParams.WRAP_CONTENT, 1);

                // `LedgerId` "0" marks a group heading, which is shown bold with
                // `LedgerGroupDesc`. Other rows are ledgers, shown in normal weight and indented
                // 20dp.
                if (key.getString("LedgerId").equals("0")) {
                    txtLedgerName.setTypeface(Typeface.create(txtLedgerName.getTypeface(), Typeface.BOLD));
                    txtLedgerName.setText(key.getString("LedgerGroupDesc"));
                } else {
                    txtLedgerName.setTypeface(Typeface.create(txtLedgerName.getTypeface(), Typeface.NORMAL));
                    lp.setMarginStart(activityHelper.dpToPx(20, context));
                    txtLedgerName.setText(key.getString("LedgerName"));
                }
                txtLedgerName.setLayoutParams(lp);
                txtLedgerName.setTextAlignment(TextView.TEXT_ALIGNMENT_TEXT_START);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int ret = 0;
            try {
                // A group missing its `Detail` array shows zero children.
                ret = data.getJSONObject(groupPosition).getJSONArray("Detail").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public Object getGroup(int groupPosition) {
            JSONObject ret = null;
            try {
                ret = data.getJSONObject(groupPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        public int getGroupCount() {
            return data.length();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.activity_contacts_group, null);
            }

            TextView txtGroupLabel = convertView.findViewById(R.id.txtContactsGroup);
            try {
                // The heading text is the `LedgerType` label set in `showReport`: Income or
                // Expense.
                txtGroupLabel.setText(data.getJSONObject(groupPosition).getString("LedgerType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * The caller sets `url`, `httpMethod`, `body`, `action` and `loadingMessage` before `execute`.
     * Pre-execute shows the dialog, the background step makes the request, and post-execute
     * handles the JSON on the UI thread.
     */
    public class ApiTask extends AsyncTask {
        public URL url;
        HttpRequester apiClient;
        public HashMap params;
        public JSONObject body;
        public String loadingMessage = "";
        public String httpMethod = "GET";
        public String action = "";

        LoadingDialog loadingDialog = new LoadingDialog(PL.this);

        protected JSONObject request(Void... voids) {

            return apiClient.requestObject(url.toString(), httpMethod, params, body, PL.this);
        }

        /**
         * An OK reply to a POST either shows the email confirmation or renders the report,
         * depending on `action`. An authentication failure closes the screen. Any other status
         * shows the server's message.
         */
        protected void handleResult(JSONObject result) {
            try {
                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("POST")) {
                        if (action.equals("EmailReport"))
                            activityHelper.showMessageDialog(result.getString("StatusMessage"), PL.this, "OK, got it!", null);
                        else
                            showReport(result);
                    }
                } else if (result.getString("Status").equals("NOT OK")
                        && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(PL.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else
                    activityHelper.showMessageDialog(result.getString("StatusMessage"), PL.this, "OK, got it!", null);
                // The dialog is dismissed on both the normal path and the JSON error path.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return request((Void[]) voids);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((JSONObject) result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // The dialog cannot be cancelled, so it stays up until `handleResult` dismisses it.
            loadingDialog.setCancelable(false);
            super.onPreExecute();

            // A new `HttpRequester` is created for each task, before the background step uses it.
            apiClient = new HttpRequester();
        }
    }

}
