/*
 * Shows the first bill payment of the shared selected-payment record for review and, when Pay is
 * pressed, starts one of three checkout flows chosen by its PartnerCode. In the "GOOGLE PAY" flow,
 * a request goes to the backend billpaygp endpoint and the reply is shown in a status dialog. That
 * dialog's Next button makes a second call to the same endpoint, which captures the payment and
 * opens the receipt screen once a transaction status exists. The "RAZOR PAY" flow opens Razorpay
 * Checkout, and its result comes back through this activity's PaymentResultListener methods. The
 * "PAYU" flow opens PayU CheckoutPro and answers each hash request by posting the data to the
 * backend through PayUHashTask. Every request reads the society id, auth token and society data
 * from shared MyApplication state.
 */
package obvira.appsociety;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.PayUCheckoutPro;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import obvira.appsociety.ui.online_payments.OnlinePaymentReceipt;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class OnlinePaymentReview extends AppCompatActivity implements PaymentResultListener{
    /**
     * Shared helper that shows message dialogs and looks up collection types by id.
     */
    SocietyActivity helper = new SocietyActivity();
    String googlePayPackage = "com.google.android.apps.nbu.paisa.user";
    int googlePayRequestCode = 123;
    /**
     * Holds the most recent Google Pay status dialog, so that a successful capture in
     * PaymentRequestTask can dismiss it before finishing the activity.
     */
    AlertDialog statusDialog;

    /**
     * Returns the text "true" or "false" instead of a boolean, and is used to build the Razorpay
     * method flags. For example, ("upi","upi") gives "true" and ("card","upi") gives "false".
     * Because string1 is the receiver, a null second argument gives "false".
     */
    protected String equalsAsString (String string1, String string2){
        return string1.equals(string2)?"true":"false" ;
    }

    /**
     * Builds the Google Pay status dialog from the reply to the initiate call. A Status of "OK"
     * shows a green sent message; any other Status shows StatusMessage in red, along with a note
     * to check past payments.
     */
    private void showOnlinePaymentStatus(JSONObject jObject){
        android.view.LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.activity_onlinepayment_review_status,null,false);
        TextView txtStatus = (TextView)view.findViewById(R.id.txtStatus);
        TextView txtPmtNote = (TextView)view.findViewById(R.id.txtPmtNote);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OnlinePaymentReview.this);
        // If a JSONException occurs, the layout's default texts stay in place and the dialog is
        // still shown.
        try {

            if (jObject.getString("Status").equals("OK")) {
                txtStatus.setTextColor(ContextCompat.getColor(OnlinePaymentReview.this,R.color.colorgreen));
                txtStatus.setText("PAYMENT REQUEST SENT");
            } else {
                txtPmtNote.setText("Check status or Retry from 'Past Payments' tab before initiating a new transaction.");
                txtStatus.setTextColor(ContextCompat.getColor(OnlinePaymentReview.this, R.color.colorred));
                txtStatus.setText(jObject.getString("StatusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The button is registered with no listener and wired after show(), because getButton
        // returns null until the dialog is shown. A listener attached that way does not dismiss
        // the dialog automatically, so the user can press Next again.
        alertDialogBuilder.setPositiveButton("Next",null);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface alertDialogBuilder,int id){
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.setTitle("GOOGLE PAY REQUEST");
        alertDialogBuilder.setView(view);
        AlertDialog alertDialog = alertDialogBuilder.create();
        statusDialog = alertDialog;
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (jObject.getString("Status").equals("OK")){

                        // Captures using RefNo from the same selected-payment record. The dialog
                        // stays open, so a capture that reports no status yet can be retried with
                        // Next.
                        capturePayment(MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0).getString("RefNo"));
                    } else{
                        alertDialog.dismiss();
                        OnlinePaymentReview.this.finish();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Calls the same billpaygp endpoint as initiateGooglePay, but sends the reference as
     * "referenceno" instead of "refno" and tags the task "capturegooglepay". The parameter name is
     * what tells the two calls apart on the shared URL.
     */
    protected void capturePayment(String refno){
        try {
            URL reviewURL = new URL(getResources().getString(R.string.baseapiurl)+"billpaygp");
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            params.put("referenceno",refno);

            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = reviewURL;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "GET";
            paymentRequestTask.loadingMessage = "Capturing Payment...";
            paymentRequestTask.action = "capturegooglepay";
            paymentRequestTask.context = this;
            paymentRequestTask.execute();

        } catch (MalformedURLException e) { e.printStackTrace(); }
    }

    /**
     * Sends the Google Pay payment request for the given reference. A reply with Status "OK" leads
     * to showOnlinePaymentStatus through PaymentRequestTask.
     */
    protected void initiateGooglePay(String refno){
        try {
            URL reviewURL = new URL(getResources().getString(R.string.baseapiurl)+"billpaygp");
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            params.put("refno",refno);

            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = reviewURL;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "GET";
            paymentRequestTask.loadingMessage = "Sending Payment Request...";
            paymentRequestTask.action = "initiategooglepay";
            paymentRequestTask.context = this;
            paymentRequestTask.execute();

        } catch (MalformedURLException e) { e.printStackTrace(); }
    }

    /**
     * Generic backend call for the Google Pay flow. The caller must set url, params, method,
     * action and context before execute(), because doInBackground reads them. The action string
     * decides how onPostExecute handles an "OK" reply.
     */
    public class PaymentRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public JSONObject body;
        public String loadingMessage = "";
        public String method = "GET";
        public String action = "";
        public String fallback = "";
        public Context context;

        /**
         * Created together with the task, shown in onPreExecute and dismissed at the start of
         * onPostExecute or in its JSON error handler.
         */
        ProgressDialog progressDialog = new ProgressDialog(OnlinePaymentReview.this);

        @Override
        protected JSONObject doInBackground(Void... params1) {
            // Runs off the UI thread. apiClient already exists because onPreExecute runs on the UI
            // thread before this method.
            return apiClient.requestObject(url.toString(), method, params, body, context);
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            try {
                progressDialog.dismiss();
                if (jObject.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        if (action.equals("initiategooglepay")) {
                            showOnlinePaymentStatus(jObject);
                        }
                        if (action.equals("capturegooglepay")){
                            if (jObject.getString("Status").equals("OK")){
                                // isNull is true when GPPaymentEntities is missing or JSON null,
                                // which means the backend has no transaction record yet. The user
                                // is told to retry with Next.
                                if(jObject.isNull("GPPaymentEntities")) {
                                    Toast.makeText(OnlinePaymentReview.this,"Payment status is not available yet, please try again.",Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray gpEntities = jObject.getJSONArray("GPPaymentEntities");
                                    JSONObject transactionDetails = gpEntities.getJSONObject(0);
                                    // Only the first entity's transactionStatus.status is read.
                                    // Any value other than PAYMENT_NOT_INITIATED opens the receipt
                                    // with ReceiptCaller 1 and an empty RPPaymentId, because this
                                    // flow has no Razorpay id.
                                    String transactionStatus = transactionDetails.getJSONObject("transactionStatus").getString("status");
                                    if (transactionStatus.equals("PAYMENT_NOT_INITIATED")){
                                        Toast.makeText(OnlinePaymentReview.this,"We haven't received the payment, please open Google Pay, make the payment and return to this screen.",Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent intent = new Intent(context, OnlinePaymentReceipt.class);
                                        intent.putExtra("ReceiptCaller", 1);
                                        intent.putExtra("RPPaymentId", "");
                                        OnlinePaymentReview.this.startActivity(intent);
                                        if (statusDialog != null) {
                                            statusDialog.dismiss();
                                        }
                                        OnlinePaymentReview.this.finish();
                                    }
                                }
                            }
                        }
                    }
                } else if (jObject.getString("Status").equals("NOT OK") && jObject.getString("StatusMessage").equals("Authentication Failed")) {
                    hashResult = "ERROR";
                    Toast.makeText(OnlinePaymentReview.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    OnlinePaymentReview.this.finish();
                } else {
                    // Any other non-OK reply shows the backend's StatusMessage and keeps the user
                    // on this screen.
                    helper.showMessageDialog(jObject.getString("StatusMessage"),OnlinePaymentReview.this,"OK, got it!",null);
                }

            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
            // Making the dialog non-cancellable keeps the user from dismissing it and acting on
            // the screen while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        HttpRequester apiClient;
    }
    /**
     * Outcome of the latest PayU hash request: either the returned hash string or "ERROR".
     * PaymentRequestTask also sets it on authentication failure.
     */
    String hashResult = "";
    /**
     * Posts PayU hash data to the backend and returns the result to PayU's listener under the
     * requested hashName. Every path in onPostExecute calls the listener, with an empty map on
     * failure.
     */
    public class PayUHashTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public JSONObject body;
        public String method = "GET";
        public String emptyText = "";
        public PayUHashGenerationListener listener = null;

        @Override
        protected JSONObject doInBackground(Void... params1) {
            JSONObject jObject;
            jObject = apiClient.requestObject(url.toString(), method, params, body, context);
            try {
                // hashResult is set here on the background thread and set again from the same
                // reply in onPostExecute.
                if (jObject.getString("Status").equals("OK")){
                    hashResult = jObject.getString("PUHashMobile");
                } else {
                    hashResult = "ERROR";
                }
            } catch (JSONException e) {
                hashResult = "ERROR";
                e.printStackTrace();
            }

            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject jObject) {
            try {
                if (jObject.getString("Status").equals("OK")){

                    hashResult = jObject.getString("PUHashMobile");
                    HashMap<String,String> hashMap = new HashMap<String, String>();
                    // The key is the hashName that PayU asked for. For example, a request with
                    // hashName H gets back a map holding one entry, H mapped to the PUHashMobile
                    // value.
                    hashMap.put(hashName, jObject.getString("PUHashMobile"));
                    listener.onHashGenerated(hashMap);
                } else {
                    hashResult = "ERROR";
                    helper.showMessageDialog("Unable to prepare the payment, please try again.",OnlinePaymentReview.this,"OK, got it!",null);
                    // On failure the listener gets an empty map and the user sees a retry message.
                    listener.onHashGenerated(new HashMap<String, String>());
                }

            } catch (JSONException e) {
                hashResult = "ERROR";
                e.printStackTrace();
                helper.showMessageDialog("Unable to prepare the payment, please try again.",OnlinePaymentReview.this,"OK, got it!",null);
                listener.onHashGenerated(new HashMap<String, String>());
            }
        }

        @Override
        protected void onPreExecute() {

            // No progress dialog is shown here, unlike PaymentRequestTask.
            super.onPreExecute();
            apiClient = new HttpRequester();

        }

        HttpRequester apiClient;
        public Context context;
        String hashName;
        HashMap<String, String> extraParams;
    }

    /**
     * Sends the hash request as a POST whose JSON body carries the data. The auth token goes in
     * the query string, and the params map stays empty.
     */
    protected void requestPayUHash(JSONObject bodyParams, PayUHashGenerationListener hashGenerationListener, String hashName, HashMap<String, String> extraParams){

        try {
            String hashURL = getResources().getString(R.string.baseapiurl)+"billpaypuhash?_AuthToken="+MyApplication.authToken;
            URL reviewURL = new URL(hashURL);
            HashMap<String,String> params = new HashMap<String,String>();

            PayUHashTask hashTask = new PayUHashTask();
            hashTask.url = reviewURL;
            hashTask.params = params;
            hashTask.method = "POST";
            hashTask.body = bodyParams;
            hashTask.context = this;
            hashTask.listener = hashGenerationListener;
            hashTask.hashName = hashName;
            hashTask.extraParams = extraParams;
            hashTask.execute();

        } catch (MalformedURLException e) { e.printStackTrace(); }
    }

    /**
     * Builds PayU payment parameters from the review record and opens CheckoutPro. Results arrive
     * through the anonymous PayUCheckoutProListener, and any JSONException while reading fields
     * stops the payment before it opens.
     */
    protected void startPayUPayment(JSONObject reviewInfo) {
        PayUPaymentParams.Builder builder = new PayUPaymentParams.Builder();

        try {
            HashMap<String, String> additionalParams = new HashMap<>();
            // The udf1 to udf5 fields carry the society name, fee, tax, society code and bill
            // payment id into the PayU transaction.
            additionalParams.put("udf1", MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            additionalParams.put("udf2", reviewInfo.getString("Fee"));
            additionalParams.put("udf3", reviewInfo.getString("Tax"));
            additionalParams.put("udf4", reviewInfo.getString("SocietyCode"));
            additionalParams.put("udf5", reviewInfo.getString("BillPayId"));

            String pmtMode = reviewInfo.getString("PmtMode");
            // PmtMode must have the form "gateway/mode" with a '/', because index 1 is read. For
            // example, "X/upi" sets pg to "X" and adds the three UPI entries; a mode other than
            // debitcard or upi adds nothing.
            String[] pmtModeDetailsArr = pmtMode.split("/");
            additionalParams.put("pg", pmtModeDetailsArr[0]);

            switch (pmtModeDetailsArr[1]) {
                case "debitcard":
                    additionalParams.put("Debit Card", "Debit Card");
                    break;
                case "upi":
                    additionalParams.put("Google Pay", "Google Pay");
                    additionalParams.put("PhonePe", "Phone Pay");
                    additionalParams.put("PAYTM", "PAYTM");
                    break;
            };

            // RefNo serves as the transaction id, and the user credential is built as
            // "PUKey:RefNo".
            builder.setAmount(reviewInfo.getString("FinalAmount"))                          // Amount
                    .setIsProduction(true)                    // Production environment
                    .setProductInfo("Maintenance Bill Payment")                     // Product Name or description
                    .setKey(reviewInfo.getString("PUKey"))                       // Merchant key
                    .setPhone(reviewInfo.getString("PayerMobile"))                          // User Phone number
                    .setTransactionId(reviewInfo.getString("RefNo"))           // Transaction ID
                    .setFirstName(reviewInfo.getString("PayerName"))                             // User First name
                    .setEmail(reviewInfo.getString("PayerEmail"))                          // User Email ID
                    .setSurl("https://api.billing.example/payuresponse.aspx")                 // Success URL (surl)
                    .setFurl("https://api.billing.example/payuresponse.aspx")                 // Failure URL (furl)
                    .setUserCredential(reviewInfo.getString("PUKey")+":"+reviewInfo.getString("RefNo"))
                    .setAdditionalParams(additionalParams);

            PayUPaymentParams payUPaymentParams = builder.build();

            PayUCheckoutProConfig checkoutProConfig = new PayUCheckoutProConfig();
            checkoutProConfig.setMerchantName("Estate Desk");
            checkoutProConfig.setMerchantLogo(R.mipmap.ic_launcher);

            PayUCheckoutPro.open(this,payUPaymentParams,checkoutProConfig, new PayUCheckoutProListener() {

                @Override
                public void onPaymentSuccess(Object response) {
                    //Cast response object to HashMap
                    HashMap<String, Object> result = (HashMap<String, Object>) response;
                    String payuResponse = (String)result.get("payuResponse");
                    String merchantResponse = (String)result.get("merchantResponse");
                }

                @Override
                public void onPaymentFailure(Object response) {
                    //Cast response object to HashMap
                    HashMap<String, Object> result = (HashMap<String, Object>) response;
                    String payuResponse = (String)result.get("payuResponse");
                    String merchantResponse = (String)result.get("merchantResponse");
                }

                @Override
                public void onPaymentCancel(boolean isTxnInitiated) {

                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    // Errors reported by PayU are shown to the user in a message dialog.
                    String errorMessage = errorResponse.getErrorMessage();
                    helper.showMessageDialog(errorMessage,OnlinePaymentReview.this,"OK! Got it",null);
                }

                @Override
                public void setWebViewProperties(WebView webView, Object o) {
                    // No custom WebView properties
                }

                @Override
                public void generateHash(HashMap<String, String> valueMap, PayUHashGenerationListener hashGenerationListener) {
                    // PayU supplies the hash name and the string to hash. The request goes to the
                    // backend only when both are non-empty; otherwise nothing is sent and the
                    // listener is not called.
                    String hashName = valueMap.get("hashName");
                    String hashData = valueMap.get("hashString");
                    if(!TextUtils.isEmpty(hashName) && !TextUtils.isEmpty(hashData)){
                        // The hash is generated by the backend, with the salt that it keeps
                        JSONObject bodyParams = new JSONObject();
                        try {
                            bodyParams.put("SocietyId", MyApplication.societyId);
                            bodyParams.put("data",hashData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String,String> extraParams = new HashMap<String, String>();
                        requestPayUHash(bodyParams,hashGenerationListener,hashName,extraParams);
                    }
                }
            });



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Razorpay Checkout for the review record, prefilling the payer details and limiting the
     * payment methods to PmtMode. The outcome comes back to onPaymentSuccess or onPaymentError.
     */
    protected void startRazorPayCheckout(JSONObject reviewInfo){
        try {
            final Activity activity = this;
            Checkout co = new Checkout();
            co.setKeyID(reviewInfo.getString("RazorPayKey"));
            co.setImage(R.mipmap.ic_launcher);

            JSONObject options = new JSONObject();
            options.put("key",reviewInfo.getString("RazorPayKey"));
            // Amount in paise
            double d1 = Double.parseDouble(reviewInfo.getString("FinalAmount")) * 100;
            // Rounding fixes floating-point drift. For example, FinalAmount "19.99" times 100
            // gives 1998.9999999999998, which rounds to "1999", and "1180.50" gives "118050".
            String d2 = String.valueOf(Math.round(d1));
            options.put("amount",d2);
            options.put("currency","INR");
            options.put("name","Estate Desk");
            options.put("description","Society Contribution");
            options.put("order_id",reviewInfo.getString("OrderId"));
            JSONObject prefill = new JSONObject();
            prefill.put("name",reviewInfo.getString("PayerName"));
            prefill.put("email",reviewInfo.getString("PayerEmail"));
            prefill.put("contact",reviewInfo.getString("PayerMobile"));
            options.put("prefill",prefill);

            JSONObject methods = new JSONObject();
            // Each flag is "true" only when PmtMode equals that exact name. For example, PmtMode
            // "card" yields card "true", with netbanking and upi "false".
            methods.put("netbanking",equalsAsString("netbanking",reviewInfo.getString("PmtMode")));
            methods.put("card",equalsAsString("card",reviewInfo.getString("PmtMode")));
            methods.put("upi",equalsAsString("upi",reviewInfo.getString("PmtMode")));
            options.put("method",methods);

            JSONObject transferObj = new JSONObject();
            transferObj.put("refno",reviewInfo.getString("RefNo"));
            transferObj.put("society", MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            transferObj.put("unit",reviewInfo.getString("UnitNo"));
            double d3 = Double.parseDouble(reviewInfo.getString("Amount"));
            // Writes the amount without trailing zeros. For example, "1000.00" parses to 1000.0,
            // BigDecimal.valueOf gives 1000.0, stripTrailingZeros makes it 1E+3, and toPlainString
            // gives "1000".
            String d4 = java.math.BigDecimal.valueOf(d3).stripTrailingZeros().toPlainString();
            transferObj.put("amount",d4);
            transferObj.put("fee",reviewInfo.getString("Fee"));
            transferObj.put("tax",reviewInfo.getString("Tax"));

            options.put("notes",transferObj);

            // The checkout result is delivered to this activity, which implements
            // PaymentResultListener.
            co.open(activity, options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the review screen from one BillPayments entry. A missing key stops the filling at that
     * point, leaving the later fields unchanged.
     */
    protected void showPaymentDetails(JSONObject reviewInfo){
        TextView txtRefNo = (TextView)findViewById(R.id.txtRefNo);
        TextView txtUnitNo = (TextView)findViewById(R.id.txtUnitNo);
        TextView txtPayerName = (TextView)findViewById(R.id.txtPayerName);
        TextView txtPayerEmail = (TextView)findViewById(R.id.txtPayerEmail);
        TextView txtPayerMobile = (TextView)findViewById(R.id.txtMobileNo);
        TextView txtPmtMode = (TextView)findViewById(R.id.txtPmtMode);
        TextView txtAmount = (TextView)findViewById(R.id.txtAmount);
        TextView txtFee = (TextView)findViewById(R.id.txtFee);
        TextView txtTax = (TextView)findViewById(R.id.txtTax);
        TextView txtFinalAmount = (TextView)findViewById(R.id.txtFinalAmount);
        TextView txtPmtNote = (TextView)findViewById(R.id.txtPmtNote);
        TextView txtCollectionType = (TextView)findViewById(R.id.txtCollectionType);

        try {
            txtRefNo.setText(reviewInfo.getString("RefNo"));
            txtUnitNo.setText(reviewInfo.getString("UnitNo"));
            txtPayerName.setText(reviewInfo.getString("PayerName"));
            txtPayerEmail.setText(reviewInfo.getString("PayerEmail"));
            txtPayerMobile.setText(reviewInfo.getString("PayerMobile"));
            // The payment mode is shown as "PmtMode - PartnerCode".
            txtPmtMode.setText(reviewInfo.getString("PmtMode")+" - "+reviewInfo.getString("PartnerCode"));
            txtAmount.setText(reviewInfo.getString("Amount"));
            txtFee.setText(reviewInfo.getString("Fee"));
            txtTax.setText(reviewInfo.getString("Tax"));
            txtFinalAmount.setText(reviewInfo.getString("FinalAmount"));
            // Only GOOGLE PAY payments replace the note with the help text; otherwise the layout's
            // own text stays.
            if (reviewInfo.getString("PartnerCode").equals("GOOGLE PAY")){
                txtPmtNote.setText(R.string.google_pay_help);
            }

            // Looks up the collection type id in the society's CollectionTypes list. A negative
            // index leaves the collection type field unchanged.
            int collectionTypeIdx = helper.findIndexByValue(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes"), "CollectionTypeId", reviewInfo.getString("CollectionTypeId"));
            if (collectionTypeIdx >= 0) {
                txtCollectionType.setText(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes").getJSONObject(collectionTypeIdx).getString("CollectionTypeDesc"));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    protected void showWelcomeMessage(){
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        // When no society data is loaded yet, a generic welcome is shown instead of the society
        // name.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Estate Desk");
        } else {
            try {
                txtWelcome.setText("Welcome to "+MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepayment_review);
        // Preloads Razorpay Checkout so it opens faster when the user pays.
        Checkout.preload(this);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnPay = (Button)findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each click reads the first BillPayments entry. PartnerCode is compared
                    // exactly, so a code matching none of the three branches does nothing.
                    JSONObject reviewInfo = MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0);
                    if (reviewInfo.getString("PartnerCode").equals("GOOGLE PAY")){
                        TextView txtRefNo = (TextView)findViewById(R.id.txtRefNo);
                        // The reference comes from the displayed RefNo, which showPaymentDetails
                        // filled from this same record.
                        initiateGooglePay(txtRefNo.getText().toString());
                    }
                    if (reviewInfo.getString("PartnerCode").equals("RAZOR PAY")){
                        startRazorPayCheckout(reviewInfo);
                    }
                    if (reviewInfo.getString("PartnerCode").equals("PAYU")){
                        startPayUPayment(reviewInfo);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnlinePaymentReview.this.finish();
            }
        });

        try {
            showPaymentDetails(MyApplication.selectedPayment.getJSONArray("BillPayments").getJSONObject(0));
        } catch (JSONException e) { e.printStackTrace(); }

        showWelcomeMessage();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the application's visible flag while this screen is paused; onResume sets it
        // again.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        Intent intent = new Intent(this, OnlinePaymentReceipt.class);
        intent.putExtra("ReceiptCaller",1);
        intent.putExtra("RPPaymentId",razorpayPaymentId);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onPaymentError(int i, String s) {
        // On a Razorpay error, its message is shown and the review screen stays open so the user
        // can press Pay again.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
}
