/*
 * Lets a user enter a new unit payment or edit an existing one, then sends it to the server and
 * keeps the MyPayments list in step with the result. onCreate fills the unit choices from the
 * user's own units or from all society units, loads the financial-year bounds and sets up the four
 * payment modes. It then either fetches the stored payment (formMode 2) or sets up the date picker
 * (formMode 1). savePayment checks the form and writes the values into the shared payment object,
 * turning each shown label back into its id through paired arrays. It converts the date from
 * dd/MM/yyyy to yyyy-MM-dd and sends the object through PaymentTask as POST or PUT. PaymentTask
 * runs each request off the UI thread, then either shows the loaded record or updates the list and
 * closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPaymentsDetails extends BaseActivity {


    /**
     * Shows message dialogs for validation and server errors.
     */
    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Working payment record, shared by the whole screen. A GET response replaces it, and
     * savePayment then writes the edited fields into that same object, so a PUT body still carries
     * the loaded keys such as PaymentId.
     */
    JSONObject payment = new JSONObject();
    /**
     * unitLabels[i] is the "WingCode/UnitNo" text for unitIds[i]. savePayment finds the id through
     * the label's index, so both arrays must stay the same length and order.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * paymentModes[i] pairs with paymentModeIds[i]. The mode text is mapped back to its id by
     * index.
     */
    String[] paymentModes = null;
    Integer[] paymentModeIds = null;
    /**
     * One entry per financial year, in the same order in all three arrays. They are indexed by
     * selectedFyIndex.
     */
    String[] fromDates = null, toDates = null;
    Integer[] fyIds = null;

    ArrayAdapter unitAdapter;
    ArrayAdapter paymentModeAdapter;
    /**
     * Copied from MyApplication in onCreate. It picks the FYId that is sent and the earliest date
     * the picker allows.
     */
    int selectedFyIndex = 0;
    /**
     * Row of the edited payment in the MyPayments list. It is read from the "pos" extra only in
     * formMode 2 and is used for updateItem after a PUT; otherwise it stays 0.
     */
    int position = 0;
    /**
     * Unit id as text from the launching intent. setupUnits uses it to preselect a unit, and
     * handleResponse compares it with the saved UnitId to decide how the list changes.
     */
    String selectedUnitId = "";

    /**
     * While this is 0, choosing a payment mode in edit mode leaves the reference number as it is.
     * showPayment sets it to 0 after filling in a loaded record.
     */
    int autoFillRefNo = 0;

    /**
     * Reads _Society.FinancialYears into the three parallel arrays. It must run before
     * setupDatePicker and savePayment, which index fromDates and fyIds by selectedFyIndex. On a
     * JSONException, any entries from the failing index onward stay null.
     */
    private void loadFinancialYears() {
        try {
            fromDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            toDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];


            for (int x = 0; x < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); x++) {
                JSONObject fyDetails = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(x);
                fromDates[x] = fyDetails.getString("DateFrom");
                toDates[x] = fyDetails.getString("DateTo");
                // FYId arrives as a string and is parsed to an Integer.
                fyIds[x] = Integer.parseInt(fyDetails.getString("FYId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a GET for one payment. The PaymentId from MyApplication.selectedItem goes in the URL
     * path. The response reaches the GET branch of handleResponse, which calls showPayment.
     */
    protected void loadPayment() {
        try {
            // MyApplication.selectedItem must already hold the PaymentId of the record being
            // edited.
            String requestUrl = "https://api.housingportal.example/api/unitpayment/" + MyApplication.selectedItem.getString("PaymentId");
            URL endpoint = new URL(requestUrl);

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("_IdType", "PaymentId");
            args.put("_SocietyId", String.valueOf(MyApplication.societyId));
            args.put("_AuthToken", String.valueOf(MyApplication.authToken));

            // The args map travels with the request as its argument map. The fixed method and
            // progress text fill the task before it runs.
            PaymentTask GetUnitPayment = new PaymentTask();
            GetUnitPayment.url = endpoint;
            GetUnitPayment.dialogsUnused = args;
            GetUnitPayment.method = "GET";
            GetUnitPayment.progressMessage = "Getting Payment Data...";
            GetUnitPayment.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from a loaded record. The stored year-month-day date is shown as
     * day/month/year, the same format savePayment parses back.
     */
    protected void showPayment(JSONObject paymentJson) {

        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        AutoCompleteTextView spnPmtMode = findViewById(R.id.spnPmtMode);
        TextView txtPaymentDate = findViewById(R.id.txtPaymentDate);
        EditText txtRefNo = findViewById(R.id.txtRefNo);
        EditText txtPaymentAmount = findViewById(R.id.txtPaymentAmount);

        try {
            txtRefNo.setText(paymentJson.getString("RefNo"));
            txtPaymentAmount.setText(paymentJson.getString("PaymentAmount"));
            SimpleDateFormat oldDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtPaymentDate.setText(dateFormat.format(oldDateFormat.parse(paymentJson.getString("PaymentDate"))));

            // Passing false sets the text without filtering the dropdown, and no item-click event
            // fires, so the mode listener does not touch the loaded reference number.
            spnPmtMode.setText(paymentJson.getString("UserModeDesc"), false);
            // Built in the same "WingCode/UnitNo" form as unitLabels so that savePayment can find
            // the matching unit id.
            spnUnit.setText(paymentJson.getString("WingCode") + "/" + paymentJson.getString("UnitNo"), false);
            autoFillRefNo = 0;
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up four fixed modes with ids 1 to 4, paired by index. Choosing the first mode puts
     * "Cash Deposited" in the reference field and any other mode clears it. This always happens in
     * formMode 1, and otherwise only while autoFillRefNo is 1.
     */
    protected void setupPaymentModes() {
        paymentModes = new String[]{"Cash Deposited in Bank", "IMPS", "NEFT", "UPI"};
        paymentModeIds = new Integer[]{1, 2, 3, 4};
        paymentModeAdapter = new ArrayAdapter(this, R.layout.spinner, paymentModes);
        AutoCompleteTextView spnPmtMode = findViewById(R.id.spnPmtMode);
        spnPmtMode.setAdapter(paymentModeAdapter);
        spnPmtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtRefNo = findViewById(R.id.txtRefNo);
                if (MyApplication.formMode == 1) {
                    // Reads the mode from the view's text, not from the position argument. That is
                    // why the direct call below works even though it passes null views and 0.
                    if (Arrays.asList(paymentModes).indexOf(spnPmtMode.getText().toString()) == 0) {
                        txtRefNo.setText("Cash Deposited");
                    } else {
                        txtRefNo.setText("");
                    }
                } else {
                    if (autoFillRefNo == 1) {
                        if (Arrays.asList(paymentModes).indexOf(spnPmtMode.getText().toString()) == 0) {
                            txtRefNo.setText("Cash Deposited");
                        } else {
                            txtRefNo.setText("");
                        }
                    }
                }
            }
        });
        // Selects the first mode and runs the listener by hand. In formMode 1 the reference field
        // therefore starts as "Cash Deposited"; in edit mode autoFillRefNo is still 0, so nothing
        // changes.
        spnPmtMode.setText(paymentModes[0], false);
        spnPmtMode.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * Builds the unit choices from userData.Units when that key is not null. Only when it is null
     * does it fall back to all society units, and then only if canAccessAllUnits is set. If
     * userData.Units exists but is empty, the arrays stay null and the "No Units" dialog is shown.
     */
    protected void setupUnits() {
        try {
            if (!MyApplication.userData.isNull("Units")) {
                if (MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject unitJson = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitJson.getString("WingCode") + "/" + unitJson.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitJson.getString("UnitId"));
                        if (MyApplication.formMode == 1 && !selectedUnitId.equals("")) {
                            if (unitIds[i] == Long.parseLong(selectedUnitId)) {

                            }
                        }
                    }
                }
            } else {
                if (MyApplication.canAccessAllUnits) {
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                        JSONObject unitJson = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitJson.getString("WingCode") + "/" + unitJson.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitJson.getString("UnitId"));
                        if (MyApplication.formMode == 1 && !selectedUnitId.equals("")) {
                            if (unitIds[i] == Long.parseLong(selectedUnitId)) {

                            }
                        }
                    }
                }
            }

            // The adapter is created only when there is at least one unit. savePayment relies on
            // the arrays holding a real entry.
            if (unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter(this, R.layout.spinner, unitLabels);
                AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
                spnUnit.setAdapter(unitAdapter);

                if (MyApplication.formMode == 1) {
                    if (!selectedUnitId.equals("")) {
                        // Arrays.asList(...).indexOf compares the boxed Long ids with equals, so
                        // an id found in the list matches by value.
                        spnUnit.setText(unitLabels[Arrays.asList(unitIds).indexOf(Long.parseLong(selectedUnitId))]);
                    } else {
                        // With no unit passed in, the first unit is the default for a new payment.
                        spnUnit.setText(unitLabels[0]);
                    }
                }
            } else {
                dialogs.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the reference number, then the amount, then the date, in that order, and stops at the
     * first empty one. Each dialog also receives the field that failed.
     */
    protected void savePayment() {

        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        AutoCompleteTextView spnPmtMode = findViewById(R.id.spnPmtMode);
        TextView txtPaymentDate = findViewById(R.id.txtPaymentDate);
        EditText txtRefNo = findViewById(R.id.txtRefNo);
        EditText txtPaymentAmount = findViewById(R.id.txtPaymentAmount);

        if (txtRefNo.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Provide Instrument No. or Payment Reference No. (50 chars)", this, "OK, Got it!", txtRefNo);
        } else if (txtPaymentAmount.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter the Payment Amount", this, "OK, Got it!", txtPaymentAmount);
        } else if (txtPaymentDate.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Enter the Instrument Date or Payment Reference Date", this, "OK, Got it!", txtPaymentDate);
        } else {

            try {
                // Double.parseDouble ignores surrounding spaces. For example, "1500" passes, "0"
                // or "-5" gives 0 or less and is rejected, and "abc" throws NumberFormatException,
                // which the catch below turns into the same message.
                if (Double.parseDouble(txtPaymentAmount.getText().toString()) <= 0) {
                    dialogs.showMessageDialog("Enter a valid Payment Amount to continue", this, "OK, Got it!", txtPaymentAmount);
                    return;
                }

                // Written into the shared payment object. In edit mode this is the loaded record,
                // so keys not set here stay in the request body.
                payment.put("SocietyId", MyApplication.societyId);
                payment.put("UserId", MyApplication.userData.getString("UserId"));
                payment.put("PmtStatusId", 1);
                payment.put("FYId", fyIds[selectedFyIndex]);
                // Maps the shown text back to its id by index. With unitLabels ["A/101","B/202"]
                // and the text "B/202", index 1 selects unitIds[1]. The payment mode is resolved
                // the same way on the next line.
                payment.put("UnitId", unitIds[Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString())]);
                payment.put("UserModeId", paymentModeIds[Arrays.asList(paymentModes).indexOf(spnPmtMode.getText().toString())]);
                payment.put("RefNo", txtRefNo.getText().toString().trim());
                // The amount is sent as the trimmed text, not as a number.
                payment.put("PaymentAmount", txtPaymentAmount.getText().toString().trim());

                // Reverses the showPayment conversion: day/month/year becomes year-month-day for
                // the server.
                SimpleDateFormat oldSdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(oldSdf.parse(txtPaymentDate.getText().toString()));
                payment.put("PaymentDate", date);

                // Runs only after every field has been written without an exception.
                submitPayment(payment);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                dialogs.showMessageDialog("Enter a valid Payment Amount to continue", this, "OK, Got it!", txtPaymentAmount);
            }
        }


    }

    /**
     * Sends the payment with the auth token both in the URL query and in the args map. formMode 1
     * posts a new record and formMode 2 puts an edited one. Any other value keeps the task's
     * default GET, which handleResponse would treat as a load.
     */
    protected void submitPayment(JSONObject paymentJson) {

        try {
            String requestUrl = "https://api.housingportal.example/api/unitpayment?_AuthToken=" + MyApplication.authToken;
            URL endpoint = new URL(requestUrl);

            HashMap<String, String> args = new HashMap<String, String>();
            args.put("_SocietyId", String.valueOf(MyApplication.societyId));
            args.put("_AuthToken", String.valueOf(MyApplication.authToken));

            PaymentTask postPayment = new PaymentTask();
            postPayment.url = endpoint;
            postPayment.dialogsUnused = args;
            postPayment.body = paymentJson;
            postPayment.progressMessage = "Saving Payment...";

            if (MyApplication.formMode == 1) {
                postPayment.method = "POST";
            }
            if (MyApplication.formMode == 2) {
                postPayment.method = "PUT";
            }

            postPayment.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only in formMode 1. An empty date field is set to today in dd/MM/yyyy. The picker is
     * limited to the range from the start of the selected financial year up to the current time.
     */
    protected void setupDatePicker() {
        TextInputLayout dteDate = findViewById(R.id.dteDate);
        TextView txtPaymentDate = findViewById(R.id.txtPaymentDate);
        Calendar calendar = Calendar.getInstance();
        if (txtPaymentDate.getText().toString().equals("")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtPaymentDate.setText(dateFormat.format(calendar.getTime()));
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar minCal = Calendar.getInstance();
        try {
            // If DateFrom cannot be parsed, minCal stays at the current time.
            minCal.setTime(dateFormat.parse(fromDates[selectedFyIndex]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Left at the current time, so future dates cannot be picked.
        Calendar maxCal = Calendar.getInstance();

        dteDate.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens on today's date, whatever the field already holds.
                Calendar calendarNew = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(MyPaymentsDetails.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // zero-pad day and month to two digits
                        String day = String.valueOf(dayOfMonth).length() < 2 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                        // DatePicker months are zero-based, hence the +1. For example, dayOfMonth
                        // 7 in month 0 gives "07/01".
                        String monthx = String.valueOf(month + 1).length() < 2 ? "0" + (month + 1) : String.valueOf(month + 1);
                        txtPaymentDate.setText(day + "/" + monthx + "/" + year);
                    }

                },
                        calendarNew.get(Calendar.YEAR),
                        calendarNew.get(Calendar.MONTH),
                        calendarNew.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                // The bounds are applied to the picker widget of the dialog that is already
                // showing.
                datePickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());

            }
        });
    }

    /**
     * Without society data, the welcome line falls back to the generic title.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Housing Portal");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setup order matters. Units and financial years must be loaded before the date picker and
     * savePayment use them. setupPaymentModes runs before loadPayment, so the loaded mode text
     * replaces the default first mode when the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payment_details);

        selectedFyIndex = MyApplication.selectedFyIndex;

        Intent intent = getIntent();
        if (MyApplication.formMode == 2) {
            // Only an edit has a list row to update.
            position = intent.getIntExtra("pos", 0);
        }

        // Read in both modes. setupUnits uses it to preselect a unit, and handleResponse uses it
        // to decide whether the list shows the saved payment.
        selectedUnitId = intent.getStringExtra("SelectedUnitId");

        new CrashReporter(MyPaymentsDetails.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePayment();
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Perform Setup
        setupUnits();
        loadFinancialYears();
        setupPaymentModes();
        if (MyApplication.formMode == 2) {
            loadPayment();

        }
        if (MyApplication.formMode == 1) {
            setupDatePicker();
        }

        showWelcome();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * One-shot request runner. The caller fills url, the args map, body, method and
     * progressMessage, then calls execute(). onPreExecute shows a non-cancelable loading dialog
     * and creates the HTTP client on the UI thread. doInBackground performs the request, and
     * onPostExecute hands the JSON reply to handleResponse back on the UI thread. A new instance
     * is made for each request because an AsyncTask can run only once.
     */
    class PaymentTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url; //the url to establish connection with
        public HashMap dialogsUnused; //arguments sent with the request
        public JSONObject body; //json body to be passed
        public String method = "GET"; //http method
        public String progressMessage = ""; //message to display while operation in progress
        HttpRequester client;
        /**
         * Created with the activity as its context when the task object is built.
         */
        LoadingDialog progressDialog = new LoadingDialog(MyPaymentsDetails.this);

        protected JSONObject sendRequest(Void... params) {
            // Runs on the background thread. The client exists because onPreExecute runs first.
            return client.requestObject(url.toString(), method, dialogsUnused, body, MyPaymentsDetails.this);
        }

        /**
         * On Status "OK", a GET shows the first UnitPayments record and keeps the screen open. A
         * PUT or POST takes the returned record, updates the MyPayments list and closes the
         * screen. An authentication failure closes the screen with a toast, and any other status
         * shows the server's StatusMessage.
         */
        protected void handleResponse(JSONObject object) {
            try {
                progressDialog.dismiss();
                if (object.getString("Status").equals("OK")) {

                    if (method.equals("GET")) {
                        progressDialog.dismiss();
                        // Only the first record of the UnitPayments array is used.
                        payment = object.getJSONArray("UnitPayments").getJSONObject(0);
                        // The loaded record also replaces the shared selectedItem.
                        MyApplication.selectedItem = payment;
                        showPayment(payment);
                    }

                    if (method.equals("PUT") || method.equals("POST")) {
                        payment = object.getJSONArray("UnitPayments").getJSONObject(0);

                        if (method.equals("PUT")) {
                            // Both values are compared as strings. If the payment still belongs to
                            // the listed unit, its row at position is replaced; otherwise it is
                            // removed from that list by PaymentId.
                            if (payment.getString("UnitId").equals(selectedUnitId)) {
                                MyPayments.paymentAdapter.updateItem(position, payment);
                            } else {
                                MyPayments.paymentAdapter.removeItem(Long.parseLong(payment.getString("PaymentId")));
                            }
                        }

                        if (method.equals("POST")) {
                            // A new payment is added to the list only when it belongs to the unit
                            // the list shows.
                            if (payment.getString("UnitId").equals(selectedUnitId)) {
                                MyPayments.paymentAdapter.addItem(payment);
                            }
                        }

                        progressDialog.dismiss();
                        finish();
                    }
                } else if (object.getString("Status").equals("NOT OK") && object.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(MyPaymentsDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialogs.showMessageDialog(object.getString("StatusMessage"), MyPaymentsDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(JSONObject returnValue) {
            handleResponse(returnValue);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // request.
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }
    }

}
