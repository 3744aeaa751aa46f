/*
 * Shows the society's units in a list with a wing filter, a search box and per-unit context
 * actions. On create it uses the society JSON cached in MyApplication when that already holds a
 * Units array; otherwise it starts SocietyLoadTask, which stores the response in
 * MyApplication.societyData and then feeds its Units to setupUnitList. setupUnitList builds the
 * shared static unitAdapter and the wing filter from the same array. Creating and deleting units
 * go through UnitRequestTask, which patches unitAdapter and the cached society data when the
 * server answers OK. Both tasks show a non-cancellable loading dialog while running and close the
 * activity when the response reports failed authentication.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

/**
 * Keeps the adapter and the chosen menu id in static fields, so they are shared by every instance
 * of this screen.
 */
public class Directory extends BaseActivity
        implements SearchView.OnQueryTextListener {

    ListView unitList;
    /**
     * Null until the first setupUnitList call, which is why onQueryTextChange checks it before
     * filtering.
     */
    public static JsonListAdapter unitAdapter;
    /**
     * setupUnitList writes the total-units label only while this equals the refresh-units menu id.
     */
    public static long selectedMenuId;
    HashMap requestParams;
    SocietyActivity helper = new SocietyActivity();
    ArrayAdapter wingAdapter;
    /**
     * Parallel arrays built by setupWingFilter: index 0 is the "All Wings" entry with id 0, and
     * index i+1 holds the i-th distinct wing.
     */
    String[] wingNames = null;
    Long[] wingIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        new CrashReporter(this);

        // Reset on every create so the first setupUnitList call writes the total-units label.
        selectedMenuId = R.id.action_refreshunits;
        final AutoCompleteTextView wingSpinner = findViewById(R.id.spnWing);
        // The focus listener fires only when focus changes, so a tap on a field that already has
        // focus relies on the click listener below to reopen the dropdown.
        wingSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    wingSpinner.showDropDown();
                }else{
                    wingSpinner.dismissDropDown();
                }
            }
        });
        wingSpinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                wingSpinner.showDropDown();
            }
        });

        try {
            // A zero society id, or a cached society whose Units is JSON null, triggers a server
            // fetch; in that path the toolbar is set up later in SocietyLoadTask.handleResult
            // instead of here.
            if (MyApplication.societyId == 0){
                fetchSociety();
            }else{
                if (MyApplication.societyData.getJSONObject("_Society").isNull("Units")){
                    fetchSociety();
                }else{
                    setupUnitList(MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units"));
                    Toolbar toolbar = findViewById(R.id.toolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs before any fetch started above has finished, so the greeting reflects whatever
        // societyData holds at this moment.
        showWelcome();
    }

    /**
     * Builds the list from a JSON array of unit objects, keyed by UnitId, and rebuilds the wing
     * filter from the same array; it is called both from onCreate and after each GET in
     * SocietyLoadTask.
     */
    protected void setupUnitList(JSONArray units){
        unitAdapter = new JsonListAdapter(this, units);
        unitAdapter.layoutName = "activity_directory_item";
        unitAdapter.listType = "Directory";
        java.util.Map actions = new HashMap<String, Boolean>();
        actions.put("actionMenuId", selectedMenuId);
        unitAdapter.viewMap = actions;
        unitAdapter.headerView = findViewById(android.R.id.content).getRootView();
        unitAdapter.idKey = "UnitId";

        unitList = (ListView)findViewById(R.id.lvUnits);
        unitList.setAdapter(unitAdapter);

        // A tap needs the "UD" view permission; admins may then open any unit, and other users
        // only units whose UnitId appears in their own userData Units array.
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (helper.canView("UD")){
                    // Stored in the shared MyApplication.selectedUnit before the ownership check,
                    // so it changes even when access is then refused.
                    MyApplication.selectedUnit = (JSONObject) unitAdapter.getItem(position);
                    Boolean toAllow = false;
                    if (MyApplication.isAdmin ){
                        toAllow = true;
                    }else{
                        try {
                            JSONArray units = MyApplication.userData.getJSONArray("Units");
                            // A negative index is treated as "not one of the user's units"; a
                            // JSONException above leaves toAllow false, so the user sees the
                            // refusal toast.
                            if (helper.findIndexByValue(units,"UnitId",MyApplication.selectedUnit.getString("UnitId")) < 0) {
                                toAllow = false;
                            } else {
                                toAllow = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (toAllow) {
                        Intent intent = new Intent(Directory.this, UnitDetails.class);
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(view.getContext(), "You don't have permissions to view units of other users", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }else{
                    Toast toast = Toast.makeText(view.getContext(), "You don't have view permissions for Unit Details", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // Enables long-press menus on the list, handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(unitList);
        setupWingFilter(units);

        TextView txtTotalUnits = findViewById(R.id.txtTotalUnits);
        int totalUnits = unitAdapter.getCount();
        if (selectedMenuId == R.id.action_refreshunits){
            txtTotalUnits.setText("All Units : " + Integer.toString(totalUnits));
        }
    }

    /**
     * Requests the whole society definition with the society id and auth token as parameters; the
     * result is applied in SocietyLoadTask.handleResult on the UI thread.
     */
    protected void fetchSociety() {
        URL url;
        try {
            url = new URL("https://api.housinghub.example/api/society");
            requestParams = new HashMap<String,String>();
            requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            SocietyLoadTask societyLoadTask = new SocietyLoadTask();
            societyLoadTask.url = url;
            societyLoadTask.params = requestParams;
            societyLoadTask.method = "GET";
            // Passed on so the background step can persist the society definition through
            // helper.saveSocietyDefinition.
            societyLoadTask.context = this;
            societyLoadTask.progressMessage = "Getting Unit List...";
            societyLoadTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects distinct wings in first-seen order by WingId. For units with WingIds 3, 3, 5 the
     * list is [3, 5], so wingNames becomes ["All Wings", name of 3, name of 5] and wingIds [0, 3,
     * 5].
     */
    protected void setupWingFilter(JSONArray jsonArray){
        JSONArray wings = new JSONArray();
        final AutoCompleteTextView spinner = findViewById(R.id.spnWing);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject unit = jsonArray.getJSONObject(i);
                int wingIndex;
                // Linear search over the wings gathered so far, so the loop costs about units
                // times wings lookups.
                wingIndex = helper.findIndexByValue(wings,"WingId", unit.getString("WingId"));
                if (wingIndex < 0) {
                    JSONObject wingObject = new JSONObject();
                    wingObject.put("WingId",unit.getString("WingId"));
                    wingObject.put("WingName", unit.getString("WingName"));
                    wings.put(wingObject);
                }
            }
            wingNames = new String[wings.length()+1];
            wingIds = new Long[wings.length()+1];
            wingNames[0] = "All Wings";
            wingIds[0] = 0L;
            for (int i = 0; i < wings.length(); i++) {
                wingNames[i+1] = wings.getJSONObject(i).getString("WingName");
                // WingId arrives as a string and is parsed to a Long so the filter below can pass
                // it back as a decimal string.
                wingIds[i+1] = Long.parseLong(wings.getJSONObject(i).getString("WingId"));
            }

            if (wingNames.length > 0){
                wingAdapter = new ArrayAdapter(this, R.layout.spinner, wingNames);
                spinner.setAdapter(wingAdapter);
                spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // The dropdown position indexes wingIds directly, since the adapter was
                        // built from wingNames in the same order; choosing "All Wings" at position
                        // 0 filters on "0".
                        unitAdapter.filterType = "Directory_Wing";
                        unitAdapter.getFilter().filter(wingIds[position].toString());
                    }
                });
                spinner.setSelection(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached society's short name when society data exists; a missing name is caught and
     * leaves the text unchanged.
     */
    protected void showWelcome(){
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null){
            txtWelcome.setText("Welcome to Housing Hub");
        }else{
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the dialog's body as a POST; the auth token goes both in the query string and in the
     * parameters. The action must be "unit", because UnitRequestTask.fetchInBackground only sends
     * a request for that action.
     */
    private void createUnits(JSONObject object){
        try {
            String urlp = "https://api.housinghub.example/api/unit?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlp);
            HashMap params = new HashMap<String,String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            UnitRequestTask unitRequestTask = new UnitRequestTask();
            unitRequestTask.url = url;
            unitRequestTask.params = params;
            unitRequestTask.method = "POST";
            unitRequestTask.body = object;
            unitRequestTask.progressMessage = "Creating Units...";
            unitRequestTask.action = "unit";
            unitRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit id is handed to the task so that, on an OK reply, handleResult can remove the same
     * unit from the adapter.
     */
    private void deleteUnit(Long unitToDelete, int position){
        try {
            String urlp = "https://api.housinghub.example/api/unit/" + unitToDelete;
            URL url = new URL(urlp);
            HashMap params = new HashMap<String,String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            UnitRequestTask unitRequestTask = new UnitRequestTask();
            unitRequestTask.url = url;
            unitRequestTask.params = params;
            unitRequestTask.method = "DELETE";
            unitRequestTask.unitId = unitToDelete;
            unitRequestTask.progressMessage = "Deleting Unit...";
            unitRequestTask.action = "unit";
            unitRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers set url, params, method, context and progressMessage before execute(); onPreExecute
     * creates the HTTP client, so the background step depends on that order.
     */
    class SocietyLoadTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public String method = "GET";
        public Context context;
        public JSONObject body;
        HttpRequester client;
        public String progressMessage;
        public LoadingDialog dialog = new LoadingDialog(Directory.this);
        public String action = "";

        /**
         * Runs on the worker thread. An OK reply becomes the shared societyData and is saved
         * unless the action is "EmailReport"; since fetchSociety leaves action at "", its OK
         * replies are always stored.
         */
        protected JSONObject fetchInBackground(Void... unused) {
            JSONObject responseObject = client.requestObject(this.url.toString(), this.method, this.params, this.body, Directory.this);
            try {
                // A reply without a Status field throws here, is caught, and is still returned to
                // handleResult.
                if (responseObject.getString("Status").equals("OK") && !this.action.equals("EmailReport")) {
                    MyApplication.societyData = responseObject;
                    helper.saveSocietyDefinition(responseObject, this.context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return (responseObject);
        }

        /**
         * Runs on the UI thread. For a GET with an OK status it rebuilds the list and the toolbar;
         * other failures than expired authentication only close the dialog.
         */
        protected void handleResult(JSONObject result) {
            JSONArray jsonArray;
            dialog.dismiss();
            try {
                if (result.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        jsonArray = new JSONArray();
                        // A JSON null Units value prints as "null", so this keeps the empty array
                        // and the list and wing filter are still built, with just "All Wings".
                        if (!result.getJSONObject("_Society").get("Units").toString().equals("null")){
                            jsonArray = result.getJSONObject("_Society").getJSONArray("Units");
                        }
                        setupUnitList(jsonArray);
                        Toolbar toolbar = findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                    }
                    dialog.dismiss();
                }else{
                    if (result.getString("Status").equals("NOT OK")){
                        if (result.getString("StatusMessage").equals("Authentication Failed")) {
                            Toast.makeText(Directory.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The dialog appears before the request starts and cannot be dismissed by the user, so it
         * stays until handleResult closes it.
         */
        @Override
        protected void onPreExecute() {
            dialog.setMessage(this.progressMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = fetchInBackground(params);
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

    }

    /**
     * Runs one create (POST) or delete (DELETE) request against the unit endpoint and applies the
     * reply to the shared unitAdapter.
     */
    public class UnitRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public String method = "GET";
        HttpRequester client;
        public JSONObject body;
        public String progressMessage = "";
        public long unitId = 0;
        LoadingDialog dialog = new LoadingDialog(Directory.this);
        public String action = "";

        /**
         * When action is not "unit" no request is sent and an empty object comes back, so
         * handleResult's Status lookup throws and only the dialog is closed.
         */
        protected JSONObject fetchInBackground(Void... unused) {
            JSONObject responseObject = new JSONObject();
            if (this.action.equals("unit")) {
                responseObject = client.requestObject(this.url.toString(), this.method, this.params, this.body, Directory.this);
            }
            return (responseObject);
        }

        /**
         * Every path closes the loading dialog, including the JSONException path, so a malformed
         * reply does not leave the screen blocked.
         */
        protected void handleResult(JSONObject result) {
            try {
                this.dialog.dismiss();
                if (result.getString("Status").equals("OK")) {
                    if (this.method.equals("DELETE")) {
                        // Removes the unit by the id set in deleteUnit rather than by list
                        // position.
                        unitAdapter.removeItem(this.unitId);
                    }
                    if (this.method.equals("POST")){
                        // A POST reply carries the society's full Units array, which replaces both
                        // the adapter's lists and the cached society data, so a later onCreate
                        // reuses it without refetching.
                        unitAdapter.filteredItems = result.getJSONArray("Units");
                        unitAdapter.items = result.getJSONArray("Units");
                        MyApplication.societyData.getJSONObject("_Society").put("Units", result.getJSONArray("Units"));
                    }
                    unitAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else if (result.getString("Status").equals("NOT OK")
                        && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Directory.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout layout = findViewById(R.id.tblMain);
                    helper.showMessageDialog(result.getString("StatusMessage"), Directory.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                this.dialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(this.progressMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = fetchInBackground(params);
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each keystroke resets the wing field to "All Wings" without triggering its own filter,
     * switches the adapter to its default filter type and filters on the typed text; returning
     * true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        if (unitAdapter == null) return true;
        AutoCompleteTextView spinner = findViewById(R.id.spnWing);
        spinner.setText("All Wings", false);
        unitAdapter.filterType = "Directory_Default";
        unitAdapter.getFilter().filter(s);
        return true;
    }

    /**
     * Asks for a number of units and sends it with the society id as the request body to
     * createUnits.
     */
    protected void showCreateUnitsDialog() {
        // Only full-access users get the dialog. The menu item's visibility is controlled
        // separately in onCreateOptionsMenu.
        if (MyApplication.isAdmin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Enter No. of Units to be created...");
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(50, 50, 50, 50);
            final EditText input = new EditText(this);
            // The numeric input type keeps the keyboard to digits; the text is sent as typed under
            // NoOfUnits.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 10, 10, 10);
            input.setLayoutParams(params);
            layout.addView(input);
            builder.setView(layout);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("SocietyId",MyApplication.societyId);
                        object.put("NoOfUnits",input.getText());
                        createUnits(object);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Menu entries are added only when the adapter has items; the header shows WingCode/UnitNo,
     * Edit needs the "SD" edit permission, and Delete and New Unit are for admins.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            if (unitAdapter.items.length()>0) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The long-pressed unit becomes MyApplication.selectedUnit, which
                // onContextItemSelected reads back.
                MyApplication.selectedUnit = (JSONObject) unitAdapter.getItem(info.position);
                menu.setHeaderTitle(MyApplication.selectedUnit.getString("WingCode") + "/" + MyApplication.selectedUnit.getString("UnitNo"));
                if (helper.canEdit("SD")) {
                    menu.add("Edit");
                }
                if (MyApplication.isAdmin) {
                    menu.add("Delete");
                    menu.add("New Unit");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Entries are matched by their titles, so these strings must stay equal to those added in
        // onCreateContextMenu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject unitObject = MyApplication.selectedUnit;
            if (item.getTitle().equals("Delete")) {
                // A unit without UnitId is skipped; the id is parsed from its string form to a
                // long before deleteUnit runs.
                if (unitObject.has("UnitId")) {
                    deleteUnit(Long.parseLong(unitObject.getString("UnitId")), info.position);
                }
            }
            // Details screen mode: 2 edits the selected unit, 1 creates a new one
            if (item.getTitle().equals("Edit")) {
                MyApplication.formMode = 2;
                Intent intent = new Intent(this, DirectoryDetails.class);
                // The list position is passed as a string extra.
                intent.putExtra("position", String.valueOf(info.position));
                startActivity(intent);
            }
            if (item.getTitle().equals("New Unit")) {
                MyApplication.formMode = 1;
                Intent intent = new Intent(this, DirectoryDetails.class);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Hides create-units for non-admins, wires the search view to this activity's query listeners,
     * and recolours its text field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_directory, menu);
        if (!MyApplication.isAdmin){
            menu.findItem(R.id.action_createunits).setVisible(false);
        }
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchunits).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        // Looks up the framework's search text view by resource name, since it has no public id
        // constant here.
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView) searchView.findViewById(searchSrcTextId);
        searchTextView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refetches the society; selectedMenuId is set before the reply arrives, so setupUnitList
        // later writes the total-units label.
        if (id == R.id.action_refreshunits) {
            fetchSociety();
            selectedMenuId = id;
            return true;
        }
        // Resets the owner and renter refresh markers through the helper and tells the user to
        // restart to see new images.
        if (id == R.id.action_refreshimages) {
            helper.resetOwnerRefresh(this);
            helper.resetRenterRefresh(this);
            helper.showMessageDialog("Close and restart Housing Hub to refresh images", this, "OK, Got it", null);
            selectedMenuId = id;
            return true;
        }
        // No return here, so this item also falls through to the superclass handler.
        if (id == R.id.action_createunits) {
            showCreateUnitsDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Up navigation behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
