/*
 * Collects contact details and a message from the form, validates them, and posts them as a JSON
 * body to an email endpoint through an AsyncTask. The reply either opens a thank-you dialog that
 * closes the screen or shows the server's message. The screen finishes whenever it stops, and
 * onPostExecute checks for that before touching the UI.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Enquiry extends BaseActivity {

    SocietyActivity dialogs = new SocietyActivity();

    /**
     * Checks name, contact number, email and address in that order, stopping at the first empty
     * one. The message field is optional. If all are present it sends the request.
     */
    protected void sendEnquiry(View v) {

        EditText txtName = findViewById(R.id.txtName);
        EditText txtContactNumber = findViewById(R.id.txtContactNumber);
        EditText txtContactEmail = findViewById(R.id.txtContactEmail);
        EditText txtMessage = findViewById(R.id.txtMessage);
        EditText txtAddress = findViewById(R.id.txtAddress);

        if (txtName.getText().toString().trim().equals("")) {

            dialogs.showMessageDialog("Please enter your Name.", this, "OK, Got it!", txtName);

        } else if (txtContactNumber.getText().toString().equals("")) {

            dialogs.showMessageDialog("Please enter your contact number (with STD Code)", this, "OK, Got it!", txtContactNumber);

        } else if (txtContactEmail.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Please provide your email address.", this, "OK, Got it!", txtContactEmail);

        } else if (txtAddress.getText().toString().trim().equals("")) {
            dialogs.showMessageDialog("Please provide your name of the Society and full Address.", this, "OK, Got it!", txtAddress);

        } else {

            EnquiryRequestTask mytask = new EnquiryRequestTask();

            try {

                URL url = new URL("https://api.residencehub.example/api/email");
                HashMap hashMap = new HashMap();

                JSONObject postObj = new JSONObject();

                // accumulate on a fresh JSONObject acts like put, since each key is added only
                // once.
                postObj.accumulate("EmailType", 1);
                postObj.accumulate("FromName", txtName.getText().toString().trim().toUpperCase());
                postObj.accumulate("FromEmailAddress", txtContactEmail.getText().toString().trim().toLowerCase());
                // Parsing to a long rejects anything but an optional sign and digits, and also
                // numbers beyond the long range. The NumberFormatException is caught below, where
                // a dialog is shown and nothing is sent.
                postObj.accumulate("MobileNumber", Long.parseLong(txtContactNumber.getText().toString().trim()));
                postObj.accumulate("MessageBody", txtMessage.getText().toString().trim());
                postObj.accumulate("PostalAddress", txtAddress.getText().toString().trim());

                // The same JSON goes both as the "enquiry" parameter, as text, and as the request
                // body.
                hashMap.put("enquiry", postObj.toString());

                mytask.url = url;
                mytask.params = hashMap;
                mytask.body = postObj;

                mytask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                dialogs.showMessageDialog("Please enter a valid contact number (digits only).", this, "OK, Got it!", txtContactNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enquiry);

        new CrashReporter(this);

        setSupportActionBar(findViewById(R.id.toolbar));

        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEnquiry(v);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    /**
     * Any stop, including leaving the app, closes the form and discards what was typed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    /**
     * One-shot POST task. The caller sets url, params and body before execute().
     */
    class EnquiryRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap params;
        public JSONObject body;

        HttpRequester api;
        LoadingDialog loadingDialog = new LoadingDialog(Enquiry.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            return request(params);
        }

        /**
         * A null result means request caught an exception. In that case the dialog is only
         * dismissed and the form stays open for another try.
         */
        protected void handleResult(JSONObject result) {

            if (result == null) {
                loadingDialog.dismiss();
                return;
            }

            EditText txtName = findViewById(R.id.txtName);

            try {

                // Each branch dismisses the dialog itself before showing its own message.
                if (result.getString("Status").equals("OK")) {

                    loadingDialog.dismiss();

                    AlertDialog.Builder myDialog = new AlertDialog.Builder(Enquiry.this);
                    myDialog.setMessage("Thank you for writing to us. We shall get in touch with you soon. " +
                            "An acknowledgement email has also been sent to the email address you provided. " +
                            "If you did not receive the acknowledgement in next 30 minutes, please try " +
                            "sending this email again after verifying your email address and internet connection.");
                    myDialog.setPositiveButton("Thanks", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Closing the screen only after the user taps the dialog's button
                            // keeps the confirmation visible until then.
                            finish();

                        }
                    });
                    myDialog.create().show();

                } else {

                    loadingDialog.dismiss();
                    // Shows the server's text, with the name field passed as the one the dialog
                    // refers to.
                    dialogs.showMessageDialog(result.getString("StatusMessage"), Enquiry.this, "OK, Got it!", txtName);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }


        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The screen finishes when it stops, so a reply that comes later has no window to show in.
            if (isFinishing()) return;
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage("Sending your Email...");
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // Created here, before doInBackground calls request.
            api = new HttpRequester();
        }

        /**
         * Any exception from the HTTP call becomes a null result, which handleResult treats as a
         * silent failure.
         */
        protected JSONObject request(Void... params) {
            try {
                return api.requestObject(url.toString(), "POST", this.params, body, Enquiry.this);
            } catch (Exception e) {
                loadingDialog.dismiss();
                e.printStackTrace();
                return null;
            }


        }
    }
}
