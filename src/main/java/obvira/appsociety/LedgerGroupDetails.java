/*
 * Form that adds or edits one ledger group, with the mode read from MyApplication.formMode (1 add,
 * 2 edit) as set by LedgerGroup before launching it. onCreate reads the list position and
 * preselected type from the intent, sets up a locked type dropdown and, in edit mode, fetches the
 * selected record by GET and fills the form through populateForm. Save checks the description,
 * builds a JSON body and sends a POST or PUT through LedgerGroupDetailsApiTask. On success the
 * returned record is written into LedgerGroup.groupAdapter (updated at position or appended) and
 * the screen closes. setDetailsVisibility shows the balance sheet texts only for asset and
 * liability types.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class LedgerGroupDetails extends BaseActivity {

    ArrayAdapter typeAdapter;

    SocietyActivity appHelper = new SocietyActivity();
    /**
     * Holds the request body built by saveLedgerGroup; it is replaced by the server's record after
     * each OK response and set to null after a successful save.
     */
    JSONObject ledgerGroup = new JSONObject();
    String[] typeNames = null;
    Integer[]typeIds = null;
    /**
     * position is the row index in the list adapter used to update that row after a PUT;
     * selectedTypeId is the type preselected in add mode. Both default to 0 when the intent lacks
     * them.
     */
    int position = 0;
    int selectedTypeId=0;

    /**
     * Uses the LedgerGroupId of MyApplication.selectedRecord, set by the list's context menu; if
     * the key is missing, the JSONException is printed and no request is sent.
     */
    protected void loadLedgerGroup() {

        try {
            URL url = new URL("https://service.example/api/ledgergroup/"+MyApplication.selectedRecord.getString("LedgerGroupId"));

            HashMap headers =  new HashMap();
            headers.put("_SocietyId",String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken",String.valueOf(MyApplication.authToken));

            LedgerGroupDetailsApiTask ledgerTask = new LedgerGroupDetailsApiTask();
            ledgerTask.url=url;
            ledgerTask.headers=headers;
            ledgerTask.method="GET";
            ledgerTask.progressMessage = "Getting Ledger Group Data...";
            ledgerTask.execute();

        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    protected void populateForm(JSONObject group){
        AutoCompleteTextView spnLedgerType = (AutoCompleteTextView) findViewById(R.id.spnLedgerType);
        EditText ledgerGroupDesc = findViewById(R.id.txtLedgerGroupDesc);
        CheckBox chkExpand = findViewById(R.id.chkExpand);

        EditText txtAssetText = findViewById(R.id.txtBSAssetText);
        EditText txtLiabilityText = findViewById(R.id.txtBSLiabilityText);
        EditText txtBSSequence = findViewById(R.id.txtBSSequence);

        try {

            String typeText = "";
            // Maps the id to its name with the same pairs as typeNames and typeIds; an unknown id
            // leaves the text empty.
            switch (group.getString("LedgerTypeId")){
                case "1":
                    typeText = "Assets";
                    break;
                case "2":
                    typeText = "Income";
                    break;
                case "3":
                    typeText = "Liability";
                    break;
                case "4":
                    typeText = "Expense";
                    break;

            }

            setDetailsVisibility(Integer.parseInt(group.getString("LedgerTypeId")));
            spnLedgerType.setText(typeText,false);

            ledgerGroupDesc.setText(group.getString("LedgerGroupDesc"));

            // Only the exact string "false" clears the box; any other value checks it.
            if ( group.getString("ExpandInBalanceSheet").equals("false")){
                chkExpand.setChecked(false);
            }
             else{
                 chkExpand.setChecked(true);
             }
            // A missing key throws before the later setText calls, so those fields keep whatever
            // they held.
            txtAssetText.setText(group.getString("BalanceSheetAssetText"));
            txtLiabilityText.setText(group.getString("BalanceSheetLiabilityText"));
            txtBSSequence.setText(group.getString("BalanceSheetSequence"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


}

    protected void setupLedgerTypeDropdown() {

        AutoCompleteTextView dropdown =  findViewById(R.id.spnLedgerType);

        typeNames  = new String[] {"Assets","Income","Liability","Expense"};
        typeIds  = new Integer[] {1,2,3,4};

        if ( typeNames.length > 0) {

            typeAdapter = new ArrayAdapter<>(this, R.layout.spinner, typeNames);
            dropdown.setAdapter(typeAdapter);

            // 1 = adding a new ledger group: preselect the type chosen in the list
            if ( MyApplication.formMode ==1){
                // The int is boxed to find its index, e.g. selectedTypeId 3 gives index 2 and
                // shows "Liability"; the matching details section is shown as well.
                Integer indx  = Arrays.asList(typeIds).indexOf(selectedTypeId);
                dropdown.setText(typeNames[indx],false);
                setDetailsVisibility(selectedTypeId);

            }
            // Disabled in both modes, so the type always comes from the list screen or from the
            // fetched record.
            dropdown.setEnabled(false);

        }

        // Maps a chosen position to its type id and updates the balance sheet section to match.
        dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setDetailsVisibility(typeIds[i]);
            }
        });

    }

    protected void saveLedgerGroup() {

        EditText spnLedgerType = (AutoCompleteTextView) findViewById(R.id.spnLedgerType);
        EditText ledgerGroupDesc = findViewById(R.id.txtLedgerGroupDesc);
        CheckBox chkExpand = findViewById(R.id.chkExpand);

        EditText txtAssetText = findViewById(R.id.txtBSAssetText);
        EditText txtLiabilityText = findViewById(R.id.txtBSLiabilityText);
        EditText txtBSSequence = findViewById(R.id.txtBSSequence);

        // A blank or whitespace-only description stops the save and shows a message; the
        // description field is passed to the dialog helper.
        if (ledgerGroupDesc.getText().toString().trim().equals("")){
            appHelper.showMessageDialog("Enter a name for this Ledger Group (50 chars)", this, "OK, Got it!", ledgerGroupDesc);
        } else {
            try {
                ledgerGroup.put("SocietyId", MyApplication.societyId);
                ledgerGroup.put("LedgerGroupDesc", ledgerGroupDesc.getText());
                // Turns the dropdown text back into an id through the parallel arrays, e.g.
                // "Expense" is index 3 and id 4.
                ledgerGroup.put("LedgerTypeId", typeIds[Arrays.asList(typeNames).indexOf(spnLedgerType.getText().toString())]);
                // The flag is stored as the string "true" or "false", the same form populateForm
                // compares against.
                if (chkExpand.isChecked()){
                    ledgerGroup.put("ExpandInBalanceSheet","true");
                } else{
                    ledgerGroup.put("ExpandInBalanceSheet","false");
                }
                ledgerGroup.put("BalanceSheetSequence", txtBSSequence.getText());
                ledgerGroup.put("BalanceSheetAssetText", txtAssetText.getText());
                ledgerGroup.put("BalanceSheetLiabilityText", txtLiabilityText.getText());

                // In edit mode ledgerGroup already holds the fetched record, so fields not set
                // here, such as its LedgerGroupId, travel in the PUT body unchanged.
                submitLedgerGroup(ledgerGroup);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    protected void submitLedgerGroup(JSONObject jsonBody){

        try {
            // Both modes use the same URL, with the auth token also in the query, and differ only
            // in HTTP method. Any other formMode leaves the text empty, new URL throws
            // MalformedURLException, and the exception is only printed.
            String urlText = (MyApplication.formMode ==1)?("https://service.example/api/ledgergroup?_AuthToken="+MyApplication.authToken):"";
            urlText = (MyApplication.formMode ==2)?("https://service.example/api/ledgergroup?_AuthToken="+MyApplication.authToken):urlText;
            URL url = new URL   (urlText);

            HashMap headers =  new HashMap();
            headers.put("_SocietyId",String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken",String.valueOf(MyApplication.authToken));

            LedgerGroupDetailsApiTask ledgerTask = new LedgerGroupDetailsApiTask();

            ledgerTask.url=url;
            ledgerTask.headers=headers;
            ledgerTask.body = jsonBody;
            ledgerTask.progressMessage = "Saving Ledger Group...";

            if ( MyApplication.formMode ==1) {
                ledgerTask.method = "POST";
            }
            if ( MyApplication.formMode ==2) {
                ledgerTask.method = "PUT";
            }

            ledgerTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcomeMessage() {
        TextView welcomeMessageView = findViewById(R.id.txtWelcome);
        if ( MyApplication.societyData == null) {
            welcomeMessageView.setText("Welcome to App Society");
        }
        else{
            try {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                welcomeMessageView.setText("Welcome to " + society.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same request flow as the list screen's task, plus a JSON body; onPostExecute acts on the
     * result according to method.
     */
    class LedgerGroupDetailsApiTask extends AsyncTask {

        HttpRequester httpClient;

        public URL url;
        public HashMap headers;
        public JSONObject body;
        public String progressMessage="";
        public String method = "GET";
        LoadingDialog dialog = new LoadingDialog(LedgerGroupDetails.this);


        @Override
        protected Object doInBackground(Object[] objects) {
            JSONObject response = httpClient.requestObject(url.toString(), method, headers, body,  LedgerGroupDetails.this);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                JSONObject resp = (JSONObject) o;
                // The dialog is dismissed before the status is read, so it also closes on error
                // results.
                dialog.dismiss();
                if (resp.getString("Status").equals("OK")) {

                    if ( this.method.equals("GET")) {

                        dialog.dismiss();

                        // The GET expects the record as the first element of "LedgerGroups"; it
                        // replaces selectedRecord and becomes the base of a later PUT body.
                        ledgerGroup = resp.getJSONArray("LedgerGroups").getJSONObject(0);
                        MyApplication.selectedRecord = ledgerGroup;
                        populateForm(MyApplication.selectedRecord);

                    }

                    if ((this.method.equals("PUT")) || (this.method.equals("POST")) ){

                        // The server's saved record replaces the local body so the list shows
                        // exactly what was stored.
                        ledgerGroup =  resp.getJSONArray("LedgerGroups").getJSONObject(0);

                        if ( this.method.equals("PUT")) {
                            // A PUT replaces the row at the position received from the list; a
                            // POST appends, so the list reflects the change without reloading.
                            LedgerGroup.groupAdapter.updateItem(position, ledgerGroup);
                        }
                        else{
                            LedgerGroup.groupAdapter.addItem(ledgerGroup);
                        }
                        dialog.dismiss();

                        ledgerGroup = null;
                        finish();
                    }

                } else if ( resp.getString("Status").equals("NOT OK") && resp.getString("StatusMessage").equals("Authentication Failed")){

                    Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();

                } else{

                    appHelper.showMessageDialog(resp.getString("StatusMessage"), LedgerGroupDetails.this, "OK, got it!",null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(progressMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            httpClient = new HttpRequester();
        }
    }


    /**
     * Types 1 and 3 show the balance sheet section; 2 and 4 make it INVISIBLE, which keeps its
     * space in the layout; any other value leaves it unchanged.
     */
    protected void setDetailsVisibility(int ledgerType ) {

        LinearLayout tblAL  = findViewById(R.id.tblAL);

        // balance sheet texts only apply to asset and liability types
        switch (String.valueOf(ledgerType)) {

            case "3":
            case "1":
                tblAL.setVisibility(View.VISIBLE);
                break;

            case "2":
            case "4":

                tblAL.setVisibility(View.INVISIBLE);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_group_details);

        CrashReporter reporter = new CrashReporter(this);

        Toolbar myToolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        Intent intent = getIntent();
        position = intent.getIntExtra("Position",0);
        selectedTypeId  = intent.getIntExtra("SelectedLedgerTypeId",0);

        // Runs before loadLedgerGroup; in edit mode no type is preselected, and the GET response
        // later sets the dropdown text.
        setupLedgerTypeDropdown();

        Button btnSave =  findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveLedgerGroup();
            }
        });

        Button btnCancel =  findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Only edit mode fetches the record; add mode starts with an empty form and the
        // preselected type.
        if ( MyApplication.formMode ==2){
            loadLedgerGroup();
        }

        showWelcomeMessage();

        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
