/*
 * Shows a housing society member's dashboard for the chosen financial year and sends taps on its
 * cards to other screens. Every request goes through the inner ApiTask. ApiTask shows a blocking
 * loading dialog, calls HttpRequester off the UI thread and, on an OK status, routes the reply by
 * apiName. The dashboard reply is stored under "Dashboard" in MyApplication.userData and then
 * drawn by showDashboardData, while ledger and ledger-group replies are kept in MyApplication and
 * cached to text files. Values the next screen needs, such as the selected ledger and the voucher
 * type, go into MyApplication static fields rather than into the intent.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.card.MaterialCardView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that needs MyApplication.currentFinancialYear and MyApplication.userData to be set
 * before it starts, because onCreate reads the year id straight away and loadDashboard reads the
 * UserId.
 */
public class UserDashboard extends BaseActivity {

    /**
     * Helper instance used here for cached file reads and writes and for message dialogs; its
     * formatNumber is called statically.
     */
    SocietyActivity storage = new SocietyActivity();
    /**
     * Parallel arrays that showFyPicker fills in the order of the society's FinancialYears list,
     * so fyIds[i] is the id of the year named fyNames[i]. They stay null until the picker is first
     * opened.
     */
    String[] fyNames = null;
    Integer[] fyIds = null;
    /**
     * Adapter over fyNames for the picker's drop-down, rebuilt each time the picker opens with at
     * least one year.
     */
    ArrayAdapter fyAdapter;

    /**
     * Starts an asynchronous GET for the given year's dashboard, and ApiTask.onPostExecute handles
     * the reply under apiName "dashboard". If the user data has no UserId, getString throws, the
     * error is only printed and no request is sent.
     */
    private void loadDashboard(long FYId) {
        try {
            URL sUrl = new URL("https://api.housing-ledger.example/api/dashboard");
            HashMap<String, String> params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_UserId", MyApplication.userData.getString("UserId"));
            params.put("_FYId", String.valueOf(FYId));
            ApiTask loadAdminDashboardTask = new ApiTask();
            loadAdminDashboardTask.requestUrl = sUrl;
            loadAdminDashboardTask.params = params;
            loadAdminDashboardTask.httpMethod = "GET";
            // This name must match the string checked in onPostExecute, or the reply is dropped
            // after the status check.
            loadAdminDashboardTask.apiName = "dashboard";
            loadAdminDashboardTask.loadingMessage = "Getting Dashboard Data...";
            loadAdminDashboardTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dashboard cards from the "Dashboard" object that ApiTask stored in
     * MyApplication.userData, and sets each card's tap action. Nothing happens when user data is
     * missing or its Dashboard is null. Any JSON or date parse error is printed and stops the
     * method at that point, so later cards keep their earlier text and listeners.
     */
    private void showDashboardData() {
        // Server dates arrive as yyyy-MM-dd'T'HH:mm:ss and are shown as day/month/two-digit year.
        // dtSrc uses the default locale, while dt7 is fixed to US.
        final SimpleDateFormat dtSrc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final SimpleDateFormat dt7 = new SimpleDateFormat("dd/MM/yy", Locale.US);
        if (MyApplication.userData != null){
            try {
                if (!MyApplication.userData.isNull("Dashboard")){
                    final JSONObject dashboard = MyApplication.userData.getJSONObject("Dashboard");
                    TextView currentFYShortDesc = (TextView) findViewById(R.id.txtCurrentFY);
                    TextView txtLastBillDate = (TextView) findViewById(R.id.txtLastBillDate);
                    TextView txtLastBillDueDate = (TextView) findViewById(R.id.txtLastBillDueDate);
                    TextView txtBankBalance = (TextView) findViewById(R.id.txtBankBalance);
                    TextView txtBankBalanceDate = (TextView) findViewById(R.id.txtBankBalanceDate);
                    TextView txtCashBalance = (TextView) findViewById(R.id.txtCashBalance);
                    TextView txtCashBalanceDate = (TextView) findViewById(R.id.txtCashBalanceDate);
                    TextView txtUnPostedBills = (TextView) findViewById(R.id.txtUnPostedBR);
                    TextView txtUnPostedReceipts = (TextView) findViewById(R.id.txtUnPostedCR);
                    TextView txtUnPostedBankPayments = (TextView) findViewById(R.id.txtUnPostedBP);
                    TextView txtUnPostedCashPayments = (TextView) findViewById(R.id.txtUnPostedCP);
                    TextView txtReportedPayments = (TextView) findViewById(R.id.txtReportedPayments);
                    MaterialCardView cvFY = (MaterialCardView) findViewById(R.id.cvFY);
                    MaterialCardView cvLastBill = (MaterialCardView) findViewById(R.id.cvLastBill);
                    MaterialCardView cvBankBalance = (MaterialCardView) findViewById(R.id.cvBankBalance);
                    MaterialCardView cvCashBalance = (MaterialCardView) findViewById(R.id.cvCashBalance);
                    MaterialCardView cvUnPostedBills = (MaterialCardView) findViewById(R.id.cvUnPostedBR);
                    MaterialCardView cvUnPostedReceipts = (MaterialCardView) findViewById(R.id.cvUnPostedCR);
                    MaterialCardView cvUnPostedBankPayments = (MaterialCardView) findViewById(R.id.cvUnPostedBP);
                    MaterialCardView cvUnPostedCashPayments = (MaterialCardView) findViewById(R.id.cvUnPostedCP);
                    MaterialCardView cvReportedPayments = (MaterialCardView) findViewById(R.id.cvReportedPayments);
                    MaterialCardView cvRentersExpired = (MaterialCardView) findViewById(R.id.cvRentersExpired);
                    MaterialCardView cvRentersExpiring = (MaterialCardView) findViewById(R.id.cvRentersExpiring);
                    currentFYShortDesc.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"));
                    // Each date falls back to "N/A" when its key is null or absent, since isNull
                    // is true in both cases.
                    if (dashboard.isNull("LastBillDate")){
                        txtLastBillDate.setText("N/A");
                    } else {
                        txtLastBillDate.setText(dt7.format(dtSrc.parse(dashboard.getString("LastBillDate"))));
                    }
                    if (dashboard.isNull("LastBillDueDate")){
                        txtLastBillDueDate.setText("N/A");
                    } else {
                        txtLastBillDueDate.setText(dt7.format(dtSrc.parse(dashboard.getString("LastBillDueDate"))));
                    }
                    // The balance card depends on its date: when the date is null the amount is
                    // not read at all and the label goes back to the plain title.
                    if (dashboard.isNull("DefaultBankBalanceDate")){
                        txtBankBalance.setText("N/A");
                        txtBankBalanceDate.setText("Bank Balance");
                    } else {
                        // The amount is parsed to a double and turned back into text before
                        // formatting, so "1500" reaches formatNumber as "1500.0". A non-numeric
                        // value throws NumberFormatException, which is not one of the exceptions
                        // caught here.
                        txtBankBalance.setText("Rs. " + SocietyActivity.formatNumber(String.valueOf(Double.parseDouble(dashboard.getString("DefaultBankBalance"))), 0));
                        txtBankBalanceDate.setText("Bank As of " + dt7.format(dtSrc.parse(dashboard.getString("DefaultBankBalanceDate"))));
                    }
                    if (dashboard.isNull("CashBalanceDate")){
                        txtCashBalance.setText("N/A");
                        txtCashBalanceDate.setText("Cash Balance");
                    } else {
                        txtCashBalance.setText("Rs. " + SocietyActivity.formatNumber(String.valueOf(Double.parseDouble(dashboard.getString("CashBalance"))), 0));
                        txtCashBalanceDate.setText("Cash As of " + dt7.format(dtSrc.parse(dashboard.getString("CashBalanceDate"))));
                    }
                    // The unposted and reported counts are shown exactly as the server sends them,
                    // with no formatting.
                    txtUnPostedBills.setText(dashboard.getString("UnPostedBR"));
                    txtUnPostedReceipts.setText(dashboard.getString("UnPostedCR"));
                    txtUnPostedBankPayments.setText(dashboard.getString("UnPostedBP"));
                    txtUnPostedCashPayments.setText(dashboard.getString("UnPostedCP"));
                    txtReportedPayments.setText(dashboard.getString("ReportedPayments"));
                    // Listeners are set afresh on each full run, replacing those from the previous
                    // load, so after a refresh the ledger cards read that load's dashboard object.
                    cvFY.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFyPicker(view.getContext());
                        }
                    });
                    cvLastBill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent barScreen = new Intent(UserDashboard.this, BillBatch.class);
                            startActivity(barScreen);
                        }
                    });
                    cvBankBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONObject settings = new JSONObject();
                            try {
                                // The ledger to show goes through the shared selectedLedger
                                // rather than through the intent. It must therefore be set before
                                // startActivity.
                                settings.put("LedgerId", Long.parseLong(dashboard.getString("BankLedgerId")));
                                MyApplication.selectedLedger = settings;
                                Intent LedgerView = new Intent(UserDashboard.this, LedgerView.class);
                                LedgerView.putExtra("Label", "Ledger View");
                                startActivity(LedgerView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    cvCashBalance.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONObject settings = new JSONObject();
                            try {
                                // Cash counterpart of the bank card; only the ledger id key
                                // differs, and the same shared selectedLedger must be set before
                                // startActivity.
                                settings.put("LedgerId", Long.parseLong(dashboard.getString("CashLedgerId")));
                                MyApplication.selectedLedger = settings;
                                Intent LedgerView = new Intent(UserDashboard.this, LedgerView.class);
                                LedgerView.putExtra("Label", "Ledger View");
                                startActivity(LedgerView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Voucher codes follow openVoucher's switch: unposted bills open a Bank
                    // Receipt (1), receipts a Cash Receipt (3), bank payments a Bank Payment (0)
                    // and cash payments a Cash Payment (2).
                    cvUnPostedBills.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVoucher(view.getContext(), 1);
                        }
                    });
                    cvUnPostedReceipts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVoucher(view.getContext(), 3);
                        }
                    });
                    cvUnPostedBankPayments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVoucher(view.getContext(), 0);
                        }
                    });
                    cvUnPostedCashPayments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openVoucher(view.getContext(), 2);
                        }
                    });
                    cvReportedPayments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUnitPayments(view.getContext());
                        }
                    });
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the year list from societyData and shows a dialog for switching the current financial
     * year. If the list cannot be read, the error is printed and no dialog opens.
     */
    private void showFyPicker(Context c) {
        try {
            // FinancialYears is looked up again on each access; both arrays take its length, so
            // index i lines up across the list and the two arrays.
            fyNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject s = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyNames[i] = s.getString("FYShortDesc");
                fyIds[i] = Integer.parseInt(s.getString("FYId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_select_fy, null, false);
        final AutoCompleteTextView fyInput = dialogLayout.findViewById(R.id.spnFY);
        // With an empty year list no adapter is set and the field stays blank, so SWITCH can only
        // show the prompt toast.
        if (fyNames.length > 0) {
            fyAdapter = new ArrayAdapter(c, R.layout.spinner, fyNames);
            fyInput.setAdapter(fyAdapter);
            try {
                // Passing false sets the current year's name without running the adapter's filter.
                fyInput.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setPositiveButton("SWITCH", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // replaced after show() so the dialog stays open when nothing is selected
            }
        });
        builder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setMessage("Switch Financial Year");

        dialog.setView(dialogLayout);
        dialog.show();
        fyInput.requestFocus();

        // getButton returns the button only once the dialog is shown, so the real SWITCH handler
        // is attached after show(). This View listener replaces the builder's handler, which means
        // the dialog closes only through the explicit dismiss below.
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean wantToCloseDialog;
                // A blank or unknown selection leaves the dialog open and only shows a toast. The
                // dialog closes only after one of the listed years is chosen.
                if (Arrays.asList(fyNames).indexOf(fyInput.getText().toString()) < 0) {
                    wantToCloseDialog = false;
                    Toast.makeText(c, "Select a Financial Year to Switch", Toast.LENGTH_LONG).show();
                } else {
                    wantToCloseDialog = true;
                    try {
                        // Rebuilds both arrays and takes the year whose FYId equals the id at the
                        // chosen name's index. For example, picking the name at index 2 sets
                        // currentFinancialYear to the entry whose FYId equals fyIds[2]. If two
                        // years share a short description, indexOf finds the first, so that year
                        // is used.
                        for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                            JSONObject s = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                            fyNames[i] = s.getString("FYShortDesc");
                            fyIds[i] = Integer.parseInt(s.getString("FYId"));
                            if (s.getString("FYId").equals(String.valueOf(fyIds[Arrays.asList(fyNames).indexOf(fyInput.getText().toString())]))){
                                MyApplication.currentFinancialYear = s;
                            }
                        }
                        // Requests the dashboard for the newly set year. The FY card's text
                        // changes only when showDashboardData runs on the reply.
                        loadDashboard(Long.parseLong(MyApplication.currentFinancialYear.getString("FYId")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (wantToCloseDialog)
                    dialog.dismiss();
            }
        });
    }

    /**
     * Fetches ledger groups in the background; under apiName "getledgergroups", onPostExecute
     * stores them in MyApplication.ledgerGroupData and caches them to LedgerGroups.txt.
     */
    protected void fetchLedgerGroups() {
        try {
            URL ledgerGetUrl = new URL("https://api.housing-ledger.example/api/ledgergroup");
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiTask fetchLedgerGroupsTask = new ApiTask();
            fetchLedgerGroupsTask.requestUrl = ledgerGetUrl;
            fetchLedgerGroupsTask.params = params;
            fetchLedgerGroupsTask.httpMethod = "GET";
            fetchLedgerGroupsTask.loadingMessage = "Getting Ledger Groups...";
            fetchLedgerGroupsTask.apiName = "getledgergroups";
            fetchLedgerGroupsTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches ledgers in the background; under apiName "getledgers", onPostExecute stores them in
     * MyApplication.ledgerData and caches them to Ledgers.txt.
     */
    protected void fetchLedgers() {
        try {
            URL ledgerGetUrl = new URL("https://api.housing-ledger.example/api/ledger");
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiTask fetchLedgersTask = new ApiTask();
            fetchLedgersTask.requestUrl = ledgerGetUrl;
            fetchLedgersTask.params = params;
            fetchLedgersTask.httpMethod = "GET";
            fetchLedgersTask.loadingMessage = "Getting Ledgers...";
            fetchLedgersTask.apiName = "getledgers";
            fetchLedgersTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void openUnitPayments(Context c) {
        Intent intent = new Intent(c, UnitPayments.class);
        c.startActivity(intent);
    }

    /**
     * Sets MyApplication's voucher type fields for VoucherCode and opens the Voucher screen.
     * Ledgers and ledger groups come from the cached text files when present. Otherwise a fetch is
     * started, and because it runs asynchronously, ledgerData may still be null on that tap, so
     * the user is asked to try again.
     */
    protected void openVoucher(Context c, Integer VoucherCode) {
        try {
            if(storage.fileExists(UserDashboard.this, "Ledgers.txt")){
                MyApplication.ledgerData = new JSONObject(storage.readTextFile(UserDashboard.this, "Ledgers.txt"));
            } else {
                fetchLedgers();
            }
            if(storage.fileExists(UserDashboard.this, "LedgerGroups.txt")){
                MyApplication.ledgerGroupData = new JSONObject(storage.readTextFile(UserDashboard.this, "LedgerGroups.txt"));
            } else {
                fetchLedgerGroups();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only ledger data decides whether the screen opens; missing ledger groups do not block
        // it.
        if (MyApplication.ledgerData != null && !MyApplication.ledgerData.isNull("Ledgers")) {
            Intent intent = new Intent(c, Voucher.class);
            // Codes map to name, type id and ledger filter: 0 Bank Payment 8 "Bank-Cr;", 1 Bank
            // Receipt 6 "Bank-Dr;", 2 Cash Payment 7 "Cash-Cr;", 3 Cash Receipt 3 "Cash-Dr;", 4
            // Journal Voucher 9 "None". Any other code leaves the previous values in place and
            // still starts Voucher.
            switch (VoucherCode){
                case 0:
                    MyApplication.voucherTypeName = "Bank Payment";
                    MyApplication.voucherTypeId = 8L;
                    MyApplication.voucherLedgerFilter = "Bank-Cr;";
                    break;
                case 1:
                    MyApplication.voucherTypeName = "Bank Receipt";
                    MyApplication.voucherTypeId = 6L;
                    MyApplication.voucherLedgerFilter = "Bank-Dr;";
                    break;
                case 2:
                    MyApplication.voucherTypeName = "Cash Payment";
                    MyApplication.voucherTypeId = 7L;
                    MyApplication.voucherLedgerFilter = "Cash-Cr;";
                    break;
                case 3:
                    MyApplication.voucherTypeName = "Cash Receipt";
                    MyApplication.voucherTypeId = 3L;
                    MyApplication.voucherLedgerFilter = "Cash-Dr;";
                    break;
                case 4:
                    MyApplication.voucherTypeName = "Journal Voucher";
                    MyApplication.voucherTypeId = 9L;
                    MyApplication.voucherLedgerFilter = "None";
                    break;
            }
            // The intent carries no extras, and the voucher type travels only through the
            // MyApplication fields set above, so they must be set before this call.
            c.startActivity(intent);
        } else {
            storage.showMessageDialog("Still retrieving Ledgers.... please try again after a few seconds.", UserDashboard.this, "OK, Got It!", null);
        }
    }

    /**
     * Names the society in the welcome line when society data is loaded; if its short name cannot
     * be read, the layout's own text stays.
     */
    protected void showWelcomeText() {
        TextView welcomeTextView = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeTextView.setText("Welcome to Housing Ledger");
        } else {
            try {
                welcomeTextView.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Draws the welcome text, wires the refresh button and makes the first dashboard request;
        // the cards are filled only when that reply arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_screen_dashboard);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcomeText();
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Refresh reloads whichever year is current, which the FY picker may have
                    // changed since the screen opened.
                    loadDashboard(Long.parseLong(MyApplication.currentFinancialYear.getString("FYId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            loadDashboard(Long.parseLong(MyApplication.currentFinancialYear.getString("FYId")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * One-shot request runner: callers set requestUrl, params, httpMethod, apiName and
     * loadingMessage before execute(). onPreExecute reads loadingMessage, and onPostExecute routes
     * the reply by httpMethod and apiName. An AsyncTask can run only once, so each request builds
     * a new instance.
     */
    public class ApiTask extends AsyncTask<Void, Void, JSONObject> {
        public URL requestUrl;
        HttpRequester apiClient;
        public HashMap params;
        public JSONObject body;
        public String loadingMessage = "";
        public String apiName = "";
        public String httpMethod = "GET";
        /**
         * Created along with the task, so each request has its own dialog, shown in onPreExecute
         * and dismissed in onPostExecute.
         */
        LoadingDialog loadingDialog = new LoadingDialog(UserDashboard.this);

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // Runs off the UI thread. No caller in this class sets body, so only params go with
            // each request.
            return apiClient.requestObject(requestUrl.toString(), httpMethod, params, body, UserDashboard.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // Only an OK reply to a GET is routed, and a reply whose apiName matches none of
                // the three names is dropped without notice.
                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        if (apiName.equals("dashboard")){
                            MyApplication.userData.put("Dashboard", result.getJSONObject("Dashboard"));
                            showDashboardData();
                        }
                        if (apiName.equals("getledgers")) {
                            MyApplication.ledgerData = result;
                            storage.saveJsonFile(result, UserDashboard.this, "Ledgers.txt");
                        }
                        if (apiName.equals("getledgergroups")) {
                            MyApplication.ledgerGroupData = result;
                            storage.saveJsonFile(result, UserDashboard.this, "LedgerGroups.txt");
                        }
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    // An authentication failure closes this screen after a toast; any other non-OK
                    // status shows the server's message in a dialog.
                    Toast.makeText(UserDashboard.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    storage.showMessageDialog(result.getString("StatusMessage"), UserDashboard.this, "OK, got it!", null);
                }
                // The loading dialog is dismissed on every branch, including after finish(), and
                // also in the catch when a key is missing.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created here on the UI thread, before doInBackground uses it.
            apiClient = new HttpRequester();
        }
    }
}
