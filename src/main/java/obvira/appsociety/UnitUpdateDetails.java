/*
 * Shows a form for one alert setting of a unit, opened from UnitUpdate in add mode
 * (MyApplication.editMode 1) or edit mode (2). In edit mode the setting named by
 * MyApplication.selectedAlertSetting is fetched and put into the form, while add mode shows only
 * the unit number. On save the inputs are checked, written into alertSetting and sent with POST or
 * PUT by DetailsRequestTask. The returned row is added to, or replaces a row in, UnitUpdate's
 * static alertAdapter before this screen closes. Alert modes come from the society data as paired
 * labels and ids, and mode ids 1 and 2 get phone and email input and checks.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitUpdateDetails extends BaseActivity {

    /*
    Form for adding or editing one alert setting of a unit.
     */

    SocietyActivity utils = new SocietyActivity();
    /**
     * Holds the setting being edited: it is replaced by the server copy after a GET, filled with
     * the form values by saveAlertSetting, and set to null after a successful save just before
     * finish().
     */
    JSONObject alertSetting = new JSONObject();
    ArrayAdapter alertTypeAdapter;
    /**
     * Parallel arrays: the mode field's text is looked up in alertModeLabels, and the id at the
     * same index is the one used and sent.
     */
    Long[] alertModeIds = null;
    String[] alertModeLabels = null;
    /**
     * Row of this setting in UnitUpdate's list; only PUT uses it, to replace that row.
     */
    int position = 0;
    String unitNo = "";
    long unitId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_update_details);
        Intent requesterIntent = getIntent();
        // Position is sent only for edits, and adds fall back to 0, which POST never reads.
        position = requesterIntent.getIntExtra("Position", 0);
        unitNo = requesterIntent.getStringExtra("UnitNo");
        unitId = requesterIntent.getLongExtra("UnitId", 0);
        new CrashReporter(UnitUpdateDetails.this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Sets the first mode as the default text; in edit mode populateForm later overwrites it
        // with the stored mode.
        loadAlertModes();
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlertSetting();
            }
        });
        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitUpdateDetails.this.finish();
            }
        });
        // The form is filled only when the asynchronous GET returns, so until then the fields show
        // their defaults.
        if (MyApplication.editMode == 2) {
            loadAlertSetting();
        }
        if (MyApplication.editMode == 1) {
            TextView mNumberBox = findViewById(R.id.txtUnitNo);
            mNumberBox.setText(unitNo);
            updateSequenceVisibility();
        }

        CheckBox chkVisitor = findViewById(R.id.chkVisitor);
        // Ticking Visitor shows the sequence field and unticking hides it; INVISIBLE keeps the
        // field's space in the layout.
        chkVisitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextInputLayout tilSequence = findViewById(R.id.tilSequence);
                if (isChecked) {
                    tilSequence.setVisibility(View.VISIBLE);
                } else {
                    tilSequence.setVisibility(View.INVISIBLE);
                }
            }
        });
        showWelcome();
        // Keeps the soft keyboard closed when the form opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reads the society's AlertModes into the paired arrays; when the list is empty, no adapter or
     * default text is set.
     */
    private void loadAlertModes() {
        AutoCompleteTextView spnAlertType = findViewById(R.id.spnAlertType);
        try {
            alertModeLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("AlertModes").length()];
            alertModeIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("AlertModes").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("AlertModes").length(); i++) {
                JSONObject property = MyApplication.societyData.getJSONObject("_Society").getJSONArray("AlertModes").getJSONObject(i);
                alertModeLabels[i] = property.getString("AlertModeDesc");
                alertModeIds[i] = Long.parseLong(property.getString("AlertModeId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (alertModeLabels != null && alertModeLabels.length > 0) {
            alertTypeAdapter = new ArrayAdapter(UnitUpdateDetails.this, R.layout.spinner, alertModeLabels);
            spnAlertType.setAdapter(alertTypeAdapter);
            // The first mode is shown as the default without filtering the list (false).
            spnAlertType.setText(alertModeLabels[0], false);
            spnAlertType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TextInputEditText txtAlertValue = findViewById(R.id.txtAlertValue);
                    // Mode id 1 switches the value field to phone input and id 2 to email input;
                    // any other id keeps the current input type.
                    if (alertModeIds[position] == 1)
                        txtAlertValue.setInputType(InputType.TYPE_CLASS_PHONE);
                    else if (alertModeIds[position] == 2)
                        txtAlertValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
            });
        }
    }

    protected void loadAlertSetting() {
        URL url = null;
        try {
            // The AlertId of the setting picked in UnitUpdate goes in the URL path, and _IdType
            // tells the server that this id is an alert id.
            url = new URL("https://api.appsociety.in/api/alertsetting/" + MyApplication.selectedAlertSetting.getString("AlertId"));
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "AlertId");
            final DetailsRequestTask retrieveTask = new DetailsRequestTask();
            retrieveTask.url = url;
            retrieveTask.params = params;
            retrieveTask.method = "GET";
            retrieveTask.loadingMessage = "Getting Alert Setting Data...";
            retrieveTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    protected void populateForm(JSONObject property) {
        AutoCompleteTextView spnAlertType = findViewById(R.id.spnAlertType);
        EditText mNumberBox = findViewById(R.id.txtUnitNo);
        EditText mAlertValueBox = findViewById(R.id.txtAlertValue);
        CheckBox mAccountingBox = findViewById(R.id.chkAccounting);
        CheckBox mVisitorBox = findViewById(R.id.chkVisitor);
        EditText mSequenceBox = findViewById(R.id.txtSequence);
        TextInputLayout tilSequence = findViewById(R.id.tilSequence);
        try {
            mNumberBox.setText(unitNo);
            spnAlertType.setText(property.getString("AlertModeDesc"), false);
            mAlertValueBox.setText(property.getString("AlertValue"));
            // Flags arrive as strings, and only the exact text "true" ticks a box.
            if (property.getString("ForAccounting").equals("true"))
                mAccountingBox.setChecked(true);
            else mAccountingBox.setChecked(false);
            if (property.getString("ForVisitor").equals("true"))
                mVisitorBox.setChecked(true);
            else mVisitorBox.setChecked(false);
            mSequenceBox.setText(property.getString("Sequence"));
            // Mode ids 1 and 2 set phone or email input, as the choice listener in loadAlertModes
            // does.
            if (property.getString("AlertModeId").equals("1"))
                mAlertValueBox.setInputType(InputType.TYPE_CLASS_PHONE);
            else if (property.getString("AlertModeId").equals("2"))
                mAlertValueBox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // Run after the Visitor box is set, so the sequence field follows the loaded flag.
            updateSequenceVisibility();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three checks run before any decision, so one tap can show more than one message dialog;
     * nothing is sent unless every check passes.
     */
    protected void saveAlertSetting() {
        EditText spnAlertType = findViewById(R.id.spnAlertType);
        EditText txtAlertValue = findViewById(R.id.txtAlertValue);
        CheckBox chkAccounting = findViewById(R.id.chkAccounting);
        CheckBox chkVisitor = findViewById(R.id.chkVisitor);
        EditText txtSequence = findViewById(R.id.txtSequence);
        Boolean valid = true;
        if (txtAlertValue.getText().toString().trim().equals("")) {
            utils.showMessageDialog("Enter a valid Alert Setting value", this, "OK, Got it!", txtAlertValue);
            valid = false;
        }
        // Mode 1 needs exactly ten digits: "9876543210" passes, while "987654321" (nine digits) or
        // "98765-4321" fails.
        if (alertModeIds[Arrays.asList(alertModeLabels).indexOf(spnAlertType.getText().toString())] == 1
                && (txtAlertValue.getText().toString().length() != 10 || !txtAlertValue.getText().toString().matches("[0-9]+"))) {
            utils.showMessageDialog("Enter 10-digit mobile number", this, "OK, Got it!", txtAlertValue);
            valid = false;
        }
        if (alertModeIds[Arrays.asList(alertModeLabels).indexOf(spnAlertType.getText().toString())] == 2
                && !utils.isValidEmail(txtAlertValue.getText().toString())) {
            utils.showMessageDialog("Enter a valid email", this, "OK, Got it!", txtAlertValue);
            valid = false;
        }
        if (valid == true) {
            try {
                // Values go into the same alertSetting object, so in edit mode fields fetched from
                // the server, such as AlertId, stay in the body beside the new values.
                alertSetting.put("SocietyId", MyApplication.societyId);
                alertSetting.put("UnitId", unitId);
                alertSetting.put("AlertModeId", alertModeIds[Arrays.asList(alertModeLabels).indexOf(spnAlertType.getText().toString())]);
                alertSetting.put("AlertValue", txtAlertValue.getText().toString());
                if (chkVisitor.isChecked())
                    alertSetting.put("ForVisitor", "true");
                else
                    alertSetting.put("ForVisitor", "false");
                if (chkAccounting.isChecked())
                    alertSetting.put("ForAccounting", "true");
                else
                    alertSetting.put("ForAccounting", "false");
                // An empty sequence is sent as "0".
                if (txtSequence.getText().toString().equals(""))
                    alertSetting.put("Sequence", "0");
                else
                    alertSetting.put("Sequence", txtSequence.getText().toString());
                sendAlertSetting(alertSetting);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendAlertSetting(JSONObject requestBody) {
        URL url;
        try {
            // Token and society id go both in the query string and in params, while the setting
            // itself travels as the JSON body.
            String URL = "https://api.appsociety.in/api/alertsetting" + "?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + String.valueOf(MyApplication.societyId);
            url = new URL(URL);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            final DetailsRequestTask retrieveTask = new DetailsRequestTask();
            retrieveTask.url = url;
            retrieveTask.params = params;
            retrieveTask.body = requestBody;
            retrieveTask.position = position;
            retrieveTask.loadingMessage = "Saving Alert Setting...";
            // editMode 1 sends POST and 2 sends PUT, both to the same URL.
            if (MyApplication.editMode == 1)
                retrieveTask.method = "POST";
            if (MyApplication.editMode == 2)
                retrieveTask.method = "PUT";
            retrieveTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the GET of one setting and the POST or PUT save; after a successful save it changes
     * UnitUpdate.alertAdapter directly and closes the form.
     */
    class DetailsRequestTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public HashMap params;
        public URL url;
        public JSONObject body;
        public String method = "GET";
        public String loadingMessage = "";
        LoadingDialog loadingDialog = new LoadingDialog(UnitUpdateDetails.this);
        public int position = 0;

        @Override
        protected JSONObject doInBackground(Void[] param) {
            String URLString = url.toString();
            JSONObject response = this.apiClient.requestObject(URLString, method, params, body, UnitUpdateDetails.this);
            return response;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            this.apiClient = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                // Dismissed first, so the dialog also closes on failure and error paths.
                loadingDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        loadingDialog.dismiss();
                        // The server wraps the single setting in an "AlertSettings" array, and its
                        // first element is used.
                        alertSetting = response.getJSONArray("AlertSettings").getJSONObject(0);
                        // Keeps the shared selection in step with the fresh server copy.
                        MyApplication.selectedAlertSetting = alertSetting;
                        populateForm(alertSetting);
                    }
                    if (method.equals("PUT") || method.equals("POST")) {
                        alertSetting = response.getJSONArray("AlertSettings").getJSONObject(0);
                        // PUT replaces the row at position, while POST appends the returned row.
                        if (method.equals("PUT"))
                            UnitUpdate.alertAdapter.updateItem(position, alertSetting);
                        if (method.equals("POST"))
                            UnitUpdate.alertAdapter.addItem(alertSetting);
                        loadingDialog.dismiss();
                        alertSetting = null;
                        finish();
                    }
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(UnitUpdateDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    utils.showMessageDialog(response.getString("StatusMessage"), UnitUpdateDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        // Falls back to a generic greeting when society data has not been loaded.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after the form is filled or opened for adding, so the sequence field matches the
     * Visitor box's current state.
     */
    protected void updateSequenceVisibility() {
        EditText spnAlertType = findViewById(R.id.spnAlertType);
        CheckBox chkVisitor = findViewById(R.id.chkVisitor);
        TextInputLayout tilSequence = findViewById(R.id.tilSequence);
        if (spnAlertType.getText().equals("Email"))
            tilSequence.setVisibility(View.INVISIBLE);
        else if (chkVisitor.isChecked())
            tilSequence.setVisibility(View.VISIBLE);
        else
            tilSequence.setVisibility(View.INVISIBLE);
    }
}
