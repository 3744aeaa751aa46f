/*
 * Start screen that routes the user into society setup, registration or login. Register and Login
 * open the same dialog with mode 1 or 2. The dialog needs exactly one of mobile number or code,
 * and lookup builds a LookupTask whose URL and params depend on which field was filled. On an OK
 * reply the task either stores the society and opens registration or login (code), or stores the
 * phone lookup and opens UserAction (mobile). Every navigation except the offers page finishes
 * this activity.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.WebViewActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;

import app.common.HttpRequester;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BeginActivity extends BaseActivity {
    /**
     * Instance helper, used here to save the society definition and show server messages.
     */
    SocietyActivity appUtils=new SocietyActivity();


    private void openOffers(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the other buttons, opening offers does not finish this activity, so Back returns
     * here.
     */
    private void setupOffersButton() {
        final BeginActivity activity=this;
        View offersButton = (Button) findViewById(R.id.button_offers);
        offersButton.setOnClickListener( view ->activity.openOffers(view));

    }

    /**
     * Parses SocietyId from _Society as a long and stores the whole reply in MyApplication before
     * saving it through appUtils. If _Society or SocietyId is missing, the JSONException skips all
     * four steps.
     */
    protected void onSocietyLoaded(JSONObject json) {
        try {
            MyApplication.societyId = Long.parseLong(json.getJSONObject("_Society").getString("SocietyId"));
            MyApplication.societyData = json;

            // This runs before handleResult opens the next screen, so registration and login can
            // read the society from MyApplication.
            appUtils.saveSocietyDefinition(json,this);
            appUtils.updateSocietyList(json,this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 labels the dialog Register and mode 2 labels it Login; the mode is then passed
     * unchanged to lookup.
     */
    protected void showModeDialog(int mode) {

        View view = getLayoutInflater().inflate(R.layout.activity_begin_dialog, null, false);
        final EditText mobileNo = (EditText) view.findViewById(R.id.txtMobile);
        final EditText societyCode = (EditText) view.findViewById(R.id.txtSocietyCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // AlertDialog.getButton returns the positive button only after show(), and only when one
        // was declared, so this empty listener creates it for the later replacement.
        builder.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        if (mode == 1)
            dialog.setMessage("Register");
        if (mode == 2)
            dialog.setMessage("Login");
        dialog.setView(view);
        dialog.show();
        mobileNo.requestFocus();

        // The click listener is replaced after show() so the dialog stays open on invalid input
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields empty and both fields filled are each rejected with a toast, and the
                // dialog stays open. Whitespace-only input counts as empty, so only exactly one
                // filled field goes on.
                if (mobileNo.getText().toString().trim().equals("") && societyCode.getText().toString().trim().equals("")) {
                    Toast.makeText(BeginActivity.this, "Provide your 10-digit Mobile Number or 10-char EstateHub Code to get started", Toast.LENGTH_LONG).show();
                } else if (!mobileNo.getText().toString().trim().equals("") && !societyCode.getText().toString().trim().equals("")) {
                    Toast.makeText(BeginActivity.this, "Provide either your 10-digit Mobile Number or 10-char EstateHub Code to get started", Toast.LENGTH_LONG).show();
                } else {
                    // The trimmed field values are passed on.
                    lookup(societyCode.getText().toString().trim(), mobileNo.getText().toString().trim(), mode);
                    // The dialog is closed only after a valid submit; the lookup then shows its
                    // own loading dialog.
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Each open method finishes this activity, so Back does not return to the start screen.
     */
    protected void openLogin() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * The society name from the lookup reply is handed over as the SocietyName extra.
     */
    protected void openRegistration(String societyName) {
        Intent intent = new Intent(this, Registration2.class);
        intent.putExtra("SocietyName", societyName);
        startActivity(intent);
        finish();
    }

    protected void openUserAction(String mobileNo) {
        Intent intent = new Intent(this, UserAction.class);
        intent.putExtra("MobileNo", mobileNo);
        startActivity(intent);
        finish();
    }

    /**
     * A code takes precedence. A non-empty code queries the society endpoint with _Code; otherwise
     * a non-empty mobile number queries the user endpoint with MobileNo. Example: code "" and a
     * ten-digit mobile number set kind to mobileno and keep the number for UserAction.
     */
    protected void lookup(String societyCode, String mobileNo, int mode) {
        LookupTask lookupTask = new LookupTask();
        try {
            HashMap<String, String> params = new HashMap<>();
            // progressMessage stays empty for any mode other than 1 or 2.
            if (!societyCode.equals("")) {
                if (mode == 1)
                    lookupTask.progressMessage = "Validating EstateHub Code for Registration...";
                if (mode == 2)
                    lookupTask.progressMessage = "Validating EstateHub Code for Login...";
                lookupTask.url = new URL("https://api.portal.example/api/society");
                params.put("_Code", societyCode);
                lookupTask.kind = "societycode";
            } else {
                if (!mobileNo.equals("")) {
                    if (mode == 1)
                        lookupTask.progressMessage = "Validating Mobile Number for Registration...";
                    if (mode == 2)
                        lookupTask.progressMessage = "Validating Mobile Number for Login...";
                    lookupTask.url = new URL("https://api.portal.example/api/user");
                    params.put("MobileNo", mobileNo);
                    lookupTask.kind = "mobileno";
                    lookupTask.mobileNo = mobileNo;
                }
            }
            lookupTask.params = params;
            lookupTask.method = "GET";

            // The mode travels with the task so that handleResult can choose between registration
            // and login.
            lookupTask.mode = mode;
            lookupTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin);

        Button btnSetup = (Button) findViewById(R.id.btnSetup);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SocietySetupOptions.class);
                startActivity(intent);
                finish();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModeDialog(1);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModeDialog(2);
            }
        });
        setupOffersButton();
    }

    /**
     * Configured by lookup before execute. kind decides how an OK reply is handled, and mobileNo
     * is set only for mobile lookups.
     */
    class LookupTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap params;
        public String kind = "";
        public int mode = 0;
        public String mobileNo = "";
        public String method = "";
        public String progressMessage = "";
        public JSONObject body;
        LoadingDialog mDialog = new LoadingDialog(BeginActivity.this);
        HttpRequester api;

        @Override
        protected void onPreExecute() {
            mDialog.setMessage(progressMessage);
            mDialog.showDialog();
            // Not cancelable; every path through handleResult dismisses it.
            mDialog.setCancelable(false);
            super.onPreExecute();
            this.api = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any failure becomes null, which handleResult treats as a dismissal with an error
            // message.
            try {
                return this.api.requestObject(this.url.toString(), this.method, this.params, this.body, BeginActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * For Status OK, kind societycode stores the society and opens registration (mode 1) or
         * login (mode 2). Kind mobileno keeps the reply in MyApplication.phoneLookup and opens
         * UserAction. Any other Status shows StatusMessage in a dialog.
         */
        protected void handleResult(JSONObject rest) {
            if (rest == null) {
                mDialog.dismiss();
                Toast.makeText(BeginActivity.this, "Unable to complete the request. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                if (rest.getString("Status").equals("OK")) {
                    if (this.kind.equals("societycode")) {
                        onSocietyLoaded(rest);
                        if (mode == 1)
                            openRegistration(rest.getJSONObject("_Society").getString("SocietyName"));
                        if (mode == 2)
                            openLogin();

                    }
                    if (this.kind.equals("mobileno")) {
                        MyApplication.phoneLookup = rest;
                        openUserAction(mobileNo);

                    }
                    // The dialog is closed after the next activity has been started and finish()
                    // has been called on this one.
                    mDialog.dismiss();
                } else {
                    mDialog.dismiss();
                    appUtils.showMessageDialog(rest.getString("StatusMessage"),BeginActivity.this,"OK, Got it!",null);
                }
            } catch (JSONException e) {
                mDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(JSONObject fulljson) {
            handleResult(fulljson);
        }
    }
}
