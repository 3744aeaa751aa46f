/*
 * Shows the first pending bill payment from the app-wide settings and, when Pay is pressed, hands
 * it to the checkout route that matches its partner code. For "GOOGLE PAY" it asks the server to
 * send a payment request and shows a status dialog. The dialog's Next button asks the server to
 * capture the payment, and the receipt screen opens once the reported transaction status is
 * anything other than not-initiated. For "RAZOR PAY" it opens the Razorpay checkout with options
 * built from the payment, and the checkout reports back through the listener methods. Every server
 * call goes through ApiRequestTask, whose action field decides how the reply is handled. All of
 * this expects MyApplication.settingsObject to hold a non-empty "BillPayments" array before the
 * screen is created.
 */
package obvira.appsociety.ui.online_payments;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so that the checkout opened in openRazorPay reports its outcome
 * to onPaymentSuccess and onPaymentError on this same activity.
 */
public class OnlinePaymentReview extends BaseActivity implements PaymentResultListener {

    /**
     * Helper used to show server messages in dialogs and to look up a collection type by its id.
     */
    SocietyActivity utils = new SocietyActivity();
    String googlePayPackage = "com.google.android.apps.nbu.paisa.user";
    int googlePayRequestCode = 123;

    /**
     * Set to "ERROR" when the server rejects the auth token, just before the screen finishes.
     */
    String paymentStatus = "";

    /**
     * Holds the dialog built by showStatusDialog so that a successful capture can dismiss it
     * before finishing; it stays null until the first initiate reply arrives.
     */
    AlertDialog statusDialog;

    /**
     * One-shot request: the caller fills url, params, method, action, context and loadingMessage,
     * then calls execute. onPreExecute shows the loading dialog and creates the client,
     * doInBackground sends the request, and onPostExecute passes the JSON to handleResponse on the
     * UI thread. An AsyncTask can run only once, so each call builds a new task.
     */
    public class  ApiRequestTask extends AsyncTask{

        public URL url;
        public HashMap params;
        public JSONObject body;
        public Context context;
        public String loadingMessage = "";
        public String method = "GET";
        /**
         * Picks the success branch in handleResponse: "initiategooglepay" or "capturegooglepay".
         */
        public String action = "";
        public String extra = "";

        HttpRequester client;
        /**
         * Bound to the outer activity, so the task has to be created while that activity exists.
         */
        LoadingDialog loadingDialog = new LoadingDialog(OnlinePaymentReview.this);

        @Override
        protected Object doInBackground(Object[] objects) {
            // Callers pass an empty Void[] to execute, so the array that arrives here really is a
            // Void[] and the cast holds; runRequest ignores it.
            return runRequest((Void[]) objects);
        }

        protected JSONObject runRequest(Void... param)
        {
            String URLText = url.toString();
            // body is never set by the callers in this class, so it stays null; only the query
            // params carry data.
            return client.requestObject(URLText,method, params,body, context);
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the UI thread with the value returned by doInBackground, which lets
            // handleResponse touch views and start activities.
            handleResponse((JSONObject) object);
        }

        protected void handleResponse(JSONObject jsonObject)
        {
            try {
                // The loading dialog is hidden first so that it closes whatever the status turns
                // out to be.
                loadingDialog.hideDialog();
                if (jsonObject.getString("Status").equals("OK"))
                {
                    if (method.equals("GET"))
                    {
                        // This branch is reached only when Status is "OK", so showStatusDialog
                        // always takes its green "PAYMENT REQUEST SENT" path here.
                        if (action.equals("initiategooglepay")) {
                            showStatusDialog(jsonObject);
                        }
                        if (action.equals("capturegooglepay")) {
                            if (jsonObject.getString("Status").equals("OK")) {
                                // isNull is true for a missing key as well as for JSON null; in
                                // either case nothing happens and the status dialog stays open so
                                // Next can be pressed again.
                                if (!jsonObject.isNull("GPPaymentEntities")) {
                                    JSONObject transactionStatus = jsonObject.getJSONArray("GPPaymentEntities").getJSONObject(0)
                                            .getJSONObject("transactionStatus");
                                    String status = transactionStatus.getString("status");
                                    // "PAYMENT_NOT_INITIATED" keeps the user on this screen with
                                    // the dialog open, so they can pay and press Next again; any
                                    // other status value counts as done and opens the receipt.
                                    if (status.equals("PAYMENT_NOT_INITIATED")) {
                                        Toast.makeText(OnlinePaymentReview.this,
                                                    "We haven't received the payment, please open Google Pay, make the payment and return to this screen.",
                                                    Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent intent = new Intent(context, OnlinePaymentReceipt.class);
                                        // Same ReceiptCaller value as the Razorpay success path,
                                        // but with an empty payment id, because this route has no
                                        // checkout id.
                                        intent.putExtra("ReceiptCaller", 1);
                                        intent.putExtra("RPPaymentId", "");
                                        startActivity(intent);
                                        // The dialog is dismissed before finish so that it does
                                        // not outlive the activity's window.
                                        if (statusDialog != null) {
                                            statusDialog.dismiss();
                                        }
                                        finish();
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // Only the exact message "Authentication Failed" closes the screen; any other
                    // "NOT OK" message, or any other Status value, is shown in a dialog and the
                    // user stays here.
                    if (jsonObject.getString("Status").equals("NOT OK")) {
                        if (jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                            Toast.makeText(OnlinePaymentReview.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                            paymentStatus = "ERROR";
                            finish();
                        } else {
                            utils.showMessageDialog(jsonObject.getString("StatusMessage"), OnlinePaymentReview.this,
                                    "OK, got it!", null);
                        }
                    } else {
                        utils.showMessageDialog(jsonObject.getString("StatusMessage"), OnlinePaymentReview.this,
                                "OK, got it!", null );
                    }
                }
            } catch (JSONException e) {
                    // Reached, for example, when a reply lacks "Status" or "StatusMessage"; the
                    // loading dialog is hidden again so it cannot remain stuck on screen.
                    loadingDialog.hideDialog();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Made non-cancelable so the user cannot dismiss the spinner while the request is
            // still running.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created here, on the UI thread, before doInBackground needs it.
            client = new HttpRequester();
        }
    }

    /**
     * Builds the Google Pay result dialog from its own layout. If Status is not "OK", the text
     * turns red and shows the server message along with a retry note.
     */
    private void showStatusDialog(JSONObject subJSONObject) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_onlinepayment_review_status, null, false);
        TextView tvStatus = view.findViewById(R.id.txtStatus);
        TextView tvPmtNote = view.findViewById(R.id.txtPmtNote);

        AlertDialog.Builder builder = new AlertDialog.Builder(OnlinePaymentReview.this);

        try {
            if (subJSONObject.getString("Status").equals("OK")) {
                tvStatus.setTextColor(ContextCompat.getColor(OnlinePaymentReview.this, R.color.colorgreen));
                tvStatus.setText("PAYMENT REQUEST SENT");
            } else {
                tvPmtNote.setText("Check status or Retry from 'Past Payments' tab before initiating a new transaction.");
                tvStatus.setTextColor(ContextCompat.getColor(OnlinePaymentReview.this, R.color.colorred));
                tvStatus.setText(subJSONObject.getString("StatusMessage"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener starts as null and is replaced after show. getButton returns null before
        // the dialog is shown, and a listener attached directly to the button keeps the dialog
        // open on click.
        builder.setPositiveButton("Next", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("GOOGLE PAY REQUEST");
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        // Stored so that handleResponse can close this dialog after a completed capture.
        statusDialog = dialog;
        dialog.show();
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On "OK", Next starts a capture with the RefNo of the first BillPayments
                    // entry and leaves the dialog open; otherwise Next closes the dialog and the
                    // screen.
                    if (subJSONObject.getString("Status").equals("OK")) {
                        JSONObject payment = MyApplication.settingsObject.getJSONArray("BillPayments").getJSONObject(0);
                        String refNo = payment.getString("RefNo");
                        capturePayment(refNo);
                    } else {
                        dialog.dismiss();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hits the same endpoint as initiateGooglePay. It differs only in the reference parameter
     * name, "referenceno" instead of "refno", and in its action, which sends the reply to the
     * capture branch of handleResponse.
     */
    protected void capturePayment(String refNo) {
        try {
            URL url = new URL("https://api.payments-portal.example/api/billpaygp");
            HashMap params = new HashMap<String,String>();
            String societyId = String.valueOf(MyApplication.societyId);
            String authToken = String.valueOf(MyApplication.authToken);
            params.put("_SocietyId", societyId);
            params.put("_AuthToken",authToken);
            params.put("referenceno", refNo);
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.loadingMessage = "Capturing Payment...";
            task.action = "capturegooglepay";
            task.context = this;
            // An empty Void[] is passed so that the cast in doInBackground holds.
            task.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text "true" or "false" for use as the checkout method flags. The comparison is
     * case-sensitive: "upi" against "upi" gives "true", while "upi" against "UPI" gives "false".
     */
    protected String equalsAsText(String key1, String key2) {
        String ret = "false";
        if (key1.equals(key2)) {
            ret = "true";
        } else {
            ret = "false";
        }
        return ret;
    }

    /**
     * refno comes from the reference text shown in txtRefNo, which fillPaymentDetails fills in.
     */
    protected void initiateGooglePay(String refno) {
        try {
            URL url = new URL("https://api.payments-portal.example/api/billpaygp");
            HashMap params = new HashMap<String,String>();
            String societyId = String.valueOf(MyApplication.societyId);
            String authToken = String.valueOf(MyApplication.authToken);
            params.put("_SocietyId", societyId);
            params.put("_AuthToken",authToken);
            params.put("refno", refno);

            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.loadingMessage = "Sending Payment Request...";
            task.action = "initiategooglepay";
            task.context = this;
            task.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the checkout options from the payment and opens the checkout; the outcome arrives
     * through the PaymentResultListener methods. Any missing payment key throws JSONException, and
     * the checkout is then not opened.
     */
    protected void openRazorPay(JSONObject payment) {
        try {
            final Activity activity = this;
            final Checkout checkApplication = new Checkout();
            String RPKey = payment.getString("RazorPayKey");
            checkApplication.setKeyID(RPKey);
            checkApplication.setImage(R.mipmap.ic_launcher);

            JSONObject options = new JSONObject();
            options.put("key", payment.getString("RazorPayKey"));

            double FinalAmount = Double.parseDouble(payment.getString("FinalAmount"));
            // Example: "1500.25" becomes 150025.0, which rounds to 150025. Rounding also absorbs
            // double error, since 0.29 * 100 is 28.999999999999996, which rounds to 29.
            FinalAmount = FinalAmount * 100;
            // Amount in the smallest currency unit, rounded to a whole number
            String txnAmount = String.valueOf(Math.round(FinalAmount));
            options.put("amount", txnAmount);
            options.put("currency", "INR");
            options.put("name", "HomeHub");
            options.put("description", "Society Contribution");
            // The order id comes from the payment record, so the server must have created it
            // before Pay is pressed.
            options.put("order_id", payment.getString("OrderId"));

            JSONObject prefill = new JSONObject();
            prefill.put("name", payment.getString("PayerName"));
            prefill.put("email", payment.getString("PayerEmail"));
            prefill.put("contact", payment.getString("PayerMobile"));
            options.put("prefill", prefill);

            JSONObject method = new JSONObject();
            // Only the flag whose name equals PmtMode becomes "true". For PmtMode "card",
            // netbanking is "false", card is "true" and upi is "false"; an unmatched mode leaves
            // all three "false".
            method.put("netbanking", equalsAsText("netbanking",payment.getString("PmtMode")));
            method.put("card", equalsAsText("card",payment.getString("PmtMode")));
            method.put("upi", equalsAsText("upi", payment.getString("PmtMode")));
            options.put("method", method);

            JSONObject notes = new JSONObject();
            notes.put("refno", payment.getString("RefNo"));
            // Reads the society short name from the shared society data; if "_Society" or its name
            // is missing, the catch below skips opening the checkout.
            String soctyName = MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName");
            notes.put("society",soctyName);
            notes.put("unit",payment.getString("UnitNo"));
            double Amount = Double.parseDouble(payment.getString("Amount"));
            // Keeps the whole-rupee part for the notes, e.g. "1500.25" parses to 1500.25 and
            // becomes "1500".
            txnAmount = String.valueOf((long) Amount);
            notes.put("amount", txnAmount);
            // Fee and tax go into the notes exactly as the strings found in the payment.
            notes.put("fee", payment.getString("Fee"));
            notes.put("tax", payment.getString("Tax"));
            options.put("notes", notes);

            // Opens the checkout over this activity; the review screen stays underneath until
            // onPaymentSuccess finishes it.
            checkApplication.open(activity, options);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the payment fields into the labels in order. The first missing key throws, which
     * leaves every later label unset.
     */
    protected void fillPaymentDetails(JSONObject payment) {
        TextView tvRefNo = findViewById(R.id.txtRefNo);
        TextView tvUnitNo = findViewById(R.id.txtUnitNo);
        TextView tvPayerName = findViewById(R.id.txtPayerName);
        TextView tvPayerEmail = findViewById(R.id.txtPayerEmail);
        TextView tvMobileNo = findViewById(R.id.txtMobileNo);

        TextView tvPmtMode = findViewById(R.id.txtPmtMode);
        TextView tvAmount = findViewById(R.id.txtAmount);
        TextView tvFee = findViewById(R.id.txtFee);
        TextView tvTax = findViewById(R.id.txtTax);
        TextView tvFinalAmount = findViewById(R.id.txtFinalAmount);
        TextView tvPmtNote = findViewById(R.id.txtPmtNote);
        TextView tvCollectionType = findViewById(R.id.txtCollectionType);

        try {
            tvRefNo.setText(payment.getString("RefNo"));
            tvUnitNo.setText(payment.getString("UnitNo"));
            tvPayerName.setText(payment.getString("PayerName"));
            tvPayerEmail.setText(payment.getString("PayerEmail"));
            tvMobileNo.setText(payment.getString("PayerMobile"));

            tvPmtMode.setText(payment.getString("PmtMode") + " - " + payment.getString("PartnerCode"));
            tvAmount.setText(payment.getString("Amount"));
            tvFee.setText(payment.getString("Fee"));
            tvTax.setText(payment.getString("Tax"));
            tvFinalAmount.setText(payment.getString("FinalAmount"));
            // The help note is shown only for the "GOOGLE PAY" partner code; other partners keep
            // the layout's text.
            if (payment.getString("PartnerCode").equals("GOOGLE PAY")) {
                tvPmtNote.setText(R.string.google_pay_help);
            }
            //Collection Types
            String CollTypeId = payment.getString("CollectionTypeId");
            int index = utils.findIndexByValue(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes"),
                    "CollectionTypeId",CollTypeId);
            // A negative index means no collection type matched, and the label then keeps its
            // layout text.
            if (index >=0) {
                tvCollectionType.setText(MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes")
                        .getJSONObject(index).getString("CollectionTypeDesc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcome() {
        TextView textView = this.findViewById(R.id.txtWelcome);
        // Falls back to a generic welcome when no society data has been loaded.
        if (MyApplication.societyData == null) {
            textView.setText("Welcome to Home Hub");
        }
        else {
            try {
                textView.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName")); } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_onlinepayment_review);

        //Preload the Razor Pay activity for quicker payments
        Checkout.preload(this);

        CrashReporter cr = new CrashReporter(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Button btnPay = findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The payment is read again at click time rather than reused from onCreate.
                    JSONObject payment = MyApplication.settingsObject.getJSONArray("BillPayments").getJSONObject(0);

                    // Each partner code is checked with its own if. The Google Pay request sends
                    // the reference shown on screen rather than reading it from the payment
                    // object.
                    if ((payment.getString("PartnerCode").equals("GOOGLE PAY"))) {
                        TextView tvRefNo = (TextView) findViewById(R.id.txtRefNo);

                        //Initiate Google Pay
                        initiateGooglePay(tvRefNo.getText().toString());
                    }

                    if (payment.getString("PartnerCode").equals("RAZOR PAY")) {
                         openRazorPay(payment);
                    }

                    if (payment.getString("PartnerCode").equals("PAYU")) {
;                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // Fills the labels once at creation; a missing "BillPayments" array leaves them blank,
            // and the error is only printed.
            JSONObject payment = MyApplication.settingsObject.getJSONArray("BillPayments").getJSONObject(0);
            fillPaymentDetails(payment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showWelcome();

        // Keeps the soft keyboard hidden whenever the screen is shown.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // PAYMENT SUCCESS
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Called by the checkout after a successful payment; the receipt screen gets the
        // checkout's payment id.
        Intent intent = new Intent(this, OnlinePaymentReceipt.class);
        intent.putExtra("ReceiptCaller", 1);
        intent.putExtra("RPPaymentId", razorpayPaymentID);
        startActivity(intent);

        // Finishing removes the review screen, so Back from the receipt does not return to a
        // payment that is already made.
        finish();
    }

    // PAYMENT FAILURE
    @Override
    public void onPaymentError(int i, String s) {
        // Shows the description string passed by the checkout. The activity stays open, so the
        // user can press Pay again.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }
}
