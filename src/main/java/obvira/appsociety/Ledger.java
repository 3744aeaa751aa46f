/*
 * Shows the society's ledgers from the backend in a list that two dropdowns filter, first by
 * ledger type and then by ledger group. Ledgers can be edited or deleted from a context menu, and
 * added from the toolbar. onCreate starts two GET requests through JsonRequestTask, and
 * handleResult stores each reply in MyApplication. The ledger reply also calls showLedgers, which
 * builds the list adapter and then sets up the type dropdown. Choosing a type rebuilds the group
 * dropdown, and choosing a group filters the adapter with a "typeId#groupId" key. A DELETE removes
 * the row and then reapplies that key, rebuilt from the text now shown in both dropdowns.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ledger extends BaseActivity{


    /**
     * Holds the id of the view whose context menu was last opened; onCreateContextMenu sets it.
     */
    long contextViewId=0;
    /**
     * One helper shared by all instances, used for message dialogs, permission checks and saving
     * JSON to a file.
     */
    static SocietyActivity societyHelper=new SocietyActivity();
    ListView ledgerList;
    /**
     * Each adapter shows the names array of the same kind, so a dropdown position is also an index
     * into the matching ids array.
     */
    ArrayAdapter typeAdapter,groupAdapter;
    /**
     * groupNames and groupIds are filled in one loop and stay aligned index by index; both are
     * null when the chosen type has no groups.
     */
    String[] typeNames=null, groupNames=null;
    Integer[] typeIds=null;
    Long[] groupIds=null;
    /**
     * Static and public, so the adapter is reachable from other classes. It is released when
     * this activity finishes (LedgerDetails, opened on top, still updates it).
     */
    public static JsonListAdapter ledgerAdapter=null;
    JSONArray ledgers = new JSONArray();

    /**
     * Appends the ledger id to the URL and sends a DELETE with the society id and auth token as
     * headers. The id is also stored on the task so that handleResult can remove that row once the
     * server answers OK. If the URL is malformed, the trace is printed and no request is sent.
     */
    private void deleteLedger(Long ledgerId) {
        URL url = null;
        try {
            String serviceUrl = "https://api.backend.example/api/ledger/"+ledgerId;
            url = new URL(serviceUrl);
            HashMap headers = new HashMap(); headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            JsonRequestTask service = new JsonRequestTask();
            service.url = url;
            service.headers = headers;
            service.httpMethod ="DELETE";
            service.ledgerId = ledgerId;
            service.message = "Deleting Ledger ...";
            service.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag "getledgerdata" is what handleResult matches to store the reply in
     * MyApplication.ledgerData and to build the list through showLedgers.
     */
    protected void loadLedgers() {
        URL url = null;
        try {
            url = new URL("https://api.backend.example/api/ledger");
            HashMap headers = new HashMap(); headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            Ledger.JsonRequestTask service = new Ledger.JsonRequestTask();
            service.url = url;
            service.headers = headers;
            service.httpMethod ="GET";
            service.requestTag = "getledgerdata";
            service.message = "Getting Ledgers...";
            service.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /**
     * The tag "getledgergroups" makes handleResult store the reply in
     * MyApplication.ledgerGroupData without touching the UI. loadGroupsForType and the add action
     * read that data later.
     */
    protected void loadLedgerGroups() {
        URL url = null;
        try {
            url = new URL("https://api.backend.example/api/ledgergroup");
            HashMap headers = new HashMap(); headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            Ledger.JsonRequestTask service = new Ledger.JsonRequestTask();
            service.url = url;
            service.headers = headers;
            service.httpMethod ="GET";
            service.message = "Getting Ledger Groups...";
            service.requestTag = "getledgergroups";
            service.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the static adapter from the reply's "Ledgers" array, using "LedgerId" as the id key,
     * and attaches it to the list. It then sets up the type dropdown, which loads groups and
     * applies the first filter. If "Ledgers" is missing, the exception skips the adapter and the
     * dropdowns, but the context menu is still registered and the welcome text is still set.
     */
    protected void showLedgers(JSONObject ledgerData){
        ledgerList=(ListView)findViewById(R.id.lvLedger);
        JSONArray ledgerAdt;
        try {
            ledgerAdt = ledgerData.getJSONArray("Ledgers");
            ledgerAdapter = new JsonListAdapter(Ledger.this, ledgerAdt);
            ledgerAdapter.layoutName = "activity_listview_item_status";
            ledgerAdapter.listType="Ledger";
            ledgerAdapter.headerView= findViewById(android.R.id.content).getRootView();
            ledgerAdapter.idKey = "LedgerId";
            ledgerList.setAdapter(ledgerAdapter);

            ledgerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView itemAdapter, View arg1, int position, long arg3) {
                    try {
                        // LedgerView opens only when the society data has a non-empty
                        // FinancialYears array. The chosen ledger is handed over through
                        // MyApplication.selectedLedger, not through the intent.
                        if (MyApplication.societyData != null && !(MyApplication.societyData.getJSONObject("_Society").isNull("FinancialYears")) && (MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()>0)) {
                            JSONObject ledgerData = (JSONObject) ledgerList.getAdapter().getItem(position);
                            MyApplication.selectedLedger = ledgerData;
                            Intent intent = new Intent(Ledger.this, LedgerView.class);
                            intent.putExtra("Label", "Ledger View");
                            startActivity(intent);
                        }else{
                            societyHelper.showMessageDialog("Could not retrieve Financial Years. Open 'Society Info' from Home Screen to refresh.", Ledger.this,"OK, Got It!", null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            setupTypeSpinner();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        registerForContextMenu(ledgerList);
        showWelcome();

    }

    /**
     * Collects the groups whose LedgerTypeId, compared as a string, equals typeId; for example,
     * typeId 2 matches "2". Groups are keyed by their parsed LedgerGroupId, so two entries with
     * the same id leave only the later description. It then fills the group dropdown and selects
     * the first group, which filters the ledger list. If the group data lacks "LedgerGroups", the
     * JSONException is caught and the group arrays keep their old values.
     */
    public void loadGroupsForType(Integer typeId) {
        AutoCompleteTextView spnLedgerGroup = (AutoCompleteTextView) findViewById(R.id.spnLedgerGroup);
        HashMap<Long, String> groupList = new HashMap<Long, String>();
        try {
            JSONObject group;
            // Reads MyApplication.ledgerGroupData, so the group request must have finished before
            // a type is chosen.
            for (int i = 0; i < MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length(); i++) {
                group = MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").getJSONObject(i);
                if (group.getString("LedgerTypeId").equals(String.valueOf(typeId))) groupList.put(Long.parseLong(group.getString("LedgerGroupId")), group.getString("LedgerGroupDesc"));
            }
            String [] names=null;
            Long [] ids=null;
            if (groupList.size() > 0) {
                names = new String[groupList.size()];
                ids = new Long[groupList.size()];
                int j = 0;
                // Both arrays follow the map's key iteration order, not the server's order.
                // Because they are filled in the same loop, names[j] and ids[j] always describe
                // the same group.
                for (Long key: groupList.keySet()) {
                    ids[j] = key;
                    names[j] = groupList.get(key);
                    j++;
                }
            }
            groupNames = names;
            groupIds = ids;
            if ((groupNames !=null) && (groupNames.length>0)){
                groupAdapter = new ArrayAdapter(Ledger.this, R.layout.spinner, groupNames);
                spnLedgerGroup.setAdapter(groupAdapter);
                spnLedgerGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Filter key format: "<typeId>#<groupId>"
                        String filterText = String.valueOf(typeId) + "#" + groupIds[position];
                        ledgerAdapter.filterType = "Ledger";
                        ledgerAdapter.getFilter().filter(filterText);
                    }
                });
                // Showing the dropdown on click and on focus makes the text field act like a
                // spinner.
                spnLedgerGroup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        spnLedgerGroup.showDropDown();
                    }
                }); spnLedgerGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus){
                            spnLedgerGroup.showDropDown();
                        }
                        else{
                            spnLedgerGroup.dismissDropDown();
                        }
                    }
                });
                // setText with filtering off avoids popping up suggestions. The listener is then
                // called directly for position 0, so the first group's filter applies at once.
                // Passing null for the parent and view works because the listener reads only the
                // position.
                spnLedgerGroup.setText(groupNames[0], false);
                spnLedgerGroup.getOnItemClickListener().onItemClick(null, null, 0, 0);
            }
            else{
                    // With no groups for the type, the dropdown gets an empty adapter. The null
                    // group arrays tell the type listener and the add action that nothing is
                    // selectable.
                    ArrayList<String> emptyList = new ArrayList<String>();
                    groupAdapter = new ArrayAdapter<String>(Ledger.this, R.layout.spinner, emptyList);
                    spnLedgerGroup.setAdapter(groupAdapter);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Four fixed types get ids 1 to 4 in order: Assets 1, Income 2, Liability 3, Expense 4. These
     * ids are compared with LedgerTypeId in the group data.
     */
    protected void setupTypeSpinner(){
        AutoCompleteTextView spnLedgerType=(AutoCompleteTextView) findViewById(R.id.spnLedgerType);
        typeNames= new String[4];
        typeIds= new Integer[4];

        for (int i=0;i<4;i++){
            typeIds[i]=(i+1);
            switch(i) {
                case 0:
                    typeNames[i]="Assets";
                    break;
                case 1:
                    typeNames[i]="Income";
                    break;
                case 2:
                    typeNames[i]="Liability";
                    break;
                case 3:
                    typeNames[i]="Expense";
                    break;
            }
        }
        typeAdapter = new ArrayAdapter(this, R.layout.spinner, typeNames);
        spnLedgerType.setAdapter(typeAdapter);
        spnLedgerType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadGroupsForType(typeIds[position]);
                if (ledgerAdapter.getCount()>0){
                    // When groups exist, loadGroupsForType has already filtered through the group
                    // listener, and this call repeats the same key using groupIds[0]. When the
                    // type has no groups, this is the only filter, and its key has an empty group
                    // part, such as "3#". It runs only if the adapter holds items.
                    String filterText = (groupIds != null)?typeIds[position] + "#" + groupIds[0]:typeIds[position] + "#";
                    ledgerAdapter.filterType = "Ledger";
                    ledgerAdapter.getFilter().filter(filterText);
                }
            }
        });
        spnLedgerType.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    spnLedgerType.showDropDown();
                }
                else{
                    spnLedgerType.dismissDropDown();
                }
            }
        });
        // Selects Assets at start-up and calls the listener directly, so groups load and the list
        // is filtered before the user touches anything.
        spnLedgerType.setText(typeNames[0], false);
        spnLedgerType.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    protected void showWelcome(){

        TextView txtWelcome=(TextView)findViewById(R.id.txtWelcome);
        // Without society data a generic greeting is shown; otherwise the society's short name is
        // used.
        if (MyApplication.societyData==null){
            txtWelcome.setText("Welcome to App Society");}
        else{
            try {
                txtWelcome.setText("Welcome to "+MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on onCreateContextMenu having stored the pressed ledger in
     * MyApplication.selectedLedger. Items are matched by title, so the strings must equal the ones
     * added there. Edit sets formMode to 2 and passes the current group id and the list position
     * to LedgerDetails. The method always returns the superclass result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try {
            JSONObject ledgerData = MyApplication.selectedLedger;
            if (item.getTitle().equals("Delete") && ledgerData.has("LedgerId")){
                long userId=Long.parseLong(ledgerData.getString("LedgerId"));
                deleteLedger(userId);
            }
            if (item.getTitle().equals("Edit")) {
                MyApplication.formMode = 2;
                Intent intent = new Intent(Ledger.this, LedgerDetails.class);
                AutoCompleteTextView spnLedgerGroup = (AutoCompleteTextView) findViewById(R.id.spnLedgerGroup);
                // The group id is found by looking up the group field's current text in groupNames
                // and taking the same index in groupIds.
                intent.putExtra("SelectedLedgerGroupId", String.valueOf(groupIds[Arrays.asList(groupNames).indexOf(spnLedgerGroup.getText().toString())]));
                intent.putExtra("Position",info.position);
                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger);
        setTitle("Ledger");
        new CrashReporter(Ledger.this);
        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // With AsyncTask's default serial execution, the group request runs first, so
        // ledgerGroupData is set before showLedgers builds the dropdowns that read it.
        loadLedgerGroups();
        loadLedgers();

    }

    /**
     * Stores the pressed row in MyApplication.selectedLedger for onContextItemSelected and titles
     * the menu with its LedgerName. Edit and Delete appear only when the helper grants those
     * rights for "LD".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MyApplication.selectedLedger = (JSONObject) ledgerAdapter.getItem(info.position);
            JSONObject ledgerData = MyApplication.selectedLedger;
            menu.setHeaderTitle(ledgerData.getString("LedgerName"));
            if (societyHelper.canEdit("LD")) menu.add("Edit");
            if (societyHelper.canDelete("LD")) menu.add("Delete");
            contextViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ledger, menu);
        Drawable drawableAdd = menu.findItem(R.id.action_new_ledger).getIcon();
        // Tints the add icon white.
        drawableAdd.setTint(Color.WHITE);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static adapter is cleared only when the activity is really finishing and the list
        // still shows that same adapter. A re-creation, or an adapter replaced by another
        // instance, leaves it alone.
        if (isFinishing() && ledgerList != null && ledgerList.getAdapter() == ledgerAdapter) ledgerAdapter = null;
        // MyApplication.ledgerData is written to "Ledgers.txt" on every destroy, including
        // re-creation.
        societyHelper.saveJsonFile(MyApplication.ledgerData, this, "Ledgers.txt");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Adding needs the "LD" add right and a usable group selection. A null or empty group list
        // and null group arrays all lead to the same retry message. Otherwise LedgerDetails opens
        // with formMode 1 and the id of the group now shown.
        if (item.getItemId() == R.id.action_new_ledger) {
            if(societyHelper.canAdd("LD")) {
                try {
                    if (MyApplication.ledgerGroupData.isNull("LedgerGroups")) {
                        societyHelper.showMessageDialog("Ledger Groups are not available yet. Please retry.", Ledger.this, "OK, Got it!", null);
                    } else if (MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length() == 0) {
                        societyHelper.showMessageDialog("Ledger Groups are not available yet. Please retry.", Ledger.this, "OK, Got it!", null);
                    } else if (groupNames == null || groupIds == null) {
                        societyHelper.showMessageDialog("Ledger Groups are not available yet. Please retry.", Ledger.this, "OK, Got it!", null);
                    } else {
                        MyApplication.formMode = 1;
                        Intent intent = new Intent(Ledger.this, LedgerDetails.class);
                        AutoCompleteTextView spnLedgerGroup = (AutoCompleteTextView) findViewById(R.id.spnLedgerGroup);
                        intent.putExtra("SelectedLedgerGroupId", String.valueOf(groupIds[Arrays.asList(groupNames).indexOf(spnLedgerGroup.getText().toString())]));
                        startActivity(intent);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(Ledger.this,"You don't have permissions to add a ledger", Toast.LENGTH_LONG).show();
            }


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Runs one HTTP request off the main thread while a progress dialog is shown, then routes the
     * JSON reply by method and tag. Callers set url, headers, method, message and either
     * requestTag or ledgerId before execute. The dialog is created with the task, bound to this
     * activity.
     */
    public class JsonRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        LoadingDialog progressDialog = new LoadingDialog(Ledger.this);
        public HashMap headers;
        HttpRequester apiClient;
        public String message = "";
        public long ledgerId = 0;
        public int attempts = 0;
        public String httpMethod="GET";
        public String requestTag="";

        /**
         * Runs on the background thread and sends the request with no body.
         */
        protected JSONObject callApi(Void... params) {
            JSONObject result = null;
            result= apiClient.requestObject(url.toString(),httpMethod, headers, null,Ledger.this);
            return result;
        }

        /**
         * Runs on the main thread. A "Status" of "OK" is handled by HTTP method. "NOT OK" with
         * "Authentication Failed" shows a toast and closes the activity. Any other status shows
         * StatusMessage in a dialog. Each branch, including the JSONException one, dismisses the
         * progress dialog.
         */
        protected void handleResult(JSONObject result) {
            try {
                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        if (requestTag.equals("getledgerdata")) {
                            MyApplication.ledgerData = result;
                            showLedgers(result);
                        }
                        if (requestTag.equals("getledgergroups")) {
                            MyApplication.ledgerGroupData = result;
                        }
                        progressDialog.dismiss();
                    }
                    if (httpMethod.equals("DELETE")) {
                        AutoCompleteTextView spnLedgerType=(AutoCompleteTextView) findViewById(R.id.spnLedgerType);
                        AutoCompleteTextView spnLedgerGroup = (AutoCompleteTextView) findViewById(R.id.spnLedgerGroup);
                        if (ledgerAdapter != null) {
                            ledgerAdapter.removeItem(ledgerId);
                            // Rebuilds the current filter from the dropdown texts. "Income" sits
                            // at index 1 of typeNames, giving type 2, and a group found the same
                            // way, say 15, gives "2#15". With no group arrays the key ends in "#".
                            String filterText = String.valueOf(typeIds[Arrays.asList(typeNames).indexOf(spnLedgerType.getText().toString())]) + "#" + ((groupIds != null && groupNames != null) ? String.valueOf(groupIds[Arrays.asList(groupNames).indexOf(spnLedgerGroup.getText().toString())]) : "");
                            ledgerAdapter.getFilter().filter(filterText);
                            ledgerAdapter.notifyDataSetChanged();
                        }
                        progressDialog.dismiss();
                    }

                }
                else {
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")){
                        progressDialog.dismiss();
                        Toast.makeText(Ledger.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        progressDialog.dismiss();
                        TableLayout tblMain = (TableLayout) findViewById(R.id.tblMain);
                        societyHelper.showMessageDialog(result.getString("StatusMessage"), Ledger.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(message);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The HTTP client is created here, before doInBackground uses it.
            apiClient=new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return callApi(params);
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }
    }

}
