/*
 * Shows a society's member requests in a list filtered by unit and status, and offers edit,
 * delete, status change and history through a long-press menu. onCreate fills the status choices
 * first, then the unit choices, and the unit setup fires its own selection listener to make the
 * first load. Each network action builds a RequestTask with a URL, query params, an optional JSON
 * body and an HTTP method. The task shows a blocking loading dialog, sends the call in the
 * background and hands the JSON reply to handleResponse. There a GET rebuilds the list and a POST
 * patches one row in place. The parallel name/id arrays, the shared requestAdapter and the
 * MyApplication fields carry state between the menu and dialog callbacks.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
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
import android.widget.EditText;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends BaseActivity {

    /**
     * Shared static helper, used here for message dialogs and for the "MR" add, edit and delete
     * permission checks.
     */
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Replaced by showRequests on every successful GET. Menu callbacks read rows from it by list
     * position, and deletes and status changes modify it in place.
     */
    public static JsonListAdapter requestAdapter = null;
    ArrayAdapter unitAdapter;
    ListView listView;
    /**
     * Records the id of the view the context menu was last opened on.
     */
    long contextViewId = 0;
    /**
     * unitNames/unitIds and statusNames/statusIds are parallel arrays. A name is found with
     * indexOf, and the id at that same index is sent to the server.
     */
    String[] unitNames = null;
    Long[] unitIds = null;
    Long[] statusIds = null;
    String[] statusNames = null;
    /**
     * Starts at 1 and is set to 0 once showRequests has rendered a list.
     */
    int loading = 1;

    /**
     * Sends the request id in the path, and the society id and auth token as params.
     * handleResponse has no DELETE branch, so a successful reply only closes the loading dialog.
     */
    private void deleteRequest(Long requestId) {
        try {
            // For example, id 42 gives the path /api/request/42.
            URL url = new URL("https://api.appsociety.in/api/request/"+requestId);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = params;
            requestTask.method = "DELETE";
            requestTask.loadingMessage = "Deleting Request...";
            requestTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the JSON body built by showStatusDialog. selectedPosition goes into the task's
     * statusIndex so that the reply can patch the row at that list position. The society id and
     * token travel both in the query string and in the params map.
     */
    protected void changeStatus(final JSONObject params, final int selectedPosition) {

        try {
            URL url = new URL("https://api.appsociety.in/api/requeststatus?_SocietyId="+String.valueOf(MyApplication.societyId)+
                    "&_AuthToken="+MyApplication.authToken);
            HashMap urlParams = new HashMap();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = urlParams;
            requestTask.body = params;
            requestTask.loadingMessage = "Changing Request Status...";
            requestTask.method = "POST";
            requestTask.statusIndex = selectedPosition;
            requestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * unitId 0 stands for all units: the query then asks by SocietyId, and a positive id asks by
     * UnitId. For a negative id, _IdType is left out, while _Id and _StatusId are always sent.
     */
    protected void loadRequests(long unitId, long statusId) {

        try {
            URL url = new URL("https://api.appsociety.in/api/request");
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_Id", String.valueOf(unitId));
            params.put("_StatusId", String.valueOf(statusId));
            // The "All Units" entry that setupUnitSpinner puts first for admins carries id 0, so
            // picking it lands here.
            if (unitId == 0) {
                params.put("_IdType", "SocietyId");
            }
            if (unitId > 0) {
                params.put("_IdType", "UnitId");
            }
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = params;
            requestTask.method = "GET";
            requestTask.loadingMessage = "Getting Requests...";
            requestTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after each successful GET. It sets up the toolbar again and builds a fresh adapter from
     * the reply's "Requests" array. Rows are keyed by UserRequestId, the same id that deletes and
     * status changes use.
     */
    protected void showRequests(JSONObject json) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.lvrequest);
        try {
            // If "Requests" is missing, the old adapter stays in place. The context menu
            // registration, welcome text and loading flag below still run.
            requestAdapter = new JsonListAdapter(this, json.getJSONArray("Requests"));
            requestAdapter.layoutName = "activity_listview_item_status";
            requestAdapter.listType = "Request";
            requestAdapter.headerView = this
                    .findViewById(android.R.id.content).getRootView();
            requestAdapter.idKey = "UserRequestId";
            listView.setAdapter(requestAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        registerForContextMenu(listView);

        showWelcome();
        loading = 0;
    }

    /**
     * Builds a separate dialog layout with its own status field and remarks box, prefilled with
     * the first status. position is the row's list position, used to read the request id now and
     * to patch the row later.
     */
    protected void showStatusDialog(final int position) {
        View statusChangeView = getLayoutInflater().inflate(R.layout.activity_request_status, null, false);
        final AutoCompleteTextView statusSpinner = (AutoCompleteTextView) statusChangeView
                .findViewById(R.id.spnStatus);
        final EditText remarks = (EditText) statusChangeView
                .findViewById(R.id.txtStatusRemarks);

        statusSpinner.setAdapter(new ArrayAdapter(
                this, R.layout.spinner, statusNames));

        // Assumes statusNames holds at least one entry.
        statusSpinner.setText(statusNames[0], false);

        AlertDialog.Builder statusChangeDialog = new AlertDialog.Builder(this);
        statusChangeDialog.setTitle("Change Request Status");
        statusChangeDialog.setView(statusChangeView);
        // Left empty on purpose: the real handler is attached after show() below. An AlertDialog
        // button that keeps its builder listener would close the dialog on every tap.
        statusChangeDialog.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        statusChangeDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = statusChangeDialog.create();
        dialog.show();
        // getButton returns the button only after show(). Replacing its click listener stops the
        // automatic dismiss, so the dialog stays open when the typed status does not match.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("UserRequestId", ((JSONObject) requestAdapter.getItem(position)).getString("UserRequestId"));
                    // The typed text must equal a status name exactly. For example, "Closed" at
                    // index 2 selects statusIds[2]. Free text that matches nothing gives -1 and
                    // triggers the toast.
                    int statusIndex = Arrays.asList(statusNames).indexOf(statusSpinner.getText().toString());
                    if (statusIndex < 0) {
                        Toast.makeText(Request.this, "Please select a status from the list", Toast.LENGTH_LONG).show();
                        return;
                    }
                    params.put("StatusId", statusIds[statusIndex]);
                    params.put("UserId", MyApplication.userData.getString("UserId"));
                    params.put("Remarks", remarks.getText());
                    // The dialog closes only after the call is queued. A JSONException above
                    // leaves it open.
                    changeStatus(params, position);
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads _Society.StatusRequests from the cached society data into statusNames and statusIds,
     * then makes the status field behave like a dropdown. Picking a status reloads the list for
     * the unit whose text is currently shown. Ids are parsed from strings, and a non-numeric id
     * throws NumberFormatException, which the JSONException catch does not handle.
     */
    protected void setupStatusSpinner() {

        final AutoCompleteTextView statusSpinner = (AutoCompleteTextView) findViewById(R.id.spnStatus);
        final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
        try {
            //Filling the Status Spinner
            statusNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length()];
            statusIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length(); i++) {
                JSONObject societyData = MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").getJSONObject(i);
                statusNames[i] = societyData.getString("RequestStatus");
                // Index i in both arrays refers to the same status entry.
                statusIds[i] = Long.parseLong(societyData.getString("RequestStatusId"));
            }

            // With no statuses, the field gets no adapter or listeners and statusNames stays an
            // empty array. The unit listener then finds no match and never loads.
            if (statusNames.length > 0) {
                statusSpinner.setAdapter(new ArrayAdapter(
                        this, R.layout.spinner, statusNames));
                // Opening the list on click and on focus makes the text field act like a spinner.
                statusSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        statusSpinner.showDropDown();
                    }
                });
                statusSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        // The picked entry is looked up by the field's text in statusNames, so a
                        // filtered dropdown still gives the right id. The unit is found by exact
                        // text match against unitNames. With duplicate names, the first match's id
                        // is used.
                        loadRequests(unitIds[Arrays.asList(unitNames).indexOf(
                                unitSpinner.getText().toString())], statusIds[Arrays.asList(statusNames).indexOf(statusSpinner.getText().toString())]);
                    }
                });
                statusSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            statusSpinner.showDropDown();
                        } else {
                            statusSpinner.dismissDropDown();
                        }
                    }
                });
                // Passing false sets the text without filtering, so the dropdown still lists every
                // status.
                statusSpinner.setText(statusNames[0], false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the unit choices. Admins get every society unit, with "All Units" (id 0) at index 0.
     * Other users get only their own units from userData, with no "All Units" entry. For example,
     * society units A/101 (id 7) and B/202 (id 9) give an admin ["All Units","A/101","B/202"] and
     * [0,7,9].
     */
    protected void setupUnitSpinner() {

        try {
            unitNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length() + 1];
            unitNames[0] = "All Units";
            unitIds[0] = (long) 0;
            // The arrays were sized one larger than the unit count to leave slot 0 for "All
            // Units". Slot i of the JSON array goes to i + 1.
            if (MyApplication.isAdmin) {
                for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                    JSONObject unitData = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                    // The display name is WingCode and UnitNo joined by a slash, for example "A"
                    // and "101" give "A/101".
                    unitNames[i + 1] = unitData.getString("WingCode") + "/" + unitData.getString("UnitNo");
                    unitIds[i + 1] = Long.parseLong(unitData.getString("UnitId"));
                }
            } else {
                // Non-admins start again with empty arrays. If userData has no "Units", or it is
                // null or empty, they stay empty and the message dialog below is shown.
                unitNames = new String[0];
                unitIds = new Long[0];
                if (!MyApplication.userData.isNull("Units")) {
                    if (MyApplication.userData.getJSONArray("Units").length() > 0) {
                        unitNames = new String[MyApplication.userData.getJSONArray("Units").length()];
                        unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                        for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                            JSONObject unitData = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                            unitNames[i] = unitData.getString("WingCode") + "/" + unitData.getString("UnitNo");
                            unitIds[i] = Long.parseLong(unitData.getString("UnitId"));
                        }
                    }
                }
            }
            if (unitNames.length > 0) {
                unitAdapter = new ArrayAdapter(this, R.layout.spinner, unitNames);

                final AutoCompleteTextView unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                final AutoCompleteTextView statusSpinner = (AutoCompleteTextView) findViewById(R.id.spnStatus);
                unitSpinner.setAdapter(unitAdapter);
                unitSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unitSpinner.showDropDown();
                    }
                });
                // Selecting a unit reloads the list with that unit and the status currently shown.
                unitSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        // The status id is looked up by the spinner's exact text. Text that
                        // matches no entry, or a missing status list, loads nothing.
                        int statusIndex = statusNames == null ? -1 : Arrays.asList(statusNames).indexOf(statusSpinner.getText().toString());
                        if (statusIndex < 0) {
                            return;
                        }
                        // The unit is found by the adapter's item at the clicked position, not by
                        // i directly. When the dropdown is filtered, i counts filtered rows, and
                        // the name lookup maps it back to the full array index.
                        loadRequests(unitIds[Arrays.asList(unitNames).indexOf(unitAdapter.getItem(i))], statusIds[statusIndex]);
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
                // Sets the first unit without filtering. For admins this is "All Units", so the
                // first load covers the whole society.
                unitSpinner.setText(unitNames[0], false);
                // Firing the unit listener by hand performs the first load, using the first unit
                // and the status text already set. This needs setupStatusSpinner to have run first
                // with at least one status. Otherwise no status matches and no load is made.
                unitSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
            } else {
                //let the user know that no units were found
                helper.showMessageDialog("No Units mapped to this user could be found.", this,
                        "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request);

        // Constructed before any other setup, with this activity passed in.
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before setupUnitSpinner, whose first load reads the status text and
        // statusNames.
        setupStatusSpinner();
        setupUnitSpinner();

        // The welcome text is set here and again after each successful load in showRequests.
        showWelcome();

    }

    /**
     * Uses a fixed greeting when no society data is cached. If the cached data lacks
     * SocietyShortName, the exception is caught and the text stays as the layout set it.
     */
    protected void showWelcome() {
        TextView welcomeView = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            welcomeView.setText("Welcome to App Society");
        } else {
            try {
                welcomeView.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the item title, so these strings must match the ones added in
     * onCreateContextMenu. Delete uses the request stored when the menu opened, while Edit reads
     * the row again by position. Every path falls through to the superclass result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject selectedRequest = MyApplication.currentRequest;
            if (item.getTitle().equals("Delete")) {
                if (selectedRequest.has("UserRequestId")) {
                    long requestId = Long.parseLong(selectedRequest.getString("UserRequestId"));
                    // The delete is queued and the row is removed from the list right away, before
                    // the server replies.
                    deleteRequest(requestId);
                    requestAdapter.removeItem(requestId);
                }
            }

            if (item.getTitle().equals("Edit")) {
                selectedRequest = (JSONObject) listView.getAdapter().getItem(info.position);
                MyApplication.currentRequest = selectedRequest;
                // Only requests whose LastStatus is "NEW" open for editing. formMode is 2 here and
                // 1 for a new request in onOptionsItemSelected.
                if (selectedRequest.getString("LastStatus").equals("NEW")) {
                    MyApplication.formMode = 2;
                    try {
                        if (!MyApplication.societyData.getJSONObject("_Society").isNull("RequestNatures")) {
                            Intent intent = new Intent(this, RequestDetails.class);
                            intent.putExtra("SelectedPosition", info.position);
                            this.startActivity(intent);
                        } else {
                            helper.showMessageDialog("Could not find Request Natures. View Society Info from Homescreen to refresh data" +
                                            " and return again.", this,
                                    "OK, Got it!", null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    helper.showMessageDialog("The request can't be modified at this stage.", this,
                            "OK, Got it!", null);
                }
            }

            if (item.getTitle().equals("Change Status")) {
                // The status dialog opens only when the cached society data has a non-null
                // StatusRequests.
                if (!(MyApplication.societyData.getJSONObject("_Society").isNull("StatusRequests"))) {
                    showStatusDialog(info.position);
                } else {
                    helper.showMessageDialog("Could not find Request Statuses. View Society Info from Home Screen to refresh data" +
                                    " and return again.", this,
                            "OK, Got it!", null);
                }
            }

            if (item.getTitle().equals("View History")) {
                // No extras are passed. The selected request stays in MyApplication.currentRequest
                // from when the menu was built.
                Intent viewRequest = new Intent(this, RequestView.class);
                this.startActivity(viewRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the long-pressed row in MyApplication.currentRequest and uses its subject as the menu
     * title. Edit and Delete appear only with the matching "MR" permission, while Change Status
     * and View History always appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            JSONObject selectedRequest = (JSONObject) requestAdapter.getItem(info.position);
            MyApplication.currentRequest = selectedRequest;
            menu.setHeaderTitle(selectedRequest.getString("RequestSubject"));
            if (helper.canEdit("MR"))
                menu.add("Edit");
            if (helper.canDelete("MR"))
                menu.add("Delete");
            menu.add("Change Status");
            menu.add("View History");
            contextViewId = v.getId();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_request, menu);
        // Tints the new-request icon opaque white.
        menu.findItem(R.id.action_new_request).getIcon().setTint(0xFFFFFFFF);

        return true;
    }

    /**
     * Opening the new-request form needs add permission, and both RequestNatures and RequestTypes
     * must be present and non-null in the society data. A missing key and a JSON null give the
     * same message. Without permission, a toast is shown and the call falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_request) {
            if (helper.canAdd("MR")) {
                try {
                    if (MyApplication.societyData.getJSONObject("_Society").has("RequestNatures") &&
                            MyApplication.societyData.getJSONObject("_Society").has("RequestTypes")) {
                        if (!MyApplication.societyData.getJSONObject("_Society").isNull("RequestNatures") &&
                                !MyApplication.societyData.getJSONObject("_Society").isNull("RequestTypes")) {
                            MyApplication.formMode = 1;
                            Intent intent = new Intent(this, RequestDetails.class);
                            startActivity(intent);
                        } else {
                            helper.showMessageDialog("Could not find Request Natures or Request Types. View Society Info from Homescreen to refresh data" +
                                            " and return again.", this,
                                    "OK, Got it!", null);
                        }
                    } else {
                        helper.showMessageDialog("Could not find Request Natures or Request Types. View Society Info from Homescreen to refresh data" +
                                        " and return again.", this,
                                "OK, Got it!", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
            Toast.makeText(this, "You don't have permissions to add member request", Toast.LENGTH_LONG).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar's Up arrow behaves like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * One network call per instance. The caller sets url, params, body, method and loadingMessage,
     * then calls execute() once, since an AsyncTask cannot be run twice. The loading dialog is
     * created with the activity when the task is constructed.
     */
    public class RequestTask extends AsyncTask

    {
        public URL url = null;
        public HashMap params = null;
        public JSONObject body = null;
        public String loadingMessage = "";
        /**
         * Set only by changeStatus. It holds the list position of the row to patch after a POST.
         */
        public int statusIndex = 0;
        HttpRequester api;
        public String method = "GET";
        LoadingDialog loadingDialog = new LoadingDialog(Request.this);

        @Override
        protected JSONObject doInBackground(Object[] objects)

        {
            // Runs on a background thread. The returned object reaches onPostExecute on the UI
            // thread.
            return sendRequest();
        }

        /**
         * Ignores its varargs and sends the request through HttpRequester with the fields set by
         * the caller.
         */
        protected JSONObject sendRequest(Void... voids) {
            return api.requestObject(url.toString(), method, params, body, Request.this);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((JSONObject) o);

        }

        /**
         * Acts only when Status is "OK": GET stores the reply and rebuilds the list, and POST
         * updates one row. An authentication failure shows a toast and closes the activity, and
         * any other status shows StatusMessage. The loading dialog is dismissed on the normal and
         * JSONException paths, but a null response throws a NullPointerException, which is not
         * caught here.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        // Keeps the last full GET reply in MyApplication.requestsResponse.
                        MyApplication.requestsResponse = response;
                        showRequests(response);
                    }

                    if (method.equals("POST")) {
                        // Takes the first entry of the reply's RequestStatuses as the new status.
                        // For example, [{Status:"CLOSED",StatusColor:c}] sets LastStatus to
                        // "CLOSED" and LastStatusColor to c. It also appends that entry to the
                        // row's own history, then refreshes the row at statusIndex.
                        JSONObject updatedRequest = (JSONObject) requestAdapter.getItem(statusIndex);
                        updatedRequest.put("LastStatus", response.getJSONArray("RequestStatuses").getJSONObject(0).getString("Status"));
                        updatedRequest.put("LastStatusColor", response.getJSONArray("RequestStatuses").getJSONObject(0).getString("StatusColor"));
                        updatedRequest.getJSONArray("RequestStatuses").put(response.getJSONArray("RequestStatuses").getJSONObject(0));
                        requestAdapter.updateItem(statusIndex, updatedRequest);
                    }

                } else {
                    // Only this exact status and message pair counts as an expired login.
                    if (response.getString("Status").equals("NOT OK") &&
                            response.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(Request.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        TableLayout tblMain = findViewById(R.id.tblMain);

                        helper.showMessageDialog(response.getString("StatusMessage"),
                                Request.this, "OK, got it!", null);
                    }
                }
                loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
