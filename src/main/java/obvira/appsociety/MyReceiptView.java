/*
 * Shows the receipts recorded for one of the user's units in one financial year. onCreate first
 * fills the unit dropdown from the user's units, or from all society units when allowed, and then
 * fills the financial-year dropdown. It preselects the first unit and the current year and fetches
 * their receipts, so the unit arrays must already be filled when the year dropdown is built.
 * Picking an entry in either dropdown finds the other field's id by matching its displayed text,
 * then calls loadReceipts. loadReceipts starts a ReceiptTask whose response reaches showReceipts,
 * which binds the list and opens ReceiptView when a row is tapped.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TableLayout;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiptView extends BaseActivity {

    /**
     * Shared static helper, used here for message dialogs and for finding a unit's ledger by
     * UnitId.
     */
    static SocietyActivity helper = new SocietyActivity();

    long lastId = 0;
    ListView receiptList;
    ArrayAdapter fyAdapter, unitAdapter;
    /**
     * Public and static, and replaced by a new adapter every time showReceipts runs, so it always
     * holds the latest response's rows.
     */
    public static JsonListAdapter receiptAdapter = null;

    /**
     * Parallel arrays indexed by dropdown position: fyNames[i] is the label and fyIds[i] the id of
     * the same year, read in FinancialYears order.
     */
    String[] fyNames = null;
    Integer[] fyIds = null;

    /**
     * Parallel arrays indexed by unit position; a ledgerIds entry stays null when no ledger in the
     * settings matches that unit.
     */
    String[] unitNames = null;
    Long[] unitIds = null;
    Long[] ledgerIds = null;

    int index = 0;

    /**
     * Builds the year dropdown from the society's FinancialYears, wires its listeners, preselects
     * the current year and triggers the first receipt load using the unit arrays that loadUnits
     * filled.
     */
    private void loadFinancialYears() {

        final AutoCompleteTextView fyView = (AutoCompleteTextView)findViewById(R.id.spnFY);
        final AutoCompleteTextView unitView = (AutoCompleteTextView)findViewById(R.id.spnUnit);

        try {
            fyNames = new String [MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer [MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i=0;i<MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length();i++){
                JSONObject jobject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyNames[i] = jobject.getString("FYShortDesc");
                // FYId is read as a string and parsed, so the id arrays hold numbers even when the
                // JSON value is text.
                fyIds[i] = Integer.parseInt(jobject.getString("FYId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no financial years, no listeners are attached and no receipts are loaded.
        if (fyNames.length > 0) {

            fyAdapter = new ArrayAdapter<String>(this, R.layout.spinner, fyNames);

            fyView.setAdapter(fyAdapter);
            fyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fyView.showDropDown();
                }
            });

            fyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The unit is resolved from the unit field's current text. For example, if it
                    // shows "B/204" and that is unitNames[2], unitIds[2] is used; text that
                    // matches no name gives -1, and nothing loads.
                    int unitIndex = unitNames == null ? -1 : Arrays.asList(unitNames).indexOf(unitView.getText().toString());
                    if (unitIndex >= 0) {
                        loadReceipts(unitIds[unitIndex],fyIds[position]);
                    }
                }
            });

            // Opening the list on focus and closing it on blur makes the field act like a spinner
            // rather than a free-text box.
            fyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        fyView.showDropDown();
                    } else {
                        fyView.dismissDropDown();
                    }

                }
            });

            try {
                // The current year's FYId must appear among FinancialYears, otherwise indexOf
                // returns -1 and the array access throws. Passing false sets the text without
                // filtering the dropdown.
                fyView.setText(fyNames[Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId")))],false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always starts with the first unit; the unit field was set to unitNames[0] in
            // loadUnits, so the screen and the request agree.
            if (unitIds != null && unitIds.length > 0) {
                try {
                    loadReceipts(unitIds[0],Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * One-shot request. The caller sets url, params, method, action and progressMessage before
     * execute. onPreExecute runs on the UI thread and shows a blocking dialog, request runs off
     * the UI thread, and handleResponse runs back on the UI thread.
     */
    public class ReceiptTask extends AsyncTask<Void, JSONObject, JSONObject> {
        HttpRequester client;
        LoadingDialog dialog = new LoadingDialog(MyReceiptView.this);
        public URL url;
        public String progressMessage ="";
        public String method = "GET";
        public HashMap params;
        public JSONObject body;
        public String action ="";

        protected JSONObject doInBackground(Void... params) {
            return request();
        }

        protected JSONObject request() {
            // The activity is passed along as the context for the HTTP client.
            return client.requestObject(url.toString(), method, params, body, MyReceiptView.this);
        }

        protected void onPreExecute() {
            dialog.setMessage(progressMessage);
            dialog.showDialog();
            // The dialog cannot be cancelled, so the user waits until the response arrives and
            // handleResponse dismisses it.
            dialog.setCancelable(false);

            super.onPreExecute();

            client = new HttpRequester();
        }

        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        /**
         * Branches on Status. OK together with the GetReceiptViewData GET action shows the
         * receipts. NOT OK with "Authentication Failed" shows a toast and closes the screen. Any
         * other outcome still goes through showReceipts, so an absent UnitReceipts clears the
         * previous rows, and then StatusMessage is shown. A missing key raises JSONException,
         * which only dismisses the dialog.
         */
        protected void handleResponse(JSONObject result) {

            try {
                dialog.dismiss();
                if(result.getString("Status").equals("OK")) {
                    if(method.equals("GET") && action.equals("GetReceiptViewData")) {
                        showReceipts(result);
                    }
                } else if(result.getString("Status").equals("NOT OK") &&
                        result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(MyReceiptView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    final TableLayout tblMain = (TableLayout)findViewById(R.id.tblMain);
                    showReceipts(result);
                    helper.showMessageDialog(result.getString("StatusMessage"), MyReceiptView.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                dialog.dismiss();
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds the whole list from the response; a missing or JSON-null UnitReceipts becomes an
     * empty array, so earlier rows are removed rather than kept.
     */
    protected  void showReceipts(JSONObject message) {

        receiptList = (ListView)findViewById(R.id.lvReceiptDetails);

        try {
            JSONArray receipts = new JSONArray();
            if (!message.isNull("UnitReceipts")) {
                receipts = message.getJSONArray("UnitReceipts");
            }

            receiptAdapter = new JsonListAdapter(this, receipts);
            receiptAdapter.layoutName = "activity_my_receipt_view_item";
            receiptAdapter.listType = "MyReceiptView";
            // The adapter receives the activity's root view as its header view, together with the
            // item layout name, list type and id key set around it.
            receiptAdapter.headerView = findViewById(android.R.id.content).getRootView();
            receiptAdapter.idKey = "VoucherId";
            receiptList.setAdapter(receiptAdapter);

            receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped row's JSON object is stored in the shared application field
                    // before ReceiptView starts, rather than being put in the intent.
                    MyApplication.selectedReceipt = (JSONObject)receiptList.getAdapter().getItem(position);

                    Intent intent = new Intent(MyReceiptView.this, ReceiptView.class);
                    startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests one unit's receipts for one year. The unit id goes in the path, for example unit 57
     * and year 3 give .../unitreceipt/57 with FYId=3. VoucherId and CollectionTypeId are fixed at
     * "0", and the society id and auth token come from MyApplication. A new ReceiptTask is made
     * for each call because an AsyncTask can run only once.
     */
    protected void loadReceipts(Long unitId, int fyId) {

        URL url = null;
        try {
            String URLStr = "https://api.portal.example/api/unitreceipt/" + unitId;
            url = new URL(URLStr);
            HashMap<String, String> params = new HashMap();
            params.put("FYId", String.valueOf(fyId));
            params.put("VoucherId", "0");
            params.put("CollectionTypeId", "0");
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ReceiptTask receiptTask = new ReceiptTask();
            receiptTask.url = url;
            receiptTask.params = params;
            receiptTask.method = "GET";
            receiptTask.action = "GetReceiptViewData";
            receiptTask.progressMessage = "Getting Receipt Details...";
            receiptTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three parallel unit arrays and the unit dropdown, or shows a message when no units
     * result.
     */
    protected void loadUnits() {
        try {
            // A missing or JSON-null Units value falls back to all society units only when
            // canAccessAllUnits is set; a present but empty array does not fall back and leaves the
            // arrays null.
            if (!MyApplication.userData.isNull("Units")) {

                if (MyApplication.userData.getJSONArray("Units").length() > 0) {

                    unitNames = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    ledgerIds = new Long[MyApplication.userData.getJSONArray("Units").length()];

                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {

                        JSONObject jobject = MyApplication.userData.getJSONArray("Units").getJSONObject(i);

                        // The display name joins wing and unit number, so WingCode "B" and UnitNo
                        // "204" give "B/204". Both listeners depend on this exact text to resolve
                        // the selection.
                        unitNames[i] = jobject.getString("WingCode") + "/" + jobject.getString("UnitNo");
                        unitIds[i] = Long.parseLong(jobject.getString("UnitId"));

                        // The ledger lookup is skipped entirely when the settings have no
                        // UnitLedgers. A non-negative index from findIndexByValue counts as a
                        // match and its LedgerId is parsed into ledgerIds[i].
                        if (MyApplication.settingsData.getJSONObject("UnitLedgerMessage").has("UnitLedgers")) {
                            int ledgerIndex = helper.findIndexByValue(MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers"), "UnitId", jobject.getString("UnitId"));
                            if (ledgerIndex >= 0) {
                                ledgerIds[i] = Long.parseLong(MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers").getJSONObject(ledgerIndex).getString("LedgerId"));
                            }
                        }
                    }
                }

            } else if (MyApplication.canAccessAllUnits) {
                // No units mapped to the user: fall back to all units of the society
                unitNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                ledgerIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];

                for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {

                    JSONObject jobject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);

                    unitNames[i] = jobject.getString("WingCode") + "/" + jobject.getString("UnitNo");
                    unitIds[i] = Long.parseLong(jobject.getString("UnitId"));

                    if (MyApplication.settingsData.getJSONObject("UnitLedgerMessage").has("UnitLedgers")) {
                        // Same ledger matching as in the mapped-units branch, here applied to each
                        // society unit.
                        int ledgerIndex = helper.findIndexByValue(MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers"), "UnitId", jobject.getString("UnitId"));
                        if (ledgerIndex >= 0) {
                            ledgerIds[i] = Long.parseLong(MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers").getJSONObject(ledgerIndex).getString("LedgerId"));
                        }
                    }

                }

            }

            // Reached with null arrays when Units was an empty array, or when it was absent and
            // canAccessAllUnits was false; both cases end in the dialog below.
            if (unitNames != null && unitNames.length > 0) {
                unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner, unitNames);

                final AutoCompleteTextView unitView = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                final AutoCompleteTextView fyView = (AutoCompleteTextView) findViewById(R.id.spnFY);

                unitView.setAdapter(unitAdapter);

                unitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unitView.showDropDown();

                    }


                });

                unitView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Receipts are only loaded for units that have a ledger
                        if(ledgerIds.length > 0){
                            if (ledgerIds[position] != null && ledgerIds[position] > 0) {
                                // The year is resolved from the year field's text; if that field
                                // is empty or holds no known year, the selection loads nothing.
                                int fyIndex = Arrays.asList(fyNames).indexOf(fyView.getText().toString());
                                if (fyIndex >= 0) {
                                    loadReceipts(unitIds[position],fyIds[fyIndex]);
                                }
                            }
                        }

                    }
                });

                unitView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            unitView.showDropDown();
                        } else {
                            unitView.dismissDropDown();
                        }
                    }
                });
                // Preselects the first unit without filtering. setText does not fire the item
                // listener, so the initial load comes from loadFinancialYears instead.
                unitView.setText(unitNames[0],false);

            } else {
                helper.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to a generic greeting when no society data is loaded; otherwise it uses the
     * society's short name.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_receipt_view);

        new CrashReporter(this);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // loadUnits must run before loadFinancialYears, because the initial receipt fetch reads
        // unitIds.
        loadUnits();
        loadFinancialYears();
        showWelcome();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
