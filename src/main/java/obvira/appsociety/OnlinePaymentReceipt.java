/*
 * Shows the receipt of an online bill payment. On creation, the activity uses the intent extras to
 * pick one of three requests, sends it to the billpay service through a ReceiptTask, and fills the
 * receipt views from the reply. All three requests build the same URL and society and token
 * parameters; they differ only in where the id comes from and in the _idtype they send. The task
 * runs the call behind a dialog the user cannot dismiss. On a reply with Status OK, it stores the
 * reply in MyApplication.billPayData and passes the receipt to showReceipt; other replies close
 * the screen or show the server's message.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class OnlinePaymentReceipt extends AppCompatActivity {

    /**
     * Used for the collection type lookup in showReceipt and for the error alert in ReceiptTask.
     */
    AppHelper helper = new AppHelper();
    /**
     * Read from the ReceiptCaller extra and defaults to 0. Zero selects requestBillPayReceipt; any
     * other value selects one of the two post-payment requests.
     */
    int caller = 0;
    /**
     * Never left null, because onCreate turns a missing extra into "". This keeps the equals check
     * in onCreate from throwing.
     */
    String paymentId = "";

    /**
     * Used when caller is non-zero and a payment id was passed. If the base URL is malformed or a
     * JSON read fails, the exception is only logged, no task starts, and the views keep their
     * layout text.
     */
    protected void requestStatusCheckReceipt(){
        try {
            String serviceName = "billpay";
            String url = getResources().getString(R.string.baseapiurl) + serviceName; //set the url
            URL objUrl = new URL(url);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // Reads the id through the "BillPayments" path of billPayData, unlike
            // requestBillPayReceipt, which reads BillPayId at the top level. billPayData must
            // therefore already hold a reply in this shape before this runs.
            params.put("id", String.valueOf(MyApplication.billPayData.f("BillPayments").d(0).i("BillPayId")));
            params.put("_idtype", "BillPayIdCheckStatus");
            params.put("RPPaymentId", this.paymentId);
            ReceiptTask t = new ReceiptTask();
            t.url = objUrl;
            t.params = params;
            // httpMethod and action must stay "GET" and "paymentreceipt", because onPostExecute
            // only shows a receipt for that exact pair.
            t.httpMethod = "GET";
            t.message = "Generating Payment Receipt...";
            t.action = "paymentreceipt";
            t.context = OnlinePaymentReceipt.this;
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as the status check but without RPPaymentId. It is chosen when caller is
     * non-zero and no payment id was passed.
     */
    protected void requestPostPaymentReceipt(){
        try {
            String serviceName = "billpay";
            String url = getResources().getString(R.string.baseapiurl) + serviceName; //set the url
            URL objUrl = new URL(url);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("id", String.valueOf(MyApplication.billPayData.f("BillPayments").d(0).i("BillPayId")));
            params.put("_idtype", "BillPayIdPostPmt");
            ReceiptTask t = new ReceiptTask();
            t.url = objUrl;
            t.params = params;
            t.httpMethod = "GET";
            t.message = "Generating Payment Receipt...";
            t.action = "paymentreceipt";
            t.context = OnlinePaymentReceipt.this;
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views in order inside a single try block. A JSONException or ParseException at any
     * field stops the rest, so earlier views show reply values while later ones keep their layout
     * text.
     */
    protected void showReceipt(JSONObject receiptObj){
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
            txtRefNo.setText(receiptObj.i("RefNo"));
            txtUnitNo.setText(receiptObj.i("UnitNo"));
            txtPayerName.setText(receiptObj.i("PayerName"));
            txtPayerEmail.setText(receiptObj.i("PayerEmail"));
            txtMobileNo.setText(receiptObj.i("PayerMobile"));
            // Joins two fields with " - ". For example, a mode of "UPI" and a partner code of
            // "GOOGLE PAY" display as "UPI - GOOGLE PAY".
            txtPmtMode.setText(receiptObj.i("PmtMode") + " - " + receiptObj.i("PartnerCode"));
            txtAmount.setText(receiptObj.i("Amount"));
            txtFee.setText(receiptObj.i("Fee"));
            txtTax.setText(receiptObj.i("Tax"));
            // Only the exact, case-sensitive "SUCCESSFUL" counts as received. With a FinalAmount
            // of 1500, this gives "Received Rs. 1500"; any other status gives "Failed Payment for
            // Rs. 1500".
            if (receiptObj.i("Status").equals("SUCCESSFUL")) {
                txtFinalAmount.setText("Received Rs. " + receiptObj.i("FinalAmount"));
            }
            else {
                txtFinalAmount.setText("Failed Payment for Rs. " + receiptObj.i("FinalAmount"));
            }
            txtStatus.setText(receiptObj.i("Status"));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
            // Rewrites the date from year-month-day to day/month/year. parse(String) reads from
            // the start and ignores trailing text, so a time after the date does no harm. A value
            // that does not begin in that shape throws ParseException and skips the remaining
            // fields.
            String dateStr = sdf2.format(sdf1.parse(receiptObj.i("CreatedDate")));
            txtPaymentDate.setText(dateStr);
            // Only non-successful statuses turn red; a successful status keeps the layout colour.
            if(!receiptObj.i("Status").equals("SUCCESSFUL")){
                txtStatus.setTextColor(ContextCompat.d(this, R.color.colorred));
            }
            // Only the exact partner code "GOOGLE PAY" sets the help note; for every other partner
            // the note keeps its layout text.
            if (receiptObj.i("PartnerCode").equals("GOOGLE PAY")) {
                txtPmtNote.setText(R.string.google_pay_receipt_help);
            }
            //show the collection type mentioned in the receipt
            int rowNum = MyApplication.societyData == null ? -1 : helper.findRowIndex(MyApplication.societyData.g("_Society").f("CollectionTypes"), "CollectionTypeId", receiptObj.i("CollectionTypeId"));
            // rowNum is -1 when society data is not loaded. Any negative index leaves the
            // collection type view unchanged, and only a non-negative one is used to read
            // CollectionTypeDesc from the same list it was searched in.
            if(rowNum >= 0){
                txtCollectionType.setText(MyApplication.societyData.g("_Society").f("CollectionTypes").d(rowNum).i("CollectionTypeDesc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a generic greeting when no society data is loaded. If the society name cannot be read,
     * the exception is logged and the view keeps its layout text.
     */
    protected void showWelcomeMessage(){
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null){
            txtWelcome.setText("Welcome to App Society");
        }
        else{
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.g("_Society").i("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default path, taken when caller is 0. It takes BillPayId from the top level of billPayData
     * and sends _idtype BillPayId.
     */
    protected void requestBillPayReceipt(){
        try {
            String serviceName = "billpay";
            String url = getResources().getString(R.string.baseapiurl) + serviceName; //set the url
            URL objUrl = new URL(url);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("id", String.valueOf(MyApplication.billPayData.i("BillPayId")));
            params.put("_idtype", "BillPayId");
            ReceiptTask t = new ReceiptTask();
            t.url = objUrl;
            t.params = params;
            t.httpMethod = "GET";
            t.message = "Generating Payment Receipt...";
            t.action = "paymentreceipt";
            t.context = OnlinePaymentReceipt.this;
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in the request and display
        // methods.
        setContentView(R.layout.activity_onlinepayment_receipt);
        new ActivityHelper(OnlinePaymentReceipt.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // A missing extra gives 0, which leads to the bill pay receipt request.
        this.caller = intent.getIntExtra("ReceiptCaller", 0);
        this.paymentId = intent.getStringExtra("RPPaymentId");
        if (this.paymentId == null){
            this.paymentId = "";
        }
        // caller 0 leads to requestBillPayReceipt. Otherwise, an empty payment id leads to
        // requestPostPaymentReceipt and a non-empty one to requestStatusCheckReceipt.
        if(this.caller == 0){
            requestBillPayReceipt();
        }
        else {
            if (this.paymentId.equals("")) {
                requestPostPaymentReceipt();
            } else{
                requestStatusCheckReceipt();
            }
        }
        //show welcome text
        showWelcomeMessage();
        // Keeps the soft keyboard hidden on this screen.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports to MyApplication that this activity has paused.
        MyApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports to MyApplication that this activity has resumed, pairing with onPause.
        MyApplication.activityResumed();
    }

    /**
     * The caller fills the public fields before execute(). AsyncTask then runs onPreExecute and
     * onPostExecute on the UI thread, and doInBackground in between on a worker thread.
     */
    public class ReceiptTask extends AsyncTask<Void, Void, JSONObject> {
        ApiClient api;
        public URL url;
        public HashMap<String,String> params;
        public JSONObject response;
        /**
         * Bound to the outer activity when the task is constructed, before the caller sets
         * message.
         */
        ProgressDialog progressDialog = new ProgressDialog(OnlinePaymentReceipt.this);
        public Context context;
        public String message = "";
        public String httpMethod = "GET";
        public String action = "";
        public String extra = "";

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // api is created in onPreExecute, which AsyncTask always runs before this method. The
            // response field is passed along unset, because none of the requests assign it.
            return api.makeHttpRequest(this.url.toString(), this.httpMethod, this.params, this.response, this.context);
        }

        @Override
        protected void onPostExecute(JSONObject jObj) {
            try {
                // The dialog is dismissed before the status is read, so it closes on every branch.
                progressDialog.dismiss();
                if (jObj.i("Status").equals("OK")) {
                    if(this.httpMethod.equals("GET")) {
                        if (this.action.equals("paymentreceipt")) {
                            MyApplication.billPayData = jObj;
                            showReceipt(jObj.f("BillPayments").d(0));
                        }
                    }
                } else if(jObj.i("Status").equals("NOT OK") && jObj.i("StatusMessage").equals("Authentication Failed")){
                    // Only the exact pair of "NOT OK" and "Authentication Failed" closes the
                    // screen; every other non-OK reply falls through to the alert.
                    Toast.makeText(OnlinePaymentReceipt.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    // Shows the server's StatusMessage in an alert and leaves the screen open with
                    // its layout text.
                    helper.showAlertDialog(jObj.i("StatusMessage"), OnlinePaymentReceipt.this,"OK, got it!",null);
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(this.message);
            progressDialog.show();
            // Together with setCancelable(false), this keeps the user waiting until onPostExecute
            // dismisses the dialog.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // Created here on the UI thread so that doInBackground finds it ready.
            api = new ApiClient();
        }
    }


}
