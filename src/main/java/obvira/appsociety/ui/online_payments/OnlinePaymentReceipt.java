/*
 * Loads one online bill payment receipt from the billpay endpoint and fills the receipt layout
 * with it. onCreate reads the ReceiptCaller and RPPaymentId extras and calls one of three fetch
 * methods. Each fetch method builds society and auth-token parameters from MyApplication plus its
 * own _idtype, then runs a ReceiptRequestTask. The task shows a loading dialog that cannot be
 * cancelled and sends the request off the main thread. Back on the main thread it stores the
 * response in MyApplication.selectedPayment and passes the first BillPayments entry to
 * showReceipt. The fetch methods read selectedPayment, so the caller must set it before opening
 * this screen.
 */
package obvira.appsociety.ui.online_payments;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePaymentReceipt extends BaseActivity {

    /**
     * Value of the ReceiptCaller extra: 0 selects the lookup by top-level BillPayId, and any other
     * value selects one of the two BillPayments-based lookups.
     */
    int receiptCaller = 0;
    /**
     * Never null after onCreate; the empty string means no payment id was passed, which selects
     * fetchReceiptAfterPayment.
     */
    String rpPaymentId = "";

    /**
     * Used here only for its message dialog and for searching a JSON array by field value.
     */
    SocietyActivity dialogHelper = new SocietyActivity();

    // Sends a bill payment request in the background and shows the returned receipt.
    public class ReceiptRequestTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The caller fills these public fields after construction and before execute(); in
         * handleResponse, method and action decide whether an OK response is shown as a receipt.
         */
        public HashMap params;
        public URL url;
        public JSONObject requestBody;
        public Context context;
        public String loadingMessage = "";
        public String method = "GET";
        public String action = "";
        public String label = "";

        HttpRequester apiClient;
        /**
         * Created when the task is constructed and tied to the enclosing activity, so the dialog
         * appears over the receipt screen.
         */
        LoadingDialog loadingDialog = new LoadingDialog(OnlinePaymentReceipt.this);

        protected JSONObject doInBackground(Void... urls) {
            // Runs on a background thread; apiClient is already set because AsyncTask runs
            // onPreExecute on the main thread before this.
            return apiClient.requestObject(url.toString(), method, params, requestBody, context);
        }

        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }

        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Made non-cancellable so the user cannot dismiss the dialog while the request is
            // still running.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        /**
         * Three outcomes: "OK" on a GET paymentreceipt task shows the receipt; "NOT OK" with
         * exactly "Authentication Failed" shows a toast and closes the screen; anything else shows
         * StatusMessage in a dialog. A missing Status or StatusMessage key throws JSONException,
         * which is caught below and leaves the receipt fields unfilled.
         */
        protected void handleResponse(JSONObject response) {
            try {
                loadingDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET") && action.equals("paymentreceipt")) {
                        // Replaces the shared selectedPayment with the full response, so later
                        // reads of it see the BillPayments array form.
                        MyApplication.selectedPayment = response;
                        // Only the first payment is shown; an empty or missing array throws
                        // JSONException before showReceipt runs.
                        JSONObject rcptObject = MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0);
                        showReceipt(rcptObject);
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(OnlinePaymentReceipt.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    dialogHelper.showMessageDialog(response.getString("StatusMessage"), OnlinePaymentReceipt.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                // The error is only logged, so the user is left with an empty receipt screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Status-check lookup. It needs selectedPayment to already hold a BillPayments array, and sends
     * the first entry's BillPayId plus the Razorpay-style RPPaymentId. If that array is missing, a
     * JSONException stops it and nothing is fetched.
     */
    protected void fetchReceiptByRpPaymentId (){
        try {
            URL url = new URL("https://api.residencehub.example/api/billpay");
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("id", MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0).getString("BillPayId"));
            params.put("_idtype", "BillPayIdCheckStatus");
            // onCreate calls this method only when rpPaymentId is non-empty, so this parameter
            // always carries a real id.
            params.put("RPPaymentId", rpPaymentId);

            OnlinePaymentReceipt.ReceiptRequestTask task = new OnlinePaymentReceipt.ReceiptRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.loadingMessage = "Generating Payment Receipt...";
            task.action = "paymentreceipt";
            task.context = this;
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Post-payment lookup with _idtype BillPayIdPostPmt, used when ReceiptCaller is non-zero and
     * no RPPaymentId was passed. Like the status check, it reads BillPayId from the first
     * BillPayments entry, so selectedPayment must already hold that array.
     */
    protected void fetchReceiptAfterPayment (){
        try {
            URL url = new URL("https://api.residencehub.example/api/billpay");
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("id", MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0).getString("BillPayId"));
            params.put("_idtype", "BillPayIdPostPmt");

            OnlinePaymentReceipt.ReceiptRequestTask task = new OnlinePaymentReceipt.ReceiptRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.loadingMessage = "Generating Payment Receipt...";
            task.action = "paymentreceipt";
            task.context = this;
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each field is written in order. The first missing key or bad date throws and stops the rest,
     * so any later fields keep their layout text.
     */
    protected void showReceipt (JSONObject rcptObject){
        TextView txtRefNo = (TextView) findViewById(R.id.txtRefNo);
        TextView txtUnitNo = (TextView) findViewById(R.id.txtUnitNo);
        TextView txtPayerName = (TextView) findViewById(R.id.txtPayerName);
        TextView txtPayerEmail = (TextView) findViewById(R.id.txtPayerEmail);
        TextView txtMobileNo = (TextView) findViewById(R.id.txtMobileNo);
        TextView txtPmtMode = (TextView) findViewById(R.id.txtPmtMode);
        TextView txtAmount = (TextView) findViewById(R.id.txtAmount);
        TextView txtFee = (TextView) findViewById(R.id.txtFee);
        TextView txtTax = (TextView) findViewById(R.id.txtTax);
        TextView txtFinalAmount = (TextView) findViewById(R.id.txtFinalAmount);
        TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
        TextView txtPaymentDate = (TextView) findViewById(R.id.txtPaymentDate);
        TextView txtPmtNote = (TextView) findViewById(R.id.txtPmtNote);
        TextView txtCollectionType = (TextView) findViewById(R.id.txtCollectionType);

        try {
            txtRefNo.setText(rcptObject.getString("RefNo"));
            txtUnitNo.setText(rcptObject.getString("UnitNo"));
            txtPayerName.setText(rcptObject.getString("PayerName"));
            txtPayerEmail.setText(rcptObject.getString("PayerEmail"));
            txtMobileNo.setText(rcptObject.getString("PayerMobile"));
            // For example, PmtMode "UPI" with PartnerCode "X" is shown as "UPI - X".
            txtPmtMode.setText(rcptObject.getString("PmtMode") + " - " + rcptObject.getString("PartnerCode"));
            txtAmount.setText(rcptObject.getString("Amount"));
            txtFee.setText(rcptObject.getString("Fee"));
            txtTax.setText(rcptObject.getString("Tax"));
            // Only the exact status "SUCCESSFUL" counts as received; any other value reads as
            // failed, and the status text is turned red further down.
            if (rcptObject.getString("Status").equals("SUCCESSFUL")) {
                txtFinalAmount.setText("Received Rs. " + rcptObject.getString("FinalAmount"));
            } else {
                txtFinalAmount.setText("Failed Payment for Rs. " + rcptObject.getString("FinalAmount"));
            }
            txtStatus.setText(rcptObject.getString("Status"));

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // Parses a year-month-day value and writes it back as day/month/year. Text after the
            // date, such as a time part, is ignored because parse reads from the start of the
            // string. A value in any other shape throws ParseException, which skips the status
            // colour, the note and the collection type.
            String receiptDate = sdf2.format(sdf1.parse(rcptObject.getString("CreatedDate")));
            txtPaymentDate.setText(receiptDate);

            if (!rcptObject.getString("Status").equals("SUCCESSFUL")) {
                txtStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorred));
            }

            // The help note is set only for this partner code; for every other partner the note
            // keeps its layout text.
            if (rcptObject.getString("PartnerCode").equals("GOOGLE PAY")) {
                txtPmtNote.setText(R.string.google_pay_receipt_help);
            }

            // Skipped when societyData is not loaded. If no collection type matches (index below 0),
            // the field stays as laid out.
            int collectionTypeIndex = MyApplication.societyData == null ? -1 : dialogHelper.findIndexByValue(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes"), "CollectionTypeId", rcptObject.getString("CollectionTypeId"));
            if (collectionTypeIndex >= 0) {
                // Uses the matched index to read that entry's description from the same
                // CollectionTypes array.
                txtCollectionType.setText(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes").getJSONObject(collectionTypeIndex).getString("CollectionTypeDesc"));
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a fixed greeting when society data is not loaded. If the data is loaded but
     * lacks _Society.SocietyShortName, the JSONException leaves the text as laid out.
     */
    protected void showWelcome () {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Residence Hub");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads BillPayId from the top level of selectedPayment, not from a BillPayments array. This is
     * the path used when ReceiptCaller is 0.
     */
    protected void fetchReceiptByBillPayId (){
        try {
            URL url = new URL("https://api.residencehub.example/api/billpay");
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("id", MyApplication.selectedPayment.getString("BillPayId"));
            params.put("_idtype", "BillPayId");

            OnlinePaymentReceipt.ReceiptRequestTask task = new OnlinePaymentReceipt.ReceiptRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.loadingMessage = "Generating Payment Receipt...";
            task.action = "paymentreceipt";
            task.context = this;
            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepayment_receipt);

        new CrashReporter(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the BillPayId lookup.
        receiptCaller = intent.getIntExtra("ReceiptCaller", 0);
        rpPaymentId = intent.getStringExtra("RPPaymentId");
        // Turning null into "" lets the equals check below and the request parameter work without
        // null checks.
        if (rpPaymentId == null) rpPaymentId = "";

        // Caller 0 looks up by top-level BillPayId. Any other caller uses the post-payment lookup
        // when no payment id was passed, and the status check when one was.
        if (receiptCaller == 0) {
            fetchReceiptByBillPayId();
        } else {
            if (rpPaymentId.equals("")) {
                fetchReceiptAfterPayment();
            } else {
                fetchReceiptByRpPaymentId();
            }
        }

        // Runs right after the request starts, so the greeting is shown while the receipt is still
        // loading.
        showWelcome();

        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
