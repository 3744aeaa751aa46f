/*
 * Screen for creating or editing one bill batch: the user picks a billing period, a bill date, an
 * actual due date, a print due date and a period description, and the result is sent to the server
 * as JSON. onCreate reads the financial year id, the billing frequency ("1" monthly, "2"
 * quarterly, "3" half-yearly) and the year description from the intent. It then fills the period
 * dropdown for that frequency and, when MyApplication.formMode is 2, loads the existing batch.
 * Choosing a period calls setMonthDates, setQuarterDates or setHalfYearDates, which compute the
 * shared minDate/maxDate range from the matching financial year in MyApplication.societyData; the
 * date pickers and submitBillBatch both depend on that range. Save validates the fields, converts
 * dates from dd/MM/yyyy to yyyy-MM-dd and hands the body to postBillBatch, and both network calls
 * go through the inner RequestTask, whose onPostExecute routes the reply by HTTP method.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillBatchDetails extends BaseActivity {
    /**
     * Shows the validation and server error dialogs; each call passes this activity as context
     * and, for the empty-field checks, the view the message concerns.
     */
    SocietyActivity alertHelper = new SocietyActivity();

    //region Fields
    ArrayAdapter periodAdapter;
    /**
     * Parallel arrays filled by the setup methods: periodLabels[i] is the text shown in the
     * dropdown and periodValues[i] is the id sent to the server, so the index of a label is used
     * to read its value. Both stay null when the frequency is not 1, 2 or 3.
     */
    String[] periodLabels = null;
    Integer[] periodValues = null;
    /**
     * Set from the intent in onCreate; fyId is compared as a string against each FinancialYears
     * entry's FYId.
     */
    long fyId = 0;
    String fyDescription = "";
    String billingFrequency = "";
    /**
     * Inclusive bounds of the selected period, rewritten on each period choice by the matching
     * set...Dates method. They are null until the first successful call and keep their previous
     * values when a call fails to parse.
     */
    Date minDate;
    Date maxDate;
    //endregion

    //region Helper Functions
    private void setupMonthPeriods() {
        // Fills the dropdown with the twelve months (values 1 to 12) and selects January, so a
        // date range exists before any date picker is opened.
        AutoCompleteTextView periodDropDown = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
        periodLabels = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        periodValues = new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        if (periodLabels.length > 0) {
            periodAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner, periodLabels);
            periodDropDown.setAdapter(periodAdapter);
        }

        periodDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes periodValues, which lines up with the adapter because both
                // arrays are built together above.
                setMonthDates(periodValues[position]);
            }
        });

        // Set the default value to trigger the click event
        periodDropDown.setText(periodLabels[0], false);
        // setText with filtering off does not fire the item-click listener, so the listener is
        // called directly for position 0; parent and view can be null because the listener reads
        // only position.
        periodDropDown.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Same pattern as setupMonthPeriods with four calendar quarters, values 1 to 4;
     * setQuarterDates maps each value to the first month of its quarter.
     */
    private void setupQuarterPeriods() {
        AutoCompleteTextView periodDropDown = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
        periodLabels = new String[]{"Jan-Mar", "Apr-Jun", "Jul-Sep", "Oct-Dec"};
        periodValues = new Integer[]{1, 2, 3, 4};

        if (periodLabels.length > 0) {
            periodAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner, periodLabels);
            periodDropDown.setAdapter(periodAdapter);
        }

        periodDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setQuarterDates(periodValues[position]);
            }
        });

        // Set the default value to trigger the click event
        periodDropDown.setText(periodLabels[0], false);
        periodDropDown.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Same pattern with the two halves of an April-to-March year, values 1 and 2; the default
     * selection computes the April-September range.
     */
    private void setupHalfYearPeriods() {
        AutoCompleteTextView periodDropDown = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
        periodLabels = new String[]{"Apr-Sep", "Oct-Mar"};
        periodValues = new Integer[]{1, 2};

        if (periodLabels.length > 0) {
            periodAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner, periodLabels);
            periodDropDown.setAdapter(periodAdapter);
        }

        periodDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setHalfYearDates(periodValues[position]);
            }
        });

        // Set the default value to trigger the click event
        periodDropDown.setText(periodLabels[0], false);
        periodDropDown.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    private void onSaveClicked(View v) {
        submitBillBatch();
    }

    /**
     * Requests the batch chosen on the previous screen (MyApplication.selectedBatch) by its id,
     * with society, token and id type sent as request parameters. The reply reaches
     * populateBillBatch through RequestTask.onPostExecute. A failure to read the id or build the
     * URL is only printed, and the form stays unfilled.
     */
    protected void loadBillBatch() {
        try {
            String apiUrl = "https://api.housinghub.example/api/billbatch/" + MyApplication.selectedBatch.getString("BillBatchId");
            URL url = new URL(apiUrl);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "BillBatchById");

            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = params;
            requestTask.method = "GET";
            requestTask.progressMessage = "Getting Bill Batch Data...";
            requestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from a GET reply, converting each yyyy-MM-dd server date into the dd/MM/yyyy
     * text that the pickers and validation expect; for example, a BillDate of Y-03-15 is shown as
     * 15/03/Y.
     */
    protected void populateBillBatch(JSONObject jsonObject) {
        try {
            AutoCompleteTextView cmbPeriod = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
            TextInputLayout containerPeriod = (TextInputLayout) findViewById(R.id.tilPeriod);
            TextInputLayout containerDteBill = (TextInputLayout) findViewById(R.id.dteBill);
            TextInputLayout containerDteDue = (TextInputLayout) findViewById(R.id.dteDue);
            TextInputLayout containerDteShow = (TextInputLayout) findViewById(R.id.dteShow);
            TextView txtBillDate = (TextView) findViewById(R.id.txtBillDate);
            TextView txtDueDate = (TextView) findViewById(R.id.txtDueDate);
            TextView txtShowDueDate = (TextView) findViewById(R.id.txtShowDueDate);
            EditText txtPeriodDesc = (EditText) findViewById(R.id.txtPeriodDesc);

            // Create a simple date format to parse the date from the API.
            DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat simpleDateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // Grab the Bill Batch Array.
            JSONArray billBatchArray = jsonObject.getJSONArray("BillBatches");
            // Only the first batch is read. An empty array throws JSONException, which is printed
            // and leaves the remaining fields unfilled.
            JSONObject billBatchObject = billBatchArray.getJSONObject(0);

            // Set the period based on the billing frequency.
            if (billingFrequency.equals("1")) { // Monthly
                // setText with filtering off does not fire the item listener, so showing the
                // loaded label does not itself recompute minDate/maxDate.
                cmbPeriod.setText(billBatchObject.getString("MonthName"), false);
            } else if (billingFrequency.equals("2")) { // Quarterly
                cmbPeriod.setText(billBatchObject.getString("QuarterDescription"), false);
            } else if (billingFrequency.equals("3")) { // Half year
                cmbPeriod.setText(billBatchObject.getString("HYDescription"), false);
            }

            // Fill the bill date.
            txtBillDate.setText(simpleDateFormat.format(simpleDateFormatInput.parse(billBatchObject.getString("BillDate"))));

            // Fill the due date.
            txtDueDate.setText(simpleDateFormat.format(simpleDateFormatInput.parse(billBatchObject.getString("DueDate"))));

            // Fill the show due date.
            txtShowDueDate.setText(simpleDateFormat.format(simpleDateFormatInput.parse(billBatchObject.getString("ShowDueDate"))));

            // Fill the period description.
            txtPeriodDesc.setText(billBatchObject.getString("Period"));

            // Only the monthly branch recomputes minDate/maxDate from the loaded label; other
            // frequencies keep the range computed for the default period during setup.
            if (MyApplication.formMode == 2) { // EDIT
                // The period can't be changed when editing.
                containerPeriod.setEnabled(false);

                // Fill the date range
                if (billingFrequency.equals("1")) { // Monthly
                    // The loaded MonthName has to equal one of periodLabels exactly; otherwise
                    // indexOf returns -1 and the array read throws.
                    setMonthDates(periodValues[Arrays.asList(periodLabels).indexOf(cmbPeriod.getText().toString())]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a message dialog,
     * then builds the JSON body and passes it to postBillBatch. All checks run before the first
     * data.put, so a failed check sends nothing. Text that does not parse as dd/MM/yyyy throws
     * ParseException, which is only printed, so nothing is sent and no message is shown.
     */
    protected void submitBillBatch() {
        // Create a simple date format to parse the date from the API.
        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat simpleDateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        JSONObject data = new JSONObject();

        try {
            AutoCompleteTextView cmbPeriod = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
            TextView txtBillDate = (TextView) findViewById(R.id.txtBillDate);
            TextView txtDueDate = (TextView) findViewById(R.id.txtDueDate);
            TextView txtShowDueDate = (TextView) findViewById(R.id.txtShowDueDate);
            EditText txtPeriodDesc = (EditText) findViewById(R.id.txtPeriodDesc);

            // Checks for empty values
            if (cmbPeriod.getText().toString().equals("")) {
                alertHelper.showMessageDialog("Select a period to continue.", this, "OK, Got it!", cmbPeriod);
                return;
            }

            if (txtBillDate.getText().toString().equals("")) {
                alertHelper.showMessageDialog("Enter a Bill Date to continue.", this, "OK, Got it!", txtBillDate);
                return;
            }

            if (txtDueDate.getText().toString().equals("")) {
                alertHelper.showMessageDialog("Enter an Actual Due Date to continue.", this, "OK, Got it!", txtDueDate);
                return;
            }

            if (txtShowDueDate.getText().toString().equals("")) {
                alertHelper.showMessageDialog("Enter a Print Due Date to continue.", this, "OK, Got it!", txtShowDueDate);
                return;
            }

            // Check if the date we want to set is between the min and max dates.
            if (!txtBillDate.getText().equals("")) {
                // before and after are strict, so a bill date equal to minDate or maxDate passes.
                // For the April month range 01/04 to 30/04, both ends are accepted and 01/05 is
                // rejected.
                if (simpleDateFormat.parse(txtBillDate.getText().toString()).before(minDate) || simpleDateFormat.parse(txtBillDate.getText().toString()).after(maxDate)) {
                    alertHelper.showMessageDialog("Enter a Bill Date within the selected period to continue.", this, "OK, Got it!", null);
                    return;
                }
            }

            // Check if the date we want to set is after or equal min date.
            if (!txtDueDate.getText().equals("")) {
                // Due dates are checked only against the start of the period, so they may fall
                // after maxDate.
                if (simpleDateFormat.parse(txtDueDate.getText().toString()).before(minDate)) {
                    alertHelper.showMessageDialog("Enter an Actual Due Date after the selected period to continue.", this, "OK, Got it!", null);
                    return;
                }
            }

            // Check if the date we want to set is after or equal min date.
            if (!txtShowDueDate.getText().equals("")) {
                if (simpleDateFormat.parse(txtShowDueDate.getText().toString()).before(minDate)) {
                    alertHelper.showMessageDialog("Enter a Print Due Date after the selected period to continue.", this, "OK, Got it!", null);
                    return;
                }
            }

            // If Due Date is before Bill Date, show an error.
            if (simpleDateFormat.parse(txtDueDate.getText().toString()).before(simpleDateFormat.parse(txtBillDate.getText().toString()))) {
                // A due date equal to the bill date passes, because before is strict.
                alertHelper.showMessageDialog("Actual Due Date should be after the Bill Date.", this, "OK, Got it!", null);
                return;
            }

            // If Print Due Date is after Due Date, show an error.
            if (simpleDateFormat.parse(txtShowDueDate.getText().toString()).after(simpleDateFormat.parse(txtDueDate.getText().toString()))) {
                // The print due date may equal the actual due date; only a later one is rejected.
                alertHelper.showMessageDialog("Print Due Date should be before the Actual Due Date.", this, "OK, Got it!", null);
                return;
            }

            if (txtPeriodDesc.getText().toString().equals("")) {
                alertHelper.showMessageDialog("Enter a Period Description", this, "OK, Got it!", null);
                return;
            }

            // When editing, the server identifies the batch by BillBatchId; a new batch is sent
            // without an id.
            if (MyApplication.formMode == 2) { // Edit
                data.put("BillBatchId", MyApplication.selectedBatch.getString("BillBatchId"));
            }

            data.put("SocietyId", MyApplication.societyId);

            // The index of the shown label selects the period id. The earlier check only makes
            // sure the text is non-empty, so text that is not in periodLabels gives -1 and the
            // array read throws ArrayIndexOutOfBoundsException, which is not caught here.
            int selectedIndex = Arrays.asList(periodLabels).indexOf(cmbPeriod.getText().toString());
            // The id goes under a key chosen by frequency (MonthId, QuarterId or HYId); for any
            // other frequency no period id is added.
            switch (billingFrequency) {
                case "1": // Monthly
                    data.put("MonthId", periodValues[selectedIndex]);
                    break;
                case "2": // Quarterly
                    data.put("QuarterId", periodValues[selectedIndex]);
                    break;
                case "3": // Half year
                    data.put("HYId", periodValues[selectedIndex]);
                    break;
            }

            data.put("FYId", fyId);
            data.put("BillStatusId", 1);
            // Dates are converted back to the server's yyyy-MM-dd form, so 15/03/Y becomes
            // Y-03-15.
            data.put("BillDate", simpleDateFormatInput.format(simpleDateFormat.parse(txtBillDate.getText().toString())));
            data.put("DueDate", simpleDateFormatInput.format(simpleDateFormat.parse(txtDueDate.getText().toString())));
            data.put("ShowDueDate", simpleDateFormatInput.format(simpleDateFormat.parse(txtShowDueDate.getText().toString())));
            data.put("Period", txtPeriodDesc.getText().toString());

            // Send to the API.
            postBillBatch(data);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the body built by submitBillBatch: a PUT with _UpdateType=1 when editing, otherwise a
     * POST, with the auth token in the query string of both URLs. Only the POST also sends society
     * id and token as parameters. RequestTask.onPostExecute handles the reply and closes the
     * screen on success.
     */
    protected void postBillBatch(JSONObject data) {
        try {
            String apiUrl;
            if (MyApplication.formMode == 2) { // Edit
                apiUrl = "https://api.housinghub.example/api/billbatch?_UpdateType=1&_AuthToken=" + MyApplication.authToken;
            } else { // New
                apiUrl = "https://api.housinghub.example/api/billbatch?_AuthToken=" + MyApplication.authToken;
            }

            URL url = new URL(apiUrl);
            HashMap<String, String> params = new HashMap<>();
            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = params;
            if (MyApplication.formMode == 2) { // Edit
                requestTask.method = "PUT";
            } else {
                requestTask.method = "POST";
                params.put("_SocietyId", String.valueOf(MyApplication.societyId));
                params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            }
            requestTask.body = data;
            requestTask.progressMessage = "Saving Bill Batch...";
            requestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets minDate and maxDate for half 1 (April-September) or half 2 (October-March), taking the
     * year from DateFrom of the financial year whose FYId equals fyId. Calendar rolls into the
     * next year where needed, so half 2 of a year starting in Y runs from 01/10/Y: adding six
     * months gives 01/04/Y+1, and subtracting one day gives 31/03/Y+1.
     */
    protected void setHalfYearDates(Integer halfYear) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat simpleDateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String selectedDay = "01";
        String selectedMonth = "";
        String selectedYear = "";
        JSONObject financialYearObject;

        // Set the date range - For Half Year, use the 1st identifier month.
        switch (halfYear) {
            case 1: // April - September
                selectedDay = "01";
                selectedMonth = "04";
                break;
            case 2: // October - March
                selectedDay = "01";
                selectedMonth = "10";
                break;
        }

        // Get the year for the set FY.
        try {
            JSONArray financialYearArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
            for (int i = 0; i < financialYearArray.length(); i++) {
                financialYearObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);

                // The first entry whose FYId matches wins. If none matches, selectedYear stays
                // empty, the parse of "01/MM/" below throws ParseException and the previous range
                // is kept.
                if (financialYearObject.getString("FYId").equals(String.valueOf(fyId))) {
                    // Calendar to extract the year from the date.
                    Calendar calMinDate = Calendar.getInstance();

                    calMinDate.setTime(simpleDateFormatInput.parse(financialYearObject.getString("DateFrom")));
                    selectedYear = String.valueOf(calMinDate.get(Calendar.YEAR));
                    break;
                }
            }

            // Format the date to set
            minDate = simpleDateFormat.parse(selectedDay + "/" + selectedMonth + "/" + selectedYear);

            // Calculate the maxDate - this is the min + 6 months.
            Calendar cal = Calendar.getInstance();
            cal.setTime(minDate);
            cal.add(Calendar.MONTH, 6);
            // Stepping back one day after adding the period length makes maxDate the inclusive
            // last day, whatever the month lengths are.
            cal.add(Calendar.DATE, -1);
            maxDate = cal.getTime();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets minDate/maxDate to the first and last day of the given month (1-12) within financial
     * year fyId. Months 1-3 take their year from the year's DateTo and the other months from
     * DateFrom. For a year from April Y to March Y+1, month 2 gives 01/02/Y+1; adding one month
     * gives 01/03/Y+1, and subtracting one day gives the last day of February, 28 or 29 as the
     * calendar has it.
     */
    protected void setMonthDates(Integer month) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat simpleDateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String selectedDay = "";
        String selectedMonth = "";
        String selectedYear = "";
        JSONObject financialYearObject;

        // Set the date range
        if (month > 9) {
            // Builds two-digit month text for the dd/MM/yyyy parse, so 4 becomes "04" and 11 stays
            // "11".
            selectedMonth = String.valueOf(month);
        } else {
            selectedMonth = "0" + month;
        }
        selectedDay = "01";

        // Get the year for the set FY.
        try {
            JSONArray financialYearArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
            for (int i = 0; i < financialYearArray.length(); i++) {
                financialYearObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);

                if (financialYearObject.getString("FYId").equals(String.valueOf(fyId))) {
                    // Calendar to extract the year from the date.
                    Calendar calMinDate = Calendar.getInstance();

                    // Months before April belong to the later calendar year of the financial year,
                    // which is why those months read DateTo.
                    if (month < 4) {
                        calMinDate.setTime(simpleDateFormatInput.parse(financialYearObject.getString("DateTo")));
                        selectedYear = String.valueOf(calMinDate.get(Calendar.YEAR));
                    } else {
                        calMinDate.setTime(simpleDateFormatInput.parse(financialYearObject.getString("DateFrom")));
                        selectedYear = String.valueOf(calMinDate.get(Calendar.YEAR));
                    }
                    break;
                }
            }

            // Format the date to set
            minDate = simpleDateFormat.parse(selectedDay + "/" + selectedMonth + "/" + selectedYear);

            // Calculate the maxDate - this is the min + 1 month.
            Calendar cal = Calendar.getInstance();
            cal.setTime(minDate);
            cal.add(Calendar.MONTH, 1);
            cal.add(Calendar.DATE, -1);
            maxDate = cal.getTime();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets minDate/maxDate for calendar quarter 1-4, starting on 1 January, April, July or
     * October. Only quarter 1 takes its year from DateTo; quarters 2-4 use DateFrom. With DateFrom
     * in Y and DateTo in Y+1, quarter 3 gives 01/07/Y to 30/09/Y and quarter 1 gives 01/01/Y+1 to
     * 31/03/Y+1.
     */
    protected void setQuarterDates(Integer quarter) {
        DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat simpleDateFormatInput = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String selectedDay = "01";
        String selectedMonth = "";
        String selectedYear = "";
        JSONObject financialYearObject;

        // Set the date range - For a quarter, use the 1st identifier month.
        switch (quarter) {
            case 1: // Jan - Mar
                selectedDay = "01";
                selectedMonth = "01";
                break;
            case 2: // Apr - Jun
                selectedDay = "01";
                selectedMonth = "04";
                break;
            case 3: // Jul - Sep
                selectedDay = "01";
                selectedMonth = "07";
                break;
            case 4: // Oct - Dec
                selectedDay = "01";
                selectedMonth = "10";
                break;
        }

        // Get the year for the set FY.
        try {
            JSONArray financialYearArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
            for (int i = 0; i < financialYearArray.length(); i++) {
                financialYearObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);

                // As in setMonthDates, the first matching FYId wins, and with no match the parse
                // below fails and the old range stays.
                if (financialYearObject.getString("FYId").equals(String.valueOf(fyId))) {
                    // Calendar to extract the year from the date.
                    Calendar calMinDate = Calendar.getInstance();

                    if (quarter < 2) {
                        calMinDate.setTime(simpleDateFormatInput.parse(financialYearObject.getString("DateTo")));
                        selectedYear = String.valueOf(calMinDate.get(Calendar.YEAR));
                    } else {
                        calMinDate.setTime(simpleDateFormatInput.parse(financialYearObject.getString("DateFrom")));
                        selectedYear = String.valueOf(calMinDate.get(Calendar.YEAR));
                    }
                    break;
                }
            }

            // Format the date to set
            minDate = simpleDateFormat.parse(selectedDay + "/" + selectedMonth + "/" + selectedYear);

            // Calculate the maxDate - this is the min + 3 months.
            Calendar cal = Calendar.getInstance();
            cal.setTime(minDate);
            cal.add(Calendar.MONTH, 3);
            cal.add(Calendar.DATE, -1);
            maxDate = cal.getTime();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the header greeting: a fixed text when no society data is loaded, otherwise the
     * society's SocietyShortName. A missing key is only printed and leaves the text from the
     * layout.
     */
    protected void updateWelcomeText() {
        TextView welcomeText = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeText.setText("Welcome to Housing Hub");
        } else {
            try {
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the period description after a bill date is picked (DateSetHandler calls this). The
     * result is the dropdown label plus the picked date's year for monthly and quarterly batches,
     * e.g. "March - Y", or plus fyDescription for half-yearly ones. Any text the user typed is
     * replaced, and for other frequencies only the label remains.
     */
    protected void updatePeriodDescription(Date pickerDate) {
        EditText txtPeriodDesc = (EditText) findViewById(R.id.txtPeriodDesc);
        AutoCompleteTextView cmbPeriod = (AutoCompleteTextView) findViewById(R.id.spnPeriod);
        txtPeriodDesc.setText(cmbPeriod.getText().toString());

        Calendar cal = Calendar.getInstance(); // creates calendar
        cal.setTime(pickerDate); // sets calendar time/date

        if (billingFrequency.equals("1") || billingFrequency.equals("2")) {
            txtPeriodDesc.setText(txtPeriodDesc.getText().toString() + " - " + cal.get(Calendar.YEAR));
        }
        if (billingFrequency.equals("3")) {
            txtPeriodDesc.setText(txtPeriodDesc.getText().toString() + " - " + fyDescription);
        }
    }
    //endregion

    //region OnCreate and Events

    // This is where we start executing code immediately.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the period dropdown and its default range are set before edit mode
        // loads data that looks up periodLabels, and before any picker reads minDate/maxDate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_details);

        new CrashReporter(this);

        // Use our custom toolbar instead of the default action bar.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Get the values passed by the calling screen.
        Intent intent = getIntent();
        // FYId defaults to 0 when absent. BillingFrequency must be supplied, because a null value
        // makes the equals calls below throw.
        fyId = intent.getIntExtra("FYId", 0);
        billingFrequency = intent.getStringExtra("BillingFrequency");
        fyDescription = intent.getStringExtra("FYDesc");

        // Setup the month/quarter/halfyear dropdown depending on the billing frequency.
        if (billingFrequency.equals("1")) { // Monthly
            setupMonthPeriods();
        } else if (billingFrequency.equals("2")) { // Quarterly
            setupQuarterPeriods();
        } else if (billingFrequency.equals("3")) { // Half-yearly
            setupHalfYearPeriods();
        }

        // For edit mode, fill in the values.
        if (MyApplication.formMode == 2) { // Edit
            // The GET runs asynchronously; the form is filled later in populateBillBatch.
            loadBillBatch();
        }

        Button cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> {
            onSaveClicked(v);
        });

        TextInputLayout containerDteBill = (TextInputLayout) findViewById(R.id.dteBill);
        TextInputLayout containerDteDue = (TextInputLayout) findViewById(R.id.dteDue);
        TextInputLayout containerDteShow = (TextInputLayout) findViewById(R.id.dteShow);
        final TextView billDateView = (TextView) findViewById(R.id.txtBillDate);

        // The bill date picker is bounded on both ends by the period and also refreshes the period
        // description through DateSetHandler.
        containerDteBill.setEndIconOnClickListener(new DatePickerClickListener(this, billDateView));

        final TextView dueDateView = (TextView) findViewById(R.id.txtDueDate);
        final TextView showDueDateView = (TextView) findViewById(R.id.txtShowDueDate);

        // The due date picker sets only a lower bound, the period start, which matches the submit
        // check; picking a date fills both the actual and the print due date.
        containerDteDue.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                final TextView localShowDueDateView = showDueDateView;
                final TextView localDueDateView = dueDateView;
                DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                try {
                    // Empty or unparsable text leaves cal at the current date; the exception is
                    // only printed.
                    cal.setTime(simpleDateFormat.parse(localDueDateView.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog datePicker = new DatePickerDialog(BillBatchDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String selectedDay = String.valueOf(dayOfMonth);
                        String selectedMonth = String.valueOf(monthOfYear + 1);

                        // Pad with 0s if below 10.
                        if (String.valueOf(dayOfMonth).length() < 2) {
                            selectedDay = "0" + selectedDay;
                        }

                        if (String.valueOf(monthOfYear + 1).length() < 2) {
                            selectedMonth = "0" + selectedMonth;
                        }
                        localDueDateView.setText(selectedDay + "/" + selectedMonth + "/" + year);
                        localShowDueDateView.setText(selectedDay + "/" + selectedMonth + "/" + year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                Calendar cal2 = Calendar.getInstance(); // creates max calendar
                cal2.setTime(maxDate); // sets max calendar time/date

                // Calendar used to get min date
                Calendar cal3 = Calendar.getInstance(); // creates min calendar
                cal3.setTime(minDate); // sets min calendar time/date

                // The due date can't be before the start of the period.
                datePicker.getDatePicker().setMinDate(cal3.getTimeInMillis());
                // init moves the shown date to the period start, so the dialog opens there instead
                // of on the date taken from the field above.
                datePicker.getDatePicker().init(cal3.get(Calendar.YEAR), cal3.get(Calendar.MONTH), cal3.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
                datePicker.show();
            }
        });

        // The print due date picker has the same lower bound but writes only its own field, so it
        // can be set earlier than the actual due date.
        containerDteShow.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                final TextView localShowDueDateView = showDueDateView;
                DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                try {
                    cal.setTime(simpleDateFormat.parse(localShowDueDateView.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog datePicker = new DatePickerDialog(BillBatchDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Zero-pads day and month and adds one because DatePicker months start at
                        // 0; day 7 with month index 8 gives "07/09/" followed by the year.
                        String selectedDay = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        String selectedMonth = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);

                        localShowDueDateView.setText(selectedDay + "/" + selectedMonth + "/" + year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                Calendar cal2 = Calendar.getInstance(); // creates max calendar
                cal2.setTime(maxDate); // sets max calendar time/date

                // Calendar used to get min date
                Calendar cal3 = Calendar.getInstance(); // creates min calendar
                cal3.setTime(minDate); // sets min calendar time/date

                datePicker.getDatePicker().setMinDate(cal3.getTimeInMillis());
                datePicker.getDatePicker().init(cal3.get(Calendar.YEAR), cal3.get(Calendar.MONTH), cal3.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
                datePicker.show();
            }
        });

        // Show the welcome text.
        updateWelcomeText();

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //endregion

    //region RequestTask class
    public class RequestTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Runs one HTTP request off the UI thread and handles the JSON reply back on it. The
         * caller sets these fields before execute: progressMessage for the loading dialog, method
         * (GET, POST or PUT, which also decides how onPostExecute treats the reply), params, url
         * and an optional JSON body.
         */
        public String progressMessage = "";
        public String method = "GET";
        public HashMap params;
        public URL url;
        public JSONObject body;
        // Used when a request is made
        HttpRequester requester;
        /**
         * Created with the task, so each request gets its own loading dialog tied to this
         * activity.
         */
        LoadingDialog loadingDialog = new LoadingDialog(BillBatchDetails.this);

        @Override
        protected JSONObject doInBackground(Void... urls) {
            // requester is created in onPreExecute, which runs before this method, so it is set
            // here.
            return requester.requestObject(url.toString(), method, params, body, BillBatchDetails.this);
        }

        /**
         * Dismisses the loading dialog, then branches on Status. OK is handled per method; NOT OK
         * with "Authentication Failed" shows a toast and closes the screen; any other reply shows
         * StatusMessage in a dialog. A reply without those keys throws JSONException, which
         * dismisses the dialog and is only printed.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                loadingDialog.dismiss();
                // Checks if the API call was successful
                if (jsonObject.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        populateBillBatch(jsonObject);
                    }
                    if (method.equals("POST")) {
                        MyApplication.lastResponse = jsonObject;
                        // The saved batch, taken from the reply's first BillBatches entry, is
                        // appended to the list screen's static adapter before this screen closes.
                        BillBatch.batchAdapter.addItem(jsonObject.getJSONArray("BillBatches").getJSONObject(0));
                        finish();
                    }
                    if (method.equals("PUT")) {
                        // After an update the server's message is shown, and the screen closes
                        // only when its button is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(BillBatchDetails.this);
                        builder.setMessage(jsonObject.getString("StatusMessage"));
                        builder.setPositiveButton("OK, got it", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else if (jsonObject.getString("Status").equals("NOT OK") && jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(BillBatchDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Show the error message.
                    TableLayout tableView = (TableLayout) findViewById(R.id.tblMain);

                    alertHelper.showMessageDialog(jsonObject.getString("StatusMessage"), BillBatchDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Sets the message before showing the dialog and marks it non-cancelable, then creates
            // the HttpRequester that doInBackground uses.
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }
    }
    //endregion
}
