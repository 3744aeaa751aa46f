/*
 * Lists a society's ledger groups and lets the user filter, add, edit or delete them. onCreate
 * sends a GET through LedgerGroupApiTask, and its onPostExecute stores the response, binds it to
 * the static groupAdapter, then builds a type dropdown that filters that adapter by type id. A
 * long press records the row in MyApplication.selectedRecord and offers Edit, which opens
 * LedgerGroupDetails in form mode 2, or Delete, which sends a DELETE and removes the row locally
 * on success. The toolbar's new button opens the same details screen in form mode 1, and the
 * details screen writes its saved record straight back into groupAdapter.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LedgerGroup extends BaseActivity {
    ListView listView;
    /**
     * Static helper used for permission checks ("LG" rights), message dialogs, item lookup,
     * authentication checks and saving the last response to a file.
     */
    static SocietyActivity appHelper = new SocietyActivity();
    /**
     * Public and static so LedgerGroupDetails can update or append rows after a save; it stays
     * null until the first successful GET reaches showLedgerGroups.
     */
    public static JsonListAdapter groupAdapter = null;
    long selectedViewId = 0;

    ArrayAdapter typeAdapter;

    /**
     * typeNames and typeIds are parallel arrays: index i of one matches index i of the other. They
     * are filled only by setupLedgerTypeDropdown, after the first successful list response.
     */
    String[] typeNames = null;
    Integer[]typeIds = null;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends a DELETE for one record with the society and auth headers. The id is also stored on
     * the task so that onPostExecute can remove that row from groupAdapter by id once the server
     * answers OK.
     */
    private void deleteLedgerGroup(Long ledgerId) {

        try {
            URL url = new URL("https://service.example/api/ledgergroup/"+ledgerId);

            HashMap headers =  new HashMap();
            headers.put("_SocietyId",String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken",String.valueOf(MyApplication.authToken));

            LedgerGroupApiTask ledgerTask = new LedgerGroupApiTask();
            ledgerTask.url=url;
            ledgerTask.headers=headers;
            ledgerTask.method="DELETE";
            ledgerTask.ledgerGroupId=ledgerId;
            ledgerTask.progressMessage = "Deleting Ledger Group...";
            ledgerTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests every ledger group of the current society; the result reaches showLedgerGroups
     * through the task's onPostExecute.
     */
    protected void loadLedgerGroups(){
        try {
            URL url = new URL("https://service.example/api/ledgergroup");

            HashMap headers =  new HashMap();
            headers.put("_SocietyId",String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken",String.valueOf(MyApplication.authToken));

            LedgerGroupApiTask ledgerTask = new LedgerGroupApiTask();
            ledgerTask.url=url;
            ledgerTask.headers=headers;
            ledgerTask.method="GET";
            ledgerTask.progressMessage = "Getting Ledger Groups...";
            ledgerTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the "LedgerGroups" array to a new adapter; idKey names the field the adapter uses to
     * identify rows, which removeItem relies on after a delete. The dropdown is set up only after
     * the adapter exists, because its listener filters groupAdapter.
     */
    protected void showLedgerGroups(JSONObject resp) {

        listView = findViewById(R.id.lvLedgerGroup);
        try {
            groupAdapter = new JsonListAdapter(this, resp.getJSONArray("LedgerGroups"));
            groupAdapter.layoutName = "activity_listview_item_texticon";
            groupAdapter.listType = "LedgerGroup";
            groupAdapter.headerView =findViewById(android.R.id.content).getRootView();
            groupAdapter.idKey="LedgerGroupId";
            listView.setAdapter(groupAdapter);

            setupLedgerTypeDropdown();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Context menu registration and the welcome text run even when the JSON array could not be
        // read.
        registerForContextMenu(listView);
        showWelcomeMessage();
    }

    protected void setupLedgerTypeDropdown() {

        AutoCompleteTextView dropdown =  findViewById(R.id.spnLedgerType);

        // Fixed pairs: Assets 1, Income 2, Liability 3, Expense 4, the same mapping
        // LedgerGroupDetails uses in populateForm and setDetailsVisibility.
        typeNames  = new String[] {"Assets","Income","Liability","Expense"};
        typeIds  = new Integer[] {1,2,3,4};

        if ( typeNames.length > 0) {

            typeAdapter = new ArrayAdapter<>(this, R.layout.spinner, typeNames);
            dropdown.setAdapter(typeAdapter);
            dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The filter string is the type id at the clicked position, e.g. choosing
                    // "Liability" (i = 2) filters with "3".
                    groupAdapter.filterType = "LedgerGroup";
                    groupAdapter.getFilter().filter(String.valueOf(typeIds[i]));
                }
            });


            // The text field acts as a spinner: clicking or gaining focus opens the list, and
            // losing focus closes it.
            dropdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dropdown.showDropDown();
                }
            });

            dropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        dropdown.showDropDown();
                    }
                    else{
                        dropdown.dismissDropDown();
                    }
                }
            });

            // Preselects Assets and calls the listener directly with position 0, so the list
            // starts filtered to type 1; the null views do no harm since the listener reads only
            // i.
            dropdown.setText("Assets",false);
            dropdown.getOnItemClickListener().onItemClick(null,null,0,0);
        }

    }

    /**
     * With no society data a generic greeting is shown; if "_Society" or its short name is
     * missing, the exception is printed and the text is left as laid out.
     */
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info supplies the row position that the Edit branch passes on.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject selectedLedger = MyApplication.selectedRecord;


            // Items are matched by title because onCreateContextMenu adds them by title only,
            // without ids.
            if ( item.getTitle().equals("Delete") && selectedLedger.has("LedgerGroupId")){
                deleteLedgerGroup(Long.parseLong(selectedLedger.getString("LedgerGroupId")));
            }

            if ( item.getTitle().equals("Edit") ){

                // 2 = edit an existing ledger group
                MyApplication.formMode =2;
                Intent intent =  new Intent(this,LedgerGroupDetails.class);
                AutoCompleteTextView ledgerTypeDropdown = findViewById(R.id.spnLedgerType);
                String selTypeName = ledgerTypeDropdown.getText().toString();
                // Maps the dropdown's current text back to its id through the parallel arrays,
                // e.g. "Income" gives index 1 and id 2. The Position extra lets the details screen
                // update this same row after a PUT.
                Integer selTypeId = typeIds[(Arrays.asList(typeNames).indexOf(selTypeName))];
                intent.putExtra("SelectedLedgerTypeId",String.valueOf(selTypeId));
                intent.putExtra("Position", info.position);

                startActivity(intent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The superclass is called whether or not an item was handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledger_group);

        CrashReporter reporter = new CrashReporter(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Loading happens once per creation; returning from the details screen does not reload,
        // because that screen edits groupAdapter directly.
        loadLedgerGroups();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The chosen row is stored globally so the Delete branch and
            // LedgerGroupDetails.loadLedgerGroup can read its LedgerGroupId. Edit and Delete are
            // added only when the helper grants the matching "LG" right, so the menu may contain
            // only the header.
            JSONObject selectedGroup = (JSONObject) groupAdapter.getItem(info.position);
            MyApplication.selectedRecord =selectedGroup;
            menu.setHeaderTitle(selectedGroup.getString("LedgerGroupDesc"));

            if ( appHelper.canEdit("LG") ) { menu.add("Edit"); }
            if ( appHelper.canDelete("LG") ) { menu.add("Delete"); }

                selectedViewId = v.getId();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ledgergroups, menu);

        MenuItem newBtn = menu.findItem(R.id.action_new_ledgergroup);
        // The menu icon is tinted white.
        newBtn.getIcon().setTint(Color.WHITE);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the last GET response to LedgerGroups.txt when the screen is destroyed.
        appHelper.saveJsonFile(MyApplication.lastResponse ,this, "LedgerGroups.txt");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new_ledgergroup) {
            if ( appHelper.canAdd("LG")){

                // 1 = add a new ledger group
                MyApplication.formMode =1;
                Intent intent =  new Intent(this,LedgerGroupDetails.class);
                AutoCompleteTextView ledgerTypeDropdown = findViewById(R.id.spnLedgerType);
                // Finds the position of the dropdown text in its adapter and passes the matching
                // type id as an Integer extra, which the details screen reads with getIntExtra.
                int selPos = appHelper.indexOfItem(ledgerTypeDropdown.getText().toString(),ledgerTypeDropdown.getAdapter());
                intent.putExtra("SelectedLedgerTypeId",typeIds[selPos]);

                startActivity(intent);

                // Returns true only when the form was opened; after the permission toast, control
                // falls through to the superclass.
                return true;
            }
            else{
                Toast.makeText(this, "You don't have permissions to add a ledger group", Toast.LENGTH_LONG).show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Single-use request task configured through its public fields before execute(). onPreExecute
     * shows a non-cancelable loading dialog and creates the HTTP client on the UI thread,
     * doInBackground performs the request, and onPostExecute acts on the result according to
     * method.
     */
    public class LedgerGroupApiTask extends AsyncTask {

        HttpRequester httpClient;

        public URL url;
        public HashMap headers;
        public String progressMessage ="";
        public long ledgerGroupId = 0;
        public String method = "GET";
        /**
         * The dialog is created with the activity as its context when the task object is built.
         */
        LoadingDialog dialog = new LoadingDialog(LedgerGroup.this);

        @Override
        protected Object doInBackground(Object[] objects) {

            JSONObject response = httpClient.requestObject(url.toString(), method, headers, null, LedgerGroup.this);
            return response;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                JSONObject resp = (JSONObject) o;
                dialog.dismiss();
                // There are three outcomes: OK is handled by method, an authentication failure
                // shows a toast and closes the screen, and any other status shows StatusMessage in
                // a dialog.
                if (resp.getString("Status").equals("OK")) {
                    if ( method.equals("GET")) {
                        // The response is kept so that onDestroy can save it to a file.
                        MyApplication.lastResponse =resp;
                        showLedgerGroups(resp);
                    }

                    if ( method.equals("DELETE")){

                        // Removes the row whose idKey field equals the deleted id, leaving the
                        // server list and the local list in step without a reload.
                        groupAdapter.removeItem(this.ledgerGroupId);

                    }
                    dialog.dismiss();
                } else if ( resp.getString("Status").equals("NOT OK") && resp.getString("StatusMessage").equals("Authentication Failed")){

                    Toast.makeText(LedgerGroup.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();

                } else{

                    TableLayout mainTbl = findViewById(R.id.tblMain);
                    appHelper.showMessageDialog(resp.getString("StatusMessage"), LedgerGroup.this, "OK, got it!",null);


                }

            } catch (JSONException e) {
                dialog.dismiss();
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

    @Override
    protected void onPause() {
        super.onPause();
        // Reports to MyApplication that this screen is hidden; onResume reports the reverse.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rechecks authentication whenever the screen returns after being stopped.
        appHelper.checkAuthentication(getApplicationContext());
    }
}
