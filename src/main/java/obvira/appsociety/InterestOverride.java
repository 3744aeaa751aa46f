/*
 * Shows a unit's interest overrides, filtered by financial year, and lets the user add, edit or
 * delete them. onCreate calls setupUnitSpinner, which picks the first unit and passes its id to
 * loadOverrideForUnit. loadOverrideForUnit runs an OverrideRequestTask, and a successful response
 * reaches showOverrides. showOverrides builds the static overrideAdapter and only then runs
 * setupFinancialYears, whose listeners filter that adapter by year id. Long-pressing a row stores
 * the record in MyApplication.selectedRecord for the context menu. Edit and New hand off to
 * InterestOverrideDetails through MyApplication.formMode, MyApplication.selectedFyIndex and a
 * SelectedUnitId extra, and Delete reuses the same task with DELETE.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestOverride extends BaseActivity {

    long contextViewId = 0;
    /**
     * Four parallel arrays filled by setupFinancialYears, one slot per entry of the society's
     * FinancialYears array, so index i in fyDescriptions belongs to fyIds[i], fyDateFrom[i] and
     * fyDateTo[i].
     */
    String[] fyDescriptions = null;
    String[] fyDateFrom = null;
    String[] fyDateTo = null;
    Integer[] fyIds = null;

    /**
     * Parallel unit arrays filled by setupUnitSpinner; a label such as "B/204" at index i maps to
     * unitIds[i]. Both stay null until some unit source yields entries.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * Replaced with a new adapter on every showOverrides call; the year listeners, the context
     * menu and the delete handler all act on whichever instance is current.
     */
    public static JsonListAdapter overrideAdapter;

    ArrayAdapter financialYearAdapter;
    ArrayAdapter unitAdapter;
    ListView overrideList;

    /**
     * Shared helper used here for message dialogs and for the canAdd, canEdit and canDelete checks
     * on the "IO" code.
     */
    static SocietyActivity dialogs = new SocietyActivity();

    /**
     * Appends the override id to the endpoint and sends DELETE with only society and token
     * headers. No action is set, so an OK reply triggers nothing further; the caller has already
     * dropped the row from the list.
     */
    private void deleteOverride(Long _overrideId){

        try {
            String urlstring = "https://api.housing-portal.example/api/interestoverride/" + _overrideId;
            URL url = new URL(urlstring);

            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            OverrideRequestTask get = new OverrideRequestTask();
            get.url = url;
            get.headers = headers;
            get.httpMethod = "DELETE";
            get.overrideId = _overrideId;
            get.loadingMessage = "Deleting Interest Override ...";

            get.execute();
        } catch (MalformedURLException mex) {
            mex.printStackTrace();
        }
    }

    /**
     * Copies the society's financial years into the parallel arrays, binds them to the year
     * picker, then selects the current year so the list is filtered as soon as it appears.
     */
    private void setupFinancialYears() {

        final AutoCompleteTextView fySpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        try {
            // Every array is sized from the same FinancialYears length, which keeps the four
            // arrays index-aligned for the loop below.
            fyDescriptions = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject innerObj = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyDescriptions[i] = innerObj.getString("FYShortDesc");
                // FYId is read as a string and parsed, so the value must be a plain integer.
                fyIds[i] = Integer.parseInt(innerObj.getString("FYId"));
                fyDateFrom[i] = innerObj.getString("DateFrom");
                fyDateTo[i] = innerObj.getString("DateTo");
            }

        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        // Listeners are attached only when at least one year exists; with none, the override list
        // is shown unfiltered.
        if (fyDescriptions.length > 0) {

            financialYearAdapter = new ArrayAdapter(this, R.layout.spinner, fyDescriptions);
            fySpinner.setAdapter(financialYearAdapter);

            fySpinner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    fySpinner.showDropDown();
                }
            });

            // The chosen year's id, as text, becomes the filter string, with filterType telling
            // the adapter which list it is filtering. The position indexes fyIds directly,
            // matching the array the adapter was built from.
            fySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    overrideAdapter.filterType = "InterestOverrides";
                    overrideAdapter.getFilter().filter(fyIds[position].toString());
                }
            });

            fySpinner.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    overrideAdapter.filterType = "InterestOverrides";
                    // Typed text only filters when it equals a description exactly. Partial input
                    // gives -1 and leaves the previous filter in place.
                    int fyIndex = Arrays.asList(fyDescriptions).indexOf(editable.toString());
                    if (fyIndex >= 0) {
                        overrideAdapter.getFilter().filter(fyIds[fyIndex].toString());
                    }
                }
            });

            fySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        fySpinner.showDropDown();
                    } else {
                        fySpinner.dismissDropDown();
                    }
                }
            });

            try {
                // Passing false stops setText from filtering and popping the dropdown. The watcher
                // added above still sees the change.
                fySpinner.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
            // setText never fires an item click, so the listener is called by hand. The position
            // comes from looking up the displayed text, and the two views are null because the
            // listener does not read them.
            fySpinner.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyDescriptions).indexOf(fySpinner.getText().toString()), 0);
        }
    }

    /**
     * Fetches the overrides for one unit. It uses the same endpoint as delete but adds an _IdType
     * header of "UnitId" to mark the id as a unit id. The action "GetInterestData" is what makes
     * onPostExecute store the reply and call showOverrides.
     */
    protected void loadOverrideForUnit(long _unitId) {
        try {
            String urlstring = "https://api.housing-portal.example/api/interestoverride/" + _unitId;
            URL url = new URL(urlstring);

            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_IdType", String.valueOf("UnitId"));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            OverrideRequestTask get = new OverrideRequestTask();
            get.url = url;
            get.headers = headers;
            get.httpMethod = "GET";
            get.action = "GetInterestData";
            get.loadingMessage = "Getting Interest Override...";

            get.execute();
        } catch (MalformedURLException mex) {
            mex.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from a response object. A null object or a missing or null
     * "InterestOverrides" key gives an empty list rather than an error.
     */
    protected void showOverrides(JSONObject _sourceObject) {

        overrideList = (ListView) findViewById(R.id.lvInterest);

        JSONArray sourceJson = new JSONArray();
        try {
            if (_sourceObject == null || _sourceObject.isNull("InterestOverrides")) {
                sourceJson = new JSONArray();
            } else {
                sourceJson = _sourceObject.getJSONArray("InterestOverrides");
            }

            // A new adapter starts with no filter, which is why setupFinancialYears runs right
            // after it to apply the current year again.
            overrideAdapter = new JsonListAdapter(this, sourceJson);
            overrideAdapter.layoutName = "activity_listview_item_status";
            overrideAdapter.listType = "InterestOverrides";
            overrideAdapter.headerView = findViewById(android.R.id.content).getRootView();
            // "IOId" is the same key onContextItemSelected reads when it passes an id to
            // removeItem.
            overrideAdapter.idKey = "IOId";
            overrideList.setAdapter(overrideAdapter);
            setupFinancialYears();
        } catch (JSONException jex) {
            jex.printStackTrace();
        }

        // Enables long-press on rows, which leads to onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(overrideList);
        showWelcome();
    }

    /**
     * One async HTTP call. The caller sets url, headers, httpMethod, action and loadingMessage
     * before execute(). onPreExecute shows a blocking dialog, doInBackground sends the request
     * with no body, and onPostExecute dispatches on the reply's Status field on the UI thread.
     */
    public class OverrideRequestTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester httpClient;
        public String loadingMessage = "";
        public URL url;
        public HashMap headers;
        public long overrideId = 0;
        public int attempts = 0;
        public String httpMethod = "GET";
        public String action = "";

        /**
         * Built when the task is constructed, using the enclosing activity as its context.
         */
        LoadingDialog progressDialog = new LoadingDialog(InterestOverride.this);

        @Override
        protected void onPreExecute() {

            progressDialog.setMessage(loadingMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);

            super.onPreExecute();
            httpClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... args0) {
            return httpClient.requestObject(url.toString(), httpMethod, headers, null, InterestOverride.this);
        }

        @Override
        protected void onPostExecute(JSONObject _jsonObject) {
            try {
                progressDialog.dismiss();

                if (_jsonObject.getString("Status").equals("OK")) {
                    if (this.httpMethod.equals("GET") && this.action.equals("GetInterestData")) {
                        MyApplication.interestData = _jsonObject;
                        showOverrides(_jsonObject);
                    }
                } else if (_jsonObject.getString("Status").equals("NOT OK") && _jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(InterestOverride.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    final TableLayout tblRoot = (TableLayout) InterestOverride.this.findViewById(R.id.tblMain);
                    dialogs.showMessageDialog(_jsonObject.getString("StatusMessage"), InterestOverride.this, "OK, got it!", null);
                }
            } catch (JSONException jex) {
                progressDialog.dismiss();
                jex.printStackTrace();
            }
        }
    }

    //UNIT SPINNER

    protected void setupUnitSpinner() {

        // Prefers the user's own "Units" list whenever that key is present and non-null, even if
        // the list is empty. The society-wide list is used only when the key is missing or null
        // and canAccessAllUnits is set. If neither yields entries, unitLabels stays null and the
        // dialog below is shown.
        try {
            if (MyApplication.userData.isNull("Units") == false) {
                if (MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        // The label joins wing and unit number with a slash, e.g. WingCode "B" and
                        // UnitNo "204" give "B/204".
                        unitLabels[i] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unit.getString("UnitId"));
                    }
                }
            } else {
                if(MyApplication.canAccessAllUnits == true){
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                        JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unit.getString("UnitId"));
                    }
                }
            }

            // With units available, the picker is wired and its first unit is selected, which
            // starts the first load. Otherwise no request is made.
            if (unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter(this, R.layout.spinner, unitLabels);

                final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                unitSpinner.setAdapter(unitAdapter);

                unitSpinner.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        unitSpinner.showDropDown();
                    }
                });

                unitSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                        // The id is found from the current text, not from position. The dropdown's
                        // position counts only the filtered entries, while indexOf on the full
                        // label array matches unitIds.
                        loadOverrideForUnit(unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())]);
                    }
                });

                unitSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            unitSpinner.showDropDown();
                        } else {
                            unitSpinner.dismissDropDown();
                        }
                    }
                });

                unitSpinner.setText(unitLabels[0], false);
                // The programmatic setText does not fire item clicks, so the listener is called
                // directly to load the first unit; its arguments are ignored.
                unitSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);

            } else {
                dialogs.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
    }

    /**
     * Shows the society's short name when society data is loaded, otherwise a generic greeting. It
     * runs both at startup and after each list refresh.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The record itself comes from MyApplication.selectedRecord, set in onCreateContextMenu;
        // info is used only for the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        JSONObject selectedObject;
        try {
            selectedObject = MyApplication.selectedRecord;
            final AutoCompleteTextView fySpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);

            // Items were added by title alone with no ids, so they are matched by their title
            // text.
            if (item.getTitle().equals("Delete")) {
                if (selectedObject.has("IOId")) {
                    final long overrideId = Long.parseLong(selectedObject.getString("IOId"));
                    int pos = info.position;

                    AlertDialog.Builder builder = new AlertDialog.Builder(InterestOverride.this);
                    builder.setTitle("Confirm Deletion");
                    builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // An empty listener is still needed so the dialog creates a positive button
                    // that getButton can return after show().
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog2 = builder.create();

                    dialog2.show();

                    // The OK button is wired after show() so the deletion runs before the dialog closes
                    Button oButton = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
                    oButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteOverride(overrideId);
                            // The row is removed from the adapter right away, before the DELETE
                            // reply arrives.
                            overrideAdapter.removeItem(overrideId);
                            dialog2.dismiss();
                        }
                    });
                }
            }

            // Opens the details screen in formMode 2 (new entries use 1), passing the row position
            // plus the current year index and unit id. selectedFyIndex is -1 when the year text
            // matches no description.
            if (item.getTitle().equals("Edit")) {
                Intent intNewOverride = new Intent(InterestOverride.this, InterestOverrideDetails.class);
                intNewOverride.putExtra("pos", info.position);

                MyApplication.formMode = 2;
                MyApplication.selectedFyIndex = Arrays.asList(fyDescriptions).indexOf(fySpinner.getText().toString());

                final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                // SelectedUnitId is the empty string when the unit text is blank or is not one of
                // the known labels.
                if (unitSpinner.getText().toString().equals("") == false && Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString()) >= 0) {
                    intNewOverride.putExtra("SelectedUnitId", String.valueOf(unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())]));
                } else {
                    intNewOverride.putExtra("SelectedUnitId", "");
                }
                startActivity(intNewOverride);
            }
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        }

        // Always defers to the base class for the return value, whichever branch ran.
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the layout, attaches a CrashReporter to this activity and enables the toolbar's up
     * arrow, which leads to onSupportNavigateUp. setupUnitSpinner starts the load chain.
     * showWelcome runs at once, so the greeting appears before any reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_override);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupUnitSpinner();
        showWelcome();
    }

    /**
     * Stores the long-pressed row as MyApplication.selectedRecord and titles the menu "UnitNo dtd.
     * date", with BillDate turned from yyyy-MM-dd into dd/MM/yyyy. Edit and Delete are added only
     * when permitted for "IO". If the JSON read or the date parse fails, the permission items are
     * not added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        try {

            MyApplication.selectedRecord = (JSONObject) overrideAdapter.getItem(info.position);
            final SimpleDateFormat jsonDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final SimpleDateFormat outputDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            menu.setHeaderTitle(MyApplication.selectedRecord.getString("UnitNo") + " dtd. " + outputDate.format(jsonDate.parse(MyApplication.selectedRecord.getString("BillDate"))));

            if(dialogs.canEdit("IO")) {
                menu.add("Edit");
            }
            if(dialogs.canDelete("IO")){
                menu.add("Delete");
            }

            contextViewId = v.getId();
        } catch (JSONException jex) {
            jex.printStackTrace();
        } catch (ParseException pex) {
            pex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_interestoverride, menu);
        // Tints the New action's icon white.
        menu.findItem(R.id.action_new_interestoverride).getIcon().setTint(Color.WHITE);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * New is the only item handled here. With add permission it opens the details screen in
     * formMode 1 with the same unit-id and year-index handoff as Edit, and returns true. Without
     * permission it shows a toast and falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        final AutoCompleteTextView fySpinner = (AutoCompleteTextView) findViewById(R.id.spnFY);

        if (id == R.id.action_new_interestoverride) {

            if(dialogs.canAdd("IO")) {
                Intent intNewOverride = new Intent(InterestOverride.this, InterestOverrideDetails.class);

                MyApplication.formMode = 1;

                final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                if (unitSpinner.getText().toString().equals("") == false && Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString()) >= 0) {
                    intNewOverride.putExtra("SelectedUnitId", String.valueOf(unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())]));
                } else {
                    intNewOverride.putExtra("SelectedUnitId", "");
                }

                MyApplication.selectedFyIndex = Arrays.asList(fyDescriptions).indexOf(fySpinner.getText().toString());
                startActivity(intNewOverride);
                return true;
            } else{
                Toast.makeText(this, "You don't have permissions to add interest override", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar's up arrow behaves like the back button and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }
}
