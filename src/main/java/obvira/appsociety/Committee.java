/*
 * Shows a society's committees in a list and lets the user open, add, edit or delete them through
 * a REST endpoint. On creation it starts two background GET requests, one for unit owners and one
 * for committees, and sets the welcome text. Each request runs through a CommitteeRequestTask,
 * which shows a blocking loading dialog and, when the JSON reply arrives, acts on its httpMethod
 * and responseKey. Results are shared through static fields on MyApplication (unitOwners,
 * committeeResponse, selectedObject, formMode) and through the public static committeeAdapter.
 * Adding or editing needs the unit owners to have loaded first, and a delete removes the row from
 * the adapter only after the server answers OK.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Committee extends BaseActivity {
    /**
     * Used here for permission checks on the "CM" code and for showing server messages in a
     * dialog.
     */
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Built by showCommittees and null until the committee GET succeeds, which is why the DELETE
     * branch checks it; onDestroy clears it only while this activity's list still uses it.
     */
    public static JsonListAdapter committeeAdapter = null;
    ListView listView;
    long contextViewId = 0;

    /**
     * Sends DELETE to the committee URL with the id as the last path segment. The id is also
     * stored on the task so onPostExecute can drop that row from committeeAdapter. On a
     * MalformedURLException the stack trace is printed and no request or dialog appears.
     */
    private void deleteCommittee(Long committeeId) {
        URL apiUrl = null;
        try {
            String strCommitteeUrl = "https://api.residents.example/api/committee/" + String.valueOf(committeeId);
            apiUrl = new URL(strCommitteeUrl);
            HashMap<String, String> headerParams = new HashMap<String, String>();
            // Every request in this class carries the society id and auth token as headers rather
            // than in the URL.
            headerParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headerParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            CommitteeRequestTask deleteTask = new CommitteeRequestTask();
            deleteTask.url = apiUrl;
            deleteTask.headers = headerParams;
            deleteTask.committeeId = committeeId;
            deleteTask.httpMethod = "DELETE";
            deleteTask.loadingMessage = "Deleting Committee...";
            deleteTask.execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the full committee list; responseKey "committee" makes onPostExecute cache the reply
     * in MyApplication.committeeResponse and build the list from it.
     */
    protected void loadCommittees() {
        URL apiUrl = null;
        try {
            String strUnitUrl = "https://api.residents.example/api/committee";
            apiUrl = new URL(strUnitUrl);
            HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headerParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            CommitteeRequestTask getTask = new CommitteeRequestTask();
            getTask.url = apiUrl;
            getTask.headers = headerParams;
            getTask.httpMethod = "GET";
            getTask.loadingMessage = "Getting Committee List...";
            getTask.responseKey = "committee";
            getTask.execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the society's unit owners; responseKey "owners" makes onPostExecute store the
     * UnitOwners array in MyApplication.unitOwners, which the add and edit actions require to be
     * non-null.
     */
    protected void loadUnitOwners() {
        URL apiUrl = null;
        try {
            String strUnitUrl = "https://api.residents.example/api/unitowner";
            apiUrl = new URL(strUnitUrl);
            HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headerParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            CommitteeRequestTask getTask = new CommitteeRequestTask();
            getTask.url = apiUrl;
            getTask.headers = headerParams;
            getTask.httpMethod = "GET";
            getTask.responseKey = "owners";
            getTask.loadingMessage = "Getting Unit Owners...";
            getTask.execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds committeeAdapter from the reply's Committees array, with rows keyed by CommitteeId,
     * and binds it to the list. A tap stores the tapped JSON object in
     * MyApplication.selectedObject before starting CommitteeView, which reads it in its onCreate.
     * If Committees is missing, the JSONException is printed and no new adapter is bound.
     */
    protected void showCommittees(JSONObject committeeData) {
        listView = (ListView) findViewById(R.id.lvCommittee);
        JSONArray tmpLevel0Array = null;
        try {
            tmpLevel0Array = committeeData.getJSONArray("Committees");
            committeeAdapter = new JsonListAdapter(this, tmpLevel0Array);
            committeeAdapter.layoutName = "activity_listview_item_texticon";
            committeeAdapter.listType = "Committee";
            committeeAdapter.headerView = findViewById(android.R.id.content).getRootView();
            committeeAdapter.idKey = "CommitteeId";
            listView.setAdapter(committeeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyApplication.selectedObject = (JSONObject) committeeAdapter.getItem(position);
                    Intent mainIntent = new Intent(view.getContext(), CommitteeView.class);
                    view.getContext().startActivity(mainIntent);
                }
            });
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        // Registered even when parsing failed, so a long press on the list still reaches
        // onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Uses a fixed greeting when no society data is loaded; otherwise it appends
     * _Society.SocietyShortName, and if either key is missing the text is left unchanged.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to HomeCircle");
        }
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
    }

    /**
     * Callers set the public fields before execute(), because doInBackground reads url, httpMethod
     * and headers directly. An AsyncTask runs only once, so each call site creates a new instance.
     */
    public class CommitteeRequestTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester client;
        public URL url;
        public HashMap headers;
        public String loadingMessage = "";
        public String httpMethod = "GET";
        public String responseKey = "";
        public long committeeId = 0;
        /**
         * Created with the outer activity as its context, so the dialog is shown over this screen.
         */
        LoadingDialog progressDialog = new LoadingDialog(Committee.this);

        @Override
        protected JSONObject doInBackground(Void... urls) {
            // Runs off the UI thread and sends no request body; the activity is passed to the
            // requester as context.
            JSONObject response = client.requestObject(url.toString(), httpMethod, headers, null, Committee.this);
            return response;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(loadingMessage);
            progressDialog.showDialog();
            // Non-cancelable, so the user cannot close the dialog while the request is running; it
            // is dismissed only in onPostExecute.
            progressDialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        if (responseKey.equals("committee")) {
                            MyApplication.committeeResponse = response;
                            showCommittees(response);
                        }
                        if (responseKey.equals("owners")) {
                            // A null UnitOwners keeps the previous MyApplication.unitOwners, which
                            // may itself be null and then blocks add and edit.
                            if (response.isNull("UnitOwners")) {
                                ;
                            } else {
                                MyApplication.unitOwners = response.getJSONArray("UnitOwners");
                            }
                        }
                    }
                    // Skipped when the list was never built or the adapter was cleared in
                    // onDestroy.
                    if (httpMethod.equals("DELETE") && committeeAdapter != null) {
                        committeeAdapter.removeItem(committeeId);
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Committee.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Closes this activity after the toast is shown.
                    finish();
                } else {
                    TableLayout tbl;
                    tbl = (TableLayout) findViewById(R.id.tblMain);
                    helper.showMessageDialog(response.getString("StatusMessage"), Committee.this, "OK, got it!", null);
                }
                progressDialog.dismiss();
            } catch (JSONException jex) {
                progressDialog.dismiss();
                jex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committe);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadUnitOwners();
        loadCommittees();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_committee, menu);
        MenuItem addnew = menu.findItem(R.id.action_new_committee);
        addnew.getIcon().setTint(Color.WHITE);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int clickedItemId = item.getItemId();
		if (clickedItemId == R.id.action_new_committee) {
			if (helper.canAdd("CM")) {
                if (MyApplication.unitOwners != null) {
                    MyApplication.formMode = 1; // NEW
                    Intent mainIntent = new Intent(this, CommitteeDetails.class);
                    startActivity(mainIntent);
                    return true;
                }
                else {
                    Toast toast = Toast.makeText(this,"Cannot find Unit Owners for the society",Toast.LENGTH_LONG);
                    toast.show();
                    return false;
                }

            }
			Toast toast = Toast.makeText(this,"You don't have permissions to add a committee",Toast.LENGTH_LONG);
			toast.show();

		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onDestroy() {
        if (listView != null && listView.getAdapter() == committeeAdapter) {
            committeeAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Stores the long-pressed row's JSON in selectedObject and offers Edit and Delete only when
     * the helper grants the matching "CM" right.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        MyApplication.selectedObject = (JSONObject) committeeAdapter.getItem(info.position);
        menu.setHeaderTitle("Committee");
        if (helper.canEdit("CM")) menu.add("Edit");
        if (helper.canDelete("CM")) menu.add("Delete");
        contextViewId = v.getId();
    }

    /**
     * Menu items are matched by their titles, which must equal the strings added in
     * onCreateContextMenu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject committeeData = MyApplication.selectedObject;
            // Delete needs a CommitteeId key in the selected row; its string value is converted
            // with Long.parseLong before the request is built.
            if (item.getTitle().equals("Delete") && committeeData.has("CommitteeId")) {
                deleteCommittee(Long.parseLong(committeeData.getString("CommitteeId")));
            }
            if (item.getTitle().equals("Edit")) {
                if (MyApplication.unitOwners != null) {
                    MyApplication.formMode = 2; // EDIT
                    Intent editIntent = new Intent(this, CommitteeDetails.class);
                    // The Position extra carries the adapter index of the long-pressed row, and
                    // the row's data is already in selectedObject.
                    editIntent.putExtra("Position", info.position);
                    startActivity(editIntent);
                    return true;
                }
                else {
                    Toast toast = Toast.makeText(this,"Cannot find Unit Owners for the society",Toast.LENGTH_LONG);
                    toast.show();
                    return false;
                }

            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
        // Reached after a Delete, a non-matching title or a JSONException.
        return super.onContextItemSelected(item);
    }

}
