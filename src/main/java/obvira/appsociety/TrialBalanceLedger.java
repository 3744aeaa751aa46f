/*
 * Shows the voucher lines of one ledger's trial balance for a date range, and opens a tapped
 * voucher. onCreate reads the ledger id, dates, name and FY from the launching intent, fills the
 * header text, then calls loadTrialBalance, which POSTs a JSON body through TrialBalanceTask. On
 * an "OK" status the task passes the reply to showTrialBalance, which binds the VoucherDetails
 * array to the list. Tapping a row stores the voucher in MyApplication fields and calls
 * loadVoucher, which GETs that voucher through VoucherTask and opens VoucherView. Both tasks end
 * the activity on an "Authentication Failed" reply and show any other failure message in a dialog.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialBalanceLedger extends BaseActivity {
    ListView trialBalanceList;
    /**
     * ledgerId comes from the intent's LedgerId extra and is sent as LedgerId in the trial-balance
     * request body.
     */
    long entityId = 0, ledgerId = 0;
    /**
     * Set in onCreate from intent extras; dateFrom and dateTo go unchanged into the request body
     * and the period label.
     */
    String dateFrom = "", dateTo = "", ledgerName="", financialYear = "";
    /**
     * Static, so one instance is shared by every TrialBalanceLedger; both tasks use it only to
     * show server error messages.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Public and static, and replaced with a new adapter on each showTrialBalance call.
     */
    public static JsonListAdapter ledgerAdapter;
    /**
     * The caller sets url, params, method, jsonObject and progressMessage before execute;
     * requestServer reads them on the background thread.
     */
    public class TrialBalanceTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public JSONObject jsonObject;
        public String progressMessage = "", method = "GET", errorMessage = "";
        HttpRequester apiClient;
        LoadingDialog progressDialog = new LoadingDialog(TrialBalanceLedger.this);
        @Override
        protected JSONObject doInBackground(Void... urls) { return requestServer(urls); }
        /**
         * apiClient is created in onPreExecute, which AsyncTask runs on the UI thread before
         * doInBackground, so it is ready by the time this runs.
         */
        protected JSONObject requestServer(Void... urls) {
            return(apiClient.requestObject(url.toString(), method, params, jsonObject, TrialBalanceLedger.this));
        }
        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }
        /**
         * The dialog is dismissed before any status check, so it closes whatever the outcome. Only
         * POST replies are rendered; an "OK" reply to a GET just closes the dialog.
         */
        protected void handleResponse(JSONObject jasonObject) {
            try {
                progressDialog.dismiss();
                if (jasonObject.getString("Status").equals("OK")) {
                    if (method.equals("POST")) {
                        // what to do if success
                        showTrialBalance(jasonObject);
                    }
                    progressDialog.dismiss();
                } else {
                    // An expired token ends the activity so the user returns to the previous
                    // screen. Any other non-OK reply, e.g. Status "NOT OK" with StatusMessage
                    // "Ledger not found", shows that message in a dialog instead.
                    if ((jasonObject.getString("Status").equals("NOT OK")) && (jasonObject.getString("StatusMessage").equals("Authentication Failed"))) {
                        Toast.makeText(TrialBalanceLedger.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        dialogHelper.showMessageDialog(jasonObject.getString("StatusMessage"),TrialBalanceLedger.this,"OK, got it!",null);
                    }
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            // The message is set before the dialog is shown so it appears with its text while the
            // request runs.
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // A new HttpRequester is made for each execution of the task.
            apiClient = new HttpRequester();
        }
    }
    /**
     * Same flow as TrialBalanceTask, but only a successful GET is acted on: it opens the voucher
     * screen.
     */
    class VoucherTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public JSONObject jsonObject;
        public String progressMessage = "", method = "GET";
        HttpRequester apiClient;
        LoadingDialog progressDialog = new LoadingDialog(TrialBalanceLedger.this);
        @Override
        protected JSONObject doInBackground(Void... urls) { return requestServer(urls); }
        protected JSONObject requestServer(Void... urls) {
            return(apiClient.requestObject(url.toString(), method, params, jsonObject, TrialBalanceLedger.this));
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }
        protected void handleResponse(JSONObject jasonObject) {
            try {
                progressDialog.dismiss();
                if (jasonObject.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        progressDialog.dismiss();
                        // Only the first element of "Vouchers" is used, and it replaces the list
                        // row stored by the item click. An empty array makes getJSONObject(0)
                        // throw JSONException, which is caught below, so no screen opens.
                        MyApplication.selectedVoucher = jasonObject.getJSONArray("Vouchers").getJSONObject(0);
                        Intent intent = new Intent(TrialBalanceLedger.this, VoucherView.class);
                        startActivity(intent);
                    }
                } else {
                    if ((jasonObject.getString("Status").equals("NOT OK")) && (jasonObject.getString("StatusMessage").equals("Authentication Failed"))) {
                        Toast.makeText(TrialBalanceLedger.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        dialogHelper.showMessageDialog(jasonObject.getString("StatusMessage"),TrialBalanceLedger.this,"OK, got it!",null);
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
            apiClient = new HttpRequester();
        }
    }
    /**
     * The auth token travels in the query string and the filters in the JSON body; params stays
     * empty. SocietyId and LedgerGroupId are sent as strings, LedgerId as a number.
     */
    protected void loadTrialBalance() {
        try {
            String webServiceName = "trialbalance";
            String fullURL = "https://api.ledger-host.example/api/" + webServiceName + "?_AuthToken=" + MyApplication.authToken;
            URL getURL = new URL(fullURL);
            HashMap<String, String> params = new HashMap<>();
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("SocietyId",String.valueOf(MyApplication.societyId));
            jsonEntity.put("LedgerGroupId","0");
            jsonEntity.put("LedgerId",ledgerId);
            jsonEntity.put("DateFrom",dateFrom);
            jsonEntity.put("DateTo",dateTo);
            // All fields must be set before execute, since execute runs onPreExecute right away
            // and the background thread then reads them.
            TrialBalanceTask mytask = new TrialBalanceTask();
            mytask.url = getURL;
            mytask.params = params;
            mytask.method = "POST";
            mytask.jsonObject = jsonEntity;
            mytask.progressMessage = "Getting Trial Balance...";
            mytask.execute();
        } catch(MalformedURLException | JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * If TrialBalance or VoucherDetails is missing or null, the adapter gets the empty array, so
     * the list shows no rows.
     */
    protected void showTrialBalance(JSONObject jasonObject) {
        trialBalanceList = (ListView) findViewById(R.id.lvtrialbalance);
        JSONArray voucherDetails = new JSONArray();
        try {
            if (!jasonObject.isNull("TrialBalance") && !jasonObject.getJSONObject("TrialBalance").isNull("VoucherDetails")) {
                voucherDetails = jasonObject.getJSONObject("TrialBalance").getJSONArray("VoucherDetails");
                for (int i = 0; i < voucherDetails.length(); i++) {
                    JSONObject voucherDesc = voucherDetails.getJSONObject(i);
                }
            }
            ledgerAdapter = new JsonListAdapter(TrialBalanceLedger.this,voucherDetails);
            ledgerAdapter.layoutName = "activity_trial_balance_voucher_item";
            ledgerAdapter.listType = "TrialBalanceLedger";
            // The adapter is given the activity's root view as its headerView.
            ledgerAdapter.headerView = findViewById(android.R.id.content).getRootView();
            ledgerAdapter.idKey = "LedgerGroupId";
            trialBalanceList.setAdapter(ledgerAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is attached even when parsing failed. Each item is the JSONObject from
        // VoucherDetails at that position.
        trialBalanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                JSONObject voucher = (JSONObject)(((ListView)parent).getAdapter().getItem(position));
                try {
                    MyApplication.selectedVoucher = voucher;
                    // selectedVoucher is set first; if VoucherTypeDesc is missing the getString
                    // throws and loadVoucher is not called.
                    MyApplication.selectedVoucherType = voucher.getString("VoucherTypeDesc");
                    loadVoucher();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * VoucherId goes in the URL path; id type, society, token and dates are passed to the task in
     * params.
     */
    protected void loadVoucher() {
        try {
            String webServiceName = "voucher/" + MyApplication.selectedVoucher.getString("VoucherId");
            String fullURL = "https://api.ledger-host.example/api/" + webServiceName;
            URL getURL = new URL(fullURL);
            HashMap<String, String> params = new HashMap<>();
            params.put("_IdType", "VoucherId");
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // The TrxnDate is parsed and reformatted as yyyy-MM-dd. parse reads from the start of
            // the string, so any text after the date part is dropped. Both bounds use the same
            // date, so the request covers that single day. An unparseable date throws
            // ParseException, which is caught, and no request is sent.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateFrom = dateFormatter.format(dateFormatter.parse(MyApplication.selectedVoucher.getString("TrxnDate")));
            String dateTo = dateFormatter.format(dateFormatter.parse(MyApplication.selectedVoucher.getString("TrxnDate")));
            params.put("_DateFrom", dateFrom);
            params.put("_DateTo", dateTo);
            VoucherTask mytask = new VoucherTask();
            mytask.url = getURL;
            mytask.params = params;
            mytask.method = "GET";
            mytask.progressMessage = "Getting Voucher Data...";
            mytask.execute();
        } catch(MalformedURLException | JSONException | ParseException e){
            e.printStackTrace();
        }
    }
    /**
     * Uses a generic welcome when no society data is loaded; if _Society or SocietyShortName is
     * missing, the text is left as it was.
     */
    protected void showWelcome() {
        TextView txt = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txt.setText("Welcome to App Society");
        } else {
            try {
                txt.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_balance_ledger);
        Intent intent1 = getIntent();
        // TrialBalanceLedgerGroup puts LedgerId as a string, so it is parsed to long here.
        ledgerId = Long.parseLong(intent1.getStringExtra("LedgerId"));
        dateFrom = intent1.getStringExtra("DateFrom");
        dateTo = intent1.getStringExtra("DateTo");
        ledgerName = intent1.getStringExtra("LedgerName");
        financialYear = intent1.getStringExtra("FY");

        new CrashReporter(this);
        final Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up button is routed by onSupportNavigateUp to onBackPressed, so it acts like the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcome();
        TextView ledger = (TextView) findViewById(R.id.txtItem);
        ledger.setText(ledgerName);
        TextView period = (TextView) findViewById(R.id.txtPeriod);
        period.setText(dateFrom + " to " + dateTo);
        // Called last, because the request body reads ledgerId and the dates set above.
        loadTrialBalance();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
