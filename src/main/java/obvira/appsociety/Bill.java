/*
 * Shows the bills of one housing unit and lets an admin delete a bill. onCreate builds the unit
 * picker, and its auto-selected entry starts a GET through the inner ApiTask. The response reaches
 * showBills, which fills the list and then builds the year picker, whose auto-selected current
 * year filters that list. A long press stores the row's JSON in MyApplication.billData and offers
 * Delete, which sends a DELETE through another ApiTask. The row leaves the list only if the server
 * answers OK. The static billAdapter is shared by the activity, that task and the year filter.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends BaseActivity {
    long contextViewId = 0;
    /**
     * Parallel arrays: unitLabels[i] is the text shown in the unit picker and unitIds[i] is the id
     * sent when entry i is picked, so both must be filled with the same length and order.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * Three parallel arrays indexed by year-picker position, rebuilt on every showBills call;
     * yearIds[i] is the value used to filter the bill list.
     */
    String[] yearLabels = null;
    Integer[] yearIds = null;
    Boolean[] yearIsCurrent = null;
    /**
     * Position of the year marked IsCurrent; it stays 0 when no year is marked, and if several are
     * marked the last one wins.
     */
    int currentYearIndex = 0;
    /**
     * Unit id passed in the SelectedUnitId intent extra; it stays 0 when absent, so the first unit
     * is preselected.
     */
    long selectedUnitId = 0;
    int selectedUnitIndex = 0;
    ArrayAdapter unitAdapter;
    ArrayAdapter yearAdapter;
    ListView billList;
    static SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Static so that ApiTask and the year picker's listener reach the adapter of the current list;
     * onDestroy clears it only while this activity's list still uses it.
     */
    public static JsonListAdapter billAdapter = null;
    /**
     * Row id of the bill chosen for deletion; it must be set before the DELETE ApiTask is
     * constructed, because the task copies it into rowId at construction.
     */
    long deleteRowId = 0;

    /**
     * Sends a DELETE for one bill, keyed by its UserBillId, to the same bill endpoint that the
     * unit load uses with GET; the response is handled asynchronously in ApiTask.handleResponse.
     */
    private void deleteBill(Long itemId) {
        try {
            String urlStr = "https://api.housing.example/api/bill/" + itemId;
            URL url = new URL(urlStr);
            HashMap<String, String> params = new HashMap<>();
            // Society id and auth token go with every request; handleResponse closes the screen
            // when the server reports an authentication failure.
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiTask apiTask = new ApiTask();
            apiTask.url=url;
            apiTask.params = params;
            apiTask.method ="DELETE";
            apiTask.progressMessage="Deleting Bill...";
            apiTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills the unit picker from the user's own Units, or from all society units for an admin
     * without units, then selects one entry programmatically so the first bill load starts without
     * user input.
     */
    private void setupUnitSpinner() {
        final AutoCompleteTextView unitSpinner = findViewById(R.id.spnUnit);
        //Adding units to the spinner
        try {
            // When the user has an empty Units array, no array is built, so the picker stays empty
            // and no bills load, even for an admin.
            if (!MyApplication.userData.isNull("Units")) {
                if (MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject jObj = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = jObj.getString("WingCode") + "/" + jObj.getString("UnitNo");
                        // UnitId is read as a string and parsed; a non-numeric value throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        unitIds[i] = Long.parseLong(jObj.getString("UnitId"));
                        // Remembers where the requested unit sits; for example, with units 5 and 7
                        // and selectedUnitId 7, index 1 is preselected. The admin branch below has
                        // no such match, so it always starts at index 0.
                        if (unitIds[i] == this.selectedUnitId) this.selectedUnitIndex = i;
                    }
                }
            }
            else if (MyApplication.isAdmin) {
                unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                    JSONObject jObj = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                    unitLabels[i] = jObj.getString("WingCode") + "/" + jObj.getString("UnitNo");
                    unitIds[i] = Long.parseLong(jObj.getString("UnitId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The picker is wired up only when at least one unit was read; otherwise setText below
        // would index an empty array.
        if (this.unitLabels != null && this.unitLabels.length > 0) {
            unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner, this.unitLabels);
            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unitSpinner.showDropDown();
                }
            });
            unitSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing a unit reloads its bills from the server, and that response
                    // rebuilds the list and the year picker.
                    loadBillsForUnit(unitIds[i]);
                }
            });
            unitSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        unitSpinner.showDropDown();
                    } else {
                        unitSpinner.dismissDropDown();
                    }
                }
            });
            //auto selection
            unitSpinner.setText(this.unitLabels[this.selectedUnitIndex],false);
            // Calls the listener directly with null views, because setText with filtering off does
            // not fire an item click; only the index argument is used.
            unitSpinner.getOnItemClickListener().onItemClick(null,null,this.selectedUnitIndex,0L);
        }
    }
    /**
     * Builds the year picker from the society's FinancialYears and applies the current year as a
     * filter on the bill list. It runs after each bill load because it filters billAdapter, which
     * showBills has just replaced.
     */
    private void setupYearSpinner() {
        final AutoCompleteTextView yearSpinner = findViewById(R.id.spnBillYear);
        //Adding years to the spinner
        try {
            this.yearLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            this.yearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            this.yearIsCurrent = new Boolean[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject fyItem = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                this.yearLabels[i] = fyItem.getString("FYShortDesc");
                this.yearIds[i] = Integer.parseInt(fyItem.getString("FYId"));
                // IsCurrent is compared as text, so only the exact string "true" marks the current
                // year.
                if (fyItem.getString("IsCurrent").equals("true")) {
                    this.yearIsCurrent[i] = true;
                    this.currentYearIndex = i;
                } else {
                    this.yearIsCurrent[i] = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.yearLabels != null && this.yearLabels.length > 0) {
            yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner, this.yearLabels);
            yearSpinner.setAdapter(yearAdapter);
            yearSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yearSpinner.showDropDown();
                }
            });
            yearSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The filter type is set again before every filter, so the adapter filters
                    // bills by the chosen year's FYId, for example "3" for FYId 3.
                    billAdapter.filterType = "Bill";
                    billAdapter.getFilter().filter(String.valueOf(yearIds[i]));
                }
            });
            yearSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        yearSpinner.showDropDown();
                    } else {
                        yearSpinner.dismissDropDown();
                    }
                }
            });
            //auto selection
            yearSpinner.setText(this.yearLabels[this.currentYearIndex],false);
            // Applies the current year's filter as soon as the list is shown, the same way the
            // unit picker fires its own auto-selection.
            yearSpinner.getOnItemClickListener().onItemClick(null,null,this.currentYearIndex,0L);
        }
    }
    /**
     * Requests the bills of one unit; the _IdType parameter tells the server that the id in the
     * path is a unit id and not a bill id.
     */
    protected void loadBillsForUnit(long unitId) {
        try {
            String urlStr = "https://api.housing.example/api/bill/" + String.valueOf(unitId);
            URL url = new URL(urlStr);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "UnitId");
            ApiTask apiTask = new ApiTask();
            apiTask.url=url;
            apiTask.params = params;
            apiTask.method = "GET";
            apiTask.progressMessage ="Getting Bills...";
            apiTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the list adapter with one built from the response's Bills array; a null result or a
     * missing Bills key gives an empty list rather than leaving the old one.
     */
    protected void showBills(JSONObject result) {
        billList = (ListView) findViewById(R.id.lvbill);
        try {
            JSONArray billsArray = new JSONArray();
            if (result != null)
                if (!result.isNull("Bills"))
                    billsArray = result.getJSONArray("Bills");
            billAdapter = new JsonListAdapter(this, billsArray);
            billAdapter.layoutName="activity_listview_item_status";
            billAdapter.listType="Bill";
            // The adapter is given the activity's root view as its header view, along with the
            // layout name, list type, filter type and the BillId key.
            billAdapter.headerView=this.findViewById(android.R.id.content).getRootView();
            billAdapter.filterType = "Bill";
            billAdapter.idKey = "BillId";
            billList.setAdapter(billAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //handling item click events
        billList.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Stores the tapped bill in the shared MyApplication.billData slot before starting
                // BillDetails, so it must be set before startActivity.
                MyApplication.billData = (JSONObject) billList.getAdapter().getItem(i);
                Intent billPageIntent =new Intent(Bill.this,BillDetails.class);
                startActivity(billPageIntent);
            }
        });
        // Listeners and context-menu registration are set again for each new response, replacing
        // the earlier ones on the same ListView.
        registerForContextMenu(billList);
        setupYearSpinner();
	}
    protected void showWelcome(){
        TextView welcome=(TextView)findViewById(R.id.txtWelcome);
        // Falls back to the generic app name when no society data is loaded; a malformed society
        // object leaves the text unchanged.
        if(MyApplication.societyData==null){
            welcome.setText("Welcome to App Society");
        }
        else{
            try {
                welcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //to handle context menu click actions for list view
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the adapter row id of the long-pressed item, used later to remove
        // that row.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            // Reads the bill that onCreateContextMenu stored for this long press.
            JSONObject jsonObj = MyApplication.billData;
            final CharSequence optionName = item.getTitle();
            if(optionName.equals("Delete")){
                if (MyApplication.isAdmin) {
                    // Bills without a UserBillId are not sent for deletion, and the user sees
                    // nothing.
                    if(jsonObj.has("UserBillId")) {
                        deleteRowId = info.id;
                        deleteBill(Long.parseLong(jsonObj.getString("UserBillId")));
                    }
                    // The row is removed from the list only when the DELETE response reports
                    // status OK.
                } else {
                    dialogHelper.showMessageDialog ("Only an Admin user can delete a Bill.", this,  "OK, Got It!", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always defers to the superclass result, so a handled Delete does not return true itself.
        return super.onContextItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        new CrashReporter(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extra is a string and is parsed as a long; it has to be read before
        // setupUnitSpinner, which uses it for the preselection.
        Intent intent = getIntent();
        if(intent.getStringExtra("SelectedUnitId") != null){
            selectedUnitId = Long.parseLong(intent.getStringExtra("SelectedUnitId"));
        }
        this.setupUnitSpinner();
        this.showWelcome();
    }
    @Override
    protected void onDestroy() {
        // Clears the shared static adapter only when it still belongs to this activity's list, so
        // an adapter set up by a later Bill instance is kept.
        if (billList != null && billList.getAdapter() == billAdapter) billAdapter = null;
        super.onDestroy();
    }
    //for context menu creation
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Stores the long-pressed bill in MyApplication.billData, where onContextItemSelected
            // reads it; the header shows the bill's subject.
            MyApplication.billData = (JSONObject) billAdapter.getItem(info.position);
            menu.setHeaderTitle(MyApplication.billData.getString("BillSubject"));
            menu.add("Delete");
            // Records which view opened the menu.
            this.contextViewId=v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //to inflate activity menu layout
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bill, menu);
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Runs one HTTP request off the main thread while showing a modal loading dialog, then returns
     * the JSON reply to this activity on the main thread. Each instance is configured through its
     * public fields and executed once.
     */
    public class ApiTask extends AsyncTask {
        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public String progressMessage = "";
        public String   method ="GET";
        /**
         * Copied from the activity when the task is constructed, so a DELETE task keeps its own
         * row id even if deleteRowId changes before the response arrives.
         */
        long rowId = deleteRowId;
        /**
         * Created with the task, so each request gets its own dialog, which handleResponse
         * dismisses on both the success and the JSON-error path.
         */
        LoadingDialog loadingDialog=new LoadingDialog(Bill.this);
        protected JSONObject requestInBackground(Void... args) {
            return apiClient.requestObject(url.toString(), method, params, null,Bill.this);
        }
        /**
         * Routes the reply by Status and by the task's method: a GET with status OK replaces the
         * list, a DELETE with status OK removes the stored row, an authentication failure closes
         * the screen, and any other failure shows the server's StatusMessage.
         */
        protected void handleResponse(JSONObject result) {
            try {
                if (result.getString("Status").equals("OK")) {
                    // Only GET results replace the list. A DELETE with status OK removes the
                    // deleted row from the list.
                    if (method.equals("GET")){
                        // Keeps the latest successful bill list in MyApplication.lastResponse
                        // before rendering it.
                        MyApplication.lastResponse=result;
                        showBills(result);
                    } else if (method.equals("DELETE") && billAdapter != null) {
                        billAdapter.removeItem(rowId);
                        billAdapter.notifyDataSetChanged();
                    }
                } else {
                    if ((result.getString("Status").equals("NOT OK"))&&(result.getString("StatusMessage").equals("Authentication Failed"))){
                        Toast.makeText(Bill.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        Bill.this.finish();
                    } else {
                        TableLayout tbl = (TableLayout) findViewById(R.id.tblMain);
                        dialogHelper.showMessageDialog(result.getString("StatusMessage"), Bill.this,  "OK, got it!", null);
                    }
                }
                loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
        /**
         * Bridges the raw AsyncTask signature to the typed request method; the task is always
         * started with an empty Void array.
         */
        @Override protected Object doInBackground(Object[] args){
            return requestInBackground((Void[])args);
        }
        @Override protected void onPostExecute(Object result){
            handleResponse((JSONObject)result);
        }
        /**
         * Shows the non-cancelable dialog with this task's message and creates the HTTP client
         * before doInBackground runs, because requestInBackground depends on apiClient.
         */
        @Override protected void onPreExecute(){
            loadingDialog.setMessage(this.progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }
}
