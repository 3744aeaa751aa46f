/*
 * Builds its lookup tables in onCreate from the charge types in the cached society definition and
 * from MyApplication.ledgerData, as name arrays with matching id arrays. In edit mode it then
 * fetches the charge named by MyApplication.selectedItem and copies it into the fields. Save
 * checks the fields, maps the chosen names back to ids by position, fills chargeData and sends it
 * through ChargeDetailsRequestTask. That task branches on the HTTP method: a GET fills the form,
 * while a PUT or POST updates or appends the row in Charge's list and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding (editMode 1) or editing (editMode 2) one charge. Charge types come from the
 * cached society definition and ledgers from MyApplication.ledgerData. After a successful save,
 * the server reply is pushed into Charge.chargeAdapter and the screen closes.
 */
public class ChargeDetails extends BaseActivity {

    /**
     * The request body. After an edit-mode GET it is replaced by the server's copy, so keys not on
     * the form, such as ChargeId, stay in the body when saveCharge adds the form values and the
     * PUT is sent.
     */
    JSONObject chargeData = new JSONObject();
    SocietyActivity utils = new SocietyActivity();
    /**
     * Name and id arrays are parallel: entry i of chargeTypeNames has id chargeTypeIds[i], and the
     * same holds for ledgers. saveCharge relies on this.
     */
    String[] chargeTypeNames = null;
    Integer[] chargeTypeIds = null;
    String[] ledgerNames = null;
    Integer[] ledgerIds = null;
    ArrayAdapter chargeTypeAdapter;
    ArrayAdapter ledgerAdapter;

    /**
     * Needs MyApplication.selectedItem set by Charge's context menu; a missing ChargeId throws
     * JSONException, which is only logged, so no request is made.
     */
    protected void loadCharge() {
        try {
            URL url = new URL("https://service.housing-portal.example/api/charge/" + MyApplication.selectedItem.getString("ChargeId"));
            HashMap headers = new HashMap<String,String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ChargeDetailsRequestTask t = new ChargeDetailsRequestTask();
            t.url = url;
            t.headers = headers;
            t.method = "GET";
            t.message = "Getting Charge Data...";
            t.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing false to setText fills the dropdowns without filtering or opening their suggestion
     * lists.
     */
    protected void fillForm(JSONObject chargeData) {
        EditText et = (EditText)findViewById(R.id.txtChargeDesc);
        EditText et2 = (EditText)findViewById(R.id.txtChargeCode);
        EditText et3 = (EditText)findViewById(R.id.txtDefRate);
        CheckBox chkLink = (CheckBox)findViewById(R.id.chkLink);
        CheckBox chkInterest = (CheckBox)findViewById(R.id.chkInterest);
        CheckBox chkNOC = (CheckBox)findViewById(R.id.chkNOC);
        CheckBox chkGST = (CheckBox)findViewById(R.id.chkGST);
        AutoCompleteTextView spnChargeType = (AutoCompleteTextView)findViewById(R.id.spnChargeType);
        AutoCompleteTextView spnLedger = (AutoCompleteTextView)findViewById(R.id.spnLedger);

        try {
            et2.setText(chargeData.getString("ChargeCode"));
            et.setText(chargeData.getString("ChargeDescription"));
            et3.setText(chargeData.getString("DefaultRate"));
            spnChargeType.setText(chargeData.getString("ChargeTypeDesc"),false);
            spnLedger.setText(chargeData.getString("LedgerName"),false);

            // Flags arrive as strings; any value other than "false" checks the box, e.g. "true"
            // checks it.
            if (chargeData.getString("LinkedToArea").equals("false")) {
                chkLink.setChecked(false);
            } else {
                chkLink.setChecked(true);
            }
            if (chargeData.getString("InterestApplicableFlag").equals("false")) {
                chkInterest.setChecked(false);
            } else {
                chkInterest.setChecked(true);
            }
            if (chargeData.getString("NOCApplicableFlag").equals("false")) {
                chkNOC.setChecked(false);
            } else {
                chkNOC.setChecked(true);
            }
            if (chargeData.getString("GSTApplicableFlag").equals("false")) {
                chkGST.setChecked(false);
            } else {
                chkGST.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the type arrays from _Society.ChargeTypes. Ids are sent as strings and parsed to
     * integers. With an empty array no adapter is set, so any typed type fails the lookup in
     * saveCharge.
     */
    protected void loadChargeTypes() {
        AutoCompleteTextView spnChargeType = (AutoCompleteTextView)findViewById(R.id.spnChargeType);

        try {
            chargeTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("ChargeTypes").length()];
            chargeTypeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("ChargeTypes").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("ChargeTypes").length(); i++) {
                JSONObject jo = MyApplication.societyData.getJSONObject("_Society").getJSONArray("ChargeTypes").getJSONObject(i);
                chargeTypeNames[i] = jo.getString("ChargeTypeDesc");
                chargeTypeIds[i] = Integer.parseInt(jo.getString("ChargeTypeId"));
            }

            if (chargeTypeNames.length > 0) {
                chargeTypeAdapter = new ArrayAdapter(this, R.layout.spinner, chargeTypeNames);
                spnChargeType.setAdapter(chargeTypeAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as loadChargeTypes, reading the Ledgers array of MyApplication.ledgerData.
     */
    protected void loadLedgers() {
        AutoCompleteTextView spnLedger = (AutoCompleteTextView)findViewById(R.id.spnLedger);

        try {
            ledgerNames = new String[MyApplication.ledgerData.getJSONArray("Ledgers").length()];
            ledgerIds = new Integer[MyApplication.ledgerData.getJSONArray("Ledgers").length()];
            for (int i = 0; i < MyApplication.ledgerData.getJSONArray("Ledgers").length(); i++) {
                JSONObject jo = MyApplication.ledgerData.getJSONArray("Ledgers").getJSONObject(i);
                ledgerNames[i] = jo.getString("LedgerName");
                ledgerIds[i] = Integer.parseInt(jo.getString("LedgerId"));
            }

            if (ledgerNames.length > 0) {
                ledgerAdapter = new ArrayAdapter(this, R.layout.spinner, ledgerNames);
                spnLedger.setAdapter(ledgerAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void saveCharge() {
        EditText et = (EditText)findViewById(R.id.txtChargeDesc);
        EditText et2 = (EditText)findViewById(R.id.txtChargeCode);
        EditText et3 = (EditText)findViewById(R.id.txtDefRate);
        CheckBox chkLink = (CheckBox)findViewById(R.id.chkLink);
        CheckBox chkInterest = (CheckBox)findViewById(R.id.chkInterest);
        CheckBox chkNOC = (CheckBox)findViewById(R.id.chkNOC);
        CheckBox chkGST = (CheckBox)findViewById(R.id.chkGST);
        AutoCompleteTextView spnChargeType = (AutoCompleteTextView)findViewById(R.id.spnChargeType);
        AutoCompleteTextView spnLedger = (AutoCompleteTextView)findViewById(R.id.spnLedger);


        // Checks run in a fixed order: code, description, type, ledger. Only the first empty one
        // is reported, and the offending field is passed to the dialog. Code and description are
        // trimmed; the dropdown texts are not.
        if (et2.getText().toString().trim().equals("")) {
            utils.showMessageDialog("Enter a code for this Charge",this,"OK, Got it!",et2);
        } else if (et.getText().toString().trim().equals("")) {
            utils.showMessageDialog("Enter a description for this Charge",this,"OK, Got it!",et);
        } else if (spnChargeType.getText().toString().equals("")) {
            utils.showMessageDialog("Select a Charge Type",this,"OK, Got it!",spnChargeType);
        } else if (spnLedger.getText().toString().equals("")) {
            utils.showMessageDialog("Select an Accounting Ledger for this Charge",this,"OK, Got it!",spnLedger);
        } else {
            // An exact text match is needed. For example, with names ["Maintenance","Water"],
            // typing "Water" gives index 1 and so sends chargeTypeIds[1], while "water" gives -1
            // and the error below.
            int chargeTypeIndex = Arrays.asList(chargeTypeNames).indexOf(spnChargeType.getText().toString());
            int ledgerIndex = Arrays.asList(ledgerNames).indexOf(spnLedger.getText().toString());
            if (chargeTypeIndex < 0) {
                utils.showMessageDialog("Select a Charge Type",this,"OK, Got it!",spnChargeType);
                return;
            }
            if (ledgerIndex < 0) {
                utils.showMessageDialog("Select an Accounting Ledger for this Charge",this,"OK, Got it!",spnLedger);
                return;
            }
            try {
                // Puts overwrite keys already in chargeData, so repeated saves reuse one object.
                chargeData.put("SocietyId",MyApplication.societyId);
                chargeData.put("ChargeCode", et2.getText());
                chargeData.put("ChargeDescription", et.getText());
                chargeData.put("DefaultRate", et3.getText());
                chargeData.put("ChargeTypeId",chargeTypeIds[chargeTypeIndex]);
                chargeData.put("LedgerId",ledgerIds[ledgerIndex]);

                // Flags go out as the strings "true"/"false", the same form fillForm reads back.
                if(chkLink.isChecked()) {
                    chargeData.put("LinkedToArea", "true");
                } else {
                    chargeData.put("LinkedToArea", "false");
                }

                if(chkInterest.isChecked()) {
                    chargeData.put("InterestApplicableFlag", "true");
                } else {
                    chargeData.put("InterestApplicableFlag", "false");
                }

                if(chkNOC.isChecked()) {
                    chargeData.put("NOCApplicableFlag", "true");
                } else {
                    chargeData.put("NOCApplicableFlag", "false");
                }

                if(chkGST.isChecked()) {
                    chargeData.put("GSTApplicableFlag", "true");
                } else {
                    chargeData.put("GSTApplicableFlag", "false");
                }


                sendCharge(chargeData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * editMode picks the method: 1 is POST and 2 is PUT, with the token sent both in the query and
     * in a header. For any other mode the URL stays empty, new URL throws MalformedURLException,
     * and nothing is sent.
     */
    protected void sendCharge(JSONObject postedData) {
        try {
            // editMode 1 adds a new charge, 2 updates an existing one
            String url = "";
            if (MyApplication.editMode==1) {url = "https://service.housing-portal.example/api/charge?_AuthToken=" + MyApplication.authToken;}
            if (MyApplication.editMode==2) {url = "https://service.housing-portal.example/api/Charge?_AuthToken=" + MyApplication.authToken;}

            URL url1 = new URL(url);
            HashMap headers = new HashMap<String,String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ChargeDetailsRequestTask t = new ChargeDetailsRequestTask();
            t.url = url1;
            t.headers = headers;
            t.body = postedData;
            t.message = "Saving Charge...";
            if (MyApplication.editMode==1) {t.method = "POST";}
            if (MyApplication.editMode==2) {t.method = "PUT";}
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcome()
    {
        TextView tv = (TextView)findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            tv.setText("Welcome to App Society");
        } else {
            try {
                tv.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_details);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The lookup arrays must exist before Save is pressed, because saveCharge indexes into
        // them.
        loadChargeTypes();
        loadLedgers();

        Button btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCharge();
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only edit mode fetches the stored charge; add mode starts blank.
        if (MyApplication.editMode ==2) {
            loadCharge();
        }

        showWelcome();
        // Keeps the keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }



    /**
     * Same lifecycle as Charge's task, but it also carries a JSON body for POST and PUT.
     */
    class ChargeDetailsRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public HashMap headers;
        public URL url;
        public JSONObject body;
        public String method = "GET";
        public String message = "";
        HttpRequester httpClient;
        LoadingDialog progressDialog = new LoadingDialog(ChargeDetails.this);

        protected void onPreExecute() {
            progressDialog.setMessage(message);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            httpClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // body is null for the GET that loads a charge.
            JSONObject response = httpClient.requestObject(url.toString(), method, headers, body, ChargeDetails.this);

            return response;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {

            try {
                progressDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        progressDialog.dismiss();
                        // The server wraps the single charge in a Charges array; it also becomes
                        // selectedItem, so the later PUT works on the fresh copy.
                        chargeData = response.getJSONArray("Charges").getJSONObject(0);
                        MyApplication.selectedItem = chargeData;
                        fillForm(chargeData);
                    }
                    if (this.method.equals("PUT") || this.method.equals("POST")) {
                        // The reply holds the saved charge, including the ChargeId given by the
                        // server for a new one.
                        chargeData = response.getJSONArray("Charges").getJSONObject(0);
                        if (this.method.equals("PUT")) {
                            Boolean foundInList = false;
                            int chargesIndex = 0;
                            // Finds the row by ChargeId in MyApplication.chargesData and uses that
                            // index as the adapter position; e.g. ids ["4","7","9"] with saved "7"
                            // gives index 1. If there is no match, the list is left unchanged.
                            for (int i = 0; i < MyApplication.chargesData.getJSONArray("Charges").length(); i++) {
                                if (MyApplication.chargesData.getJSONArray("Charges").getJSONObject(i).getString("ChargeId").equals(chargeData.getString("ChargeId"))) {
                                    foundInList = true;
                                    chargesIndex = i;
                                    break;
                                }
                            }
                            if (foundInList) {
                                Charge.chargeAdapter.updateItem(chargesIndex, chargeData);
                            }
                        }
                        if (this.method.equals("POST")) {
                            // A new charge is appended to the open list in the Charge screen.
                            Charge.chargeAdapter.addItem(chargeData);
                        }

                        progressDialog.dismiss();

                        // Cleared before closing so a later access cannot reuse this save's data.
                        chargeData = null;
                        finish();

                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(ChargeDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    utils.showMessageDialog(response.getString("StatusMessage"),ChargeDetails.this,"OK, got it!",null);
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }
}
