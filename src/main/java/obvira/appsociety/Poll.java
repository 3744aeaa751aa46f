/*
 * Shows the society's polls from a remote API in a list with an Active/Expired filter and a
 * long-press menu for editing, deleting, resetting or viewing results. Each menu item appears only
 * if the user's "PO" permission allows it. Every network call is set up as a PollTask, which shows
 * a loading dialog that cannot be cancelled, runs the request off the UI thread and then acts on
 * the response according to its method and action. The list adapter is static so that PollDetails
 * can add or replace rows after a save. MyApplication.selectedItem carries the tapped or
 * long-pressed poll to the menu handler and to the screens opened from here.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Poll extends BaseActivity {
    /**
     * Shared by all Poll instances; it answers the "PO" permission checks, finds row indexes by
     * value and shows message dialogs.
     */
    static SocietyActivity permissions = new SocietyActivity();
    /**
     * Stays null until the first successful GetData response reaches showPolls, so the filter,
     * reset and delete handlers rely on that load having finished.
     */
    public static JsonListAdapter pollAdapter = null;
    ListView pollList;
    /**
     * Holds the id of the view whose context menu was last opened.
     */
    long contextViewId = 0;
    ArrayAdapter statusAdapter;
    /**
     * statusLabels and statusValues are parallel arrays: the label at index i is shown and the
     * value at the same index is used to filter, so "Expired" at index 1 filters by 0.
     */
    String[] statusLabels = null;
    Integer[] statusValues = null;

    /**
     * Builds a DELETE request for one poll. The id is stored on the task so that handleResponse
     * can remove the matching row once the server answers OK. No action is set, so only the DELETE
     * branch of handleResponse runs.
     */
    private void deletePoll(Long pollId) {
        URL url = null;
        try {
            url = new URL("https://api.communityhub.example/api/Poll/" + pollId);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PollTask task = new PollTask();
            task.url = url;
            task.params = params;
            task.method = "DELETE";
            task.pollId = pollId;
            task.loadingMessage = "Deleting Poll...";
            // execute returns at once; the response is handled later in onPostExecute on the UI
            // thread.
            task.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends idType as _idType and idValue as the last path segment, with the society id and auth
     * token. The "GetData" action sends an OK response on to showPolls. onCreate calls this with
     * "SocietyId" and 0.
     */
    protected void loadPolls(String idType, long idValue) {
        URL url = null;
        try {
            url = new URL("https://api.communityhub.example/api/Poll/" + String.valueOf(idValue));
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_idType", idType);
            PollTask task = new PollTask();
            task.url = url;
            task.params = params;
            task.method = "GET";
            task.action = "GetData";
            task.loadingMessage = "Getting Polls...";
            task.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static adapter with a new one built from the response's "Polls" array. It sets
     * the row layout, list type, header view and the "PollId" id key before attaching the adapter.
     * setupStatusFilter must run after the assignment, because its first selection filters through
     * pollAdapter.
     */
    protected void showPolls(JSONObject data) {
        pollList = (ListView) findViewById(R.id.lvPoll);
        try {
            pollAdapter = new JsonListAdapter(this, data.getJSONArray("Polls"));
            pollAdapter.layoutName = "activity_poll_item";
            pollAdapter.listType = "Poll";
            pollAdapter.headerView = findViewById(android.R.id.content).getRootView();
            pollAdapter.idKey = "PollId";
            pollList.setAdapter(pollAdapter);
            setupStatusFilter();
            pollList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView l, View v, int position, long id) {
                    // A tap opens PollResponse only with view permission; without it the tap does
                    // nothing. selectedItem is set before the launch so that the next screen can
                    // read the poll.
                    if (permissions.canView("PO")) {
                        MyApplication.selectedItem = (JSONObject) pollAdapter.getItem(position);
                        Intent intent = new Intent(v.getContext(), PollResponse.class);
                        intent.putExtra("Position", position);
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            // If "Polls" is missing, the adapter and filter are left as they were, but menu
            // registration and the welcome text below still run.
            e.printStackTrace();
        }
        registerForContextMenu(pollList);
        showWelcome();
    }

    /**
     * The labels are fixed here, so the length check always passes; it only matters if the arrays
     * are ever filled from data.
     */
    protected void setupStatusFilter() {
        AutoCompleteTextView statusSpinner = (AutoCompleteTextView) findViewById(R.id.spnStatus);
        statusLabels = new String[]{"Active", "Expired"};
        statusValues = new Integer[]{1, 0};
        if (statusLabels.length > 0) {
            statusAdapter = new ArrayAdapter(this, R.layout.spinner, statusLabels);
            statusSpinner.setAdapter(statusAdapter);
            // Both the click and focus listeners open the dropdown, so the text field behaves like
            // a spinner.
            statusSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    statusSpinner.showDropDown();
                }
            });

            statusSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // filterType is set before every filter call. The filter string is the status
                    // value as text: "1" for Active and "0" for Expired.
                    pollAdapter.filterType = "Poll";
                    pollAdapter.getFilter().filter(String.valueOf(statusValues[position]));
                }
            });

            statusSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        statusSpinner.showDropDown();
                    } else {
                        statusSpinner.dismissDropDown();
                    }

                }
            });

            // Passing false to setText shows the label without filtering the dropdown's
            // suggestions.
            statusSpinner.setText(statusLabels[0], false);
            // Calls the item-click listener directly with position 0, so the list starts filtered
            // to Active. Null parent and view work only because that listener ignores them.
            statusSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        }
    }

    /**
     * Asks for confirmation before resetting a poll's results. Cancel just closes the dialog. OK
     * gets its own button listener after show, so the dialog closes only once the request has
     * started; a bad URL leaves it open.
     */
    protected void confirmReset(String idType, long idValue) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Confirm Reset Poll");
        alertDialog.setMessage("Press OK if you want to proceed with resetting this Poll or Cancel to return back.");
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing here because we override this button later to change the
                //close behaviour.
            }
        });

        // getButton returns null until the dialog is shown, so show must come before the listener
        // is replaced.
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                URL url = null;
                try {
                    // The reset is sent as a GET with _idType "ResetPollId". handleResponse then
                    // replaces the row that matches the poll returned.
                    url = new URL("https://api.communityhub.example/api/Poll/" + String.valueOf(idValue));
                    HashMap params = new HashMap();
                    params.put("_SocietyId", String.valueOf(MyApplication.societyId));
                    params.put("_AuthToken", String.valueOf(MyApplication.authToken));
                    params.put("_idType", idType);
                    PollTask task = new PollTask();
                    task.url = url;
                    task.params = params;
                    task.method = "GET";
                    task.action = "Reset";
                    task.loadingMessage = "Resetting Poll...";
                    task.execute(new Void[0]);
                    dialog.dismiss();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses a generic greeting when no society data is loaded, or the society's short name
     * otherwise.
     */
    protected void showWelcome() {
        TextView msgWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            msgWelcome.setText("Welcome to App Society");
        } else {
            try {
                msgWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts on the menu item's title, so these strings must match the ones added in
     * onCreateContextMenu exactly. The poll comes from MyApplication.selectedItem, set when the
     * menu opened; only Edit also passes the list position, so that PollDetails can replace that
     * row after a PUT.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject obj = MyApplication.selectedItem;
            if (item.getTitle().equals("Delete")) {
                // A poll with no PollId is not deleted, and no message is shown.
                if (obj.has("PollId"))
                    deletePoll(Long.parseLong(obj.getString("PollId")));
            }
            if (item.getTitle().equals("Edit")) {
                // formMode 2 makes PollDetails load the selected poll and save it with PUT; 1
                // means a new poll saved with POST.
                MyApplication.formMode = 2;
                Intent j = new Intent(this, PollDetails.class);
                j.putExtra("Position", info.position);
                startActivity(j);
            }
            if (item.getTitle().equals("Reset Results")) {
                confirmReset("ResetPollId", Long.parseLong(obj.getString("PollId")));
            }
            if (item.getTitle().equals("Results")) {
                // Builds the results page address from the society code, poll id, auth token and
                // society id, then hands it to whatever app handles ACTION_VIEW.
                String url = "https://web.communityhub.example/" + MyApplication.societyData.getJSONObject("_Society").getString("SocietyCode") + "/Poll/PollResult/" + MyApplication.selectedItem.getString("PollId") + "?authtoken=" + MyApplication.authToken + "&societyid=" + MyApplication.societyId;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The superclass result is returned even after an item has been handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);

        CrashReporter crashReporter = new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Loads the full list once the toolbar is set up.
        loadPolls("SocietyId", 0);
    }

    /**
     * Stores the long-pressed poll in MyApplication.selectedItem and uses its PollCode as the menu
     * title. Each item is added only if its permission passes; for example, a user with view
     * permission only sees just "Results". "Reset Results" depends on canPost.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            JSONObject object = (JSONObject) pollAdapter.getItem(info.position);
            MyApplication.selectedItem = object;
            menu.setHeaderTitle(object.getString("PollCode"));
            if (permissions.canEdit("PO")) {
                menu.add("Edit");
            }
            if (permissions.canDelete("PO")) {
                menu.add("Delete");
            }
            if (permissions.canPost("PO")) {
                menu.add("Reset Results");
            }
            if (permissions.canView("PO")) {
                menu.add("Results");
            }
            contextViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poll, menu);

        // Both toolbar icons are tinted white after inflating; each id must exist in menu_poll or
        // findItem returns null.
        menu.findItem(R.id.action_new_poll).getIcon().setTint(Color.WHITE);
        menu.findItem(R.id.action_my_poll).getIcon().setTint(Color.WHITE);

        return true;
    }


    /**
     * Callers set the public fields, then call execute once, because an AsyncTask can run only
     * once. onPreExecute shows the loading dialog and creates the HttpRequester on the UI thread.
     * doInBackground calls request, and onPostExecute passes the JSON result to handleResponse.
     */
    public class PollTask extends AsyncTask {
        public URL url;
        public HashMap params;
        public String loadingMessage = "";
        /**
         * Read only by the DELETE branch, to remove the deleted row.
         */
        public long pollId = 0;
        /**
         * Tells the two GET uses apart: "GetData" fills the list and "Reset" replaces one row. It
         * stays empty for DELETE.
         */
        public String action = "";
        public int position = 0;
        HttpRequester api;
        public String method = "GET";
        LoadingDialog dialog = new LoadingDialog(Poll.this);

        @Override
        protected Object doInBackground(Object[] objects) {
            // Callers pass new Void[0], so the varargs array is already a Void[] and the cast
            // holds.
            return request((Void[]) objects);

        }

        @Override
        protected void onPostExecute(Object object) {
            handleResponse((JSONObject) object);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(loadingMessage);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }


        protected JSONObject request(Void... voids) {
            // Sends no body; the society id and token travel in params.
            JSONObject response = api.requestObject(url.toString(), method, params, null, Poll.this);

            return response;
        }

        /**
         * Closes the loading dialog, then branches on "Status". OK runs the branch for the method
         * and action. "NOT OK" with "Authentication Failed" shows a toast and closes the screen.
         * Any other status shows the server's StatusMessage. A missing key throws JSONException,
         * which also closes the dialog.
         */
        protected void handleResponse(JSONObject response) {

            try {
                dialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        if (action.equals("GetData"))
                            showPolls(response);
                        if (action.equals("Reset")) {
                            // Finds the row whose PollId equals the first returned poll's PollId
                            // and puts the returned object in its place. For example, a reply with
                            // Polls[0].PollId "42" replaces the row holding PollId "42".
                            pollAdapter.updateItem(permissions.findIndexByValue(pollAdapter.items, "PollId", response.getJSONArray("Polls").getJSONObject(0).getString("PollId")), response.getJSONArray("Polls").getJSONObject(0));
                        }
                    }
                    if (method.equals("DELETE")) {
                        pollAdapter.removeItem(pollId);
                    }
                    dialog.dismiss();
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Poll.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();

                } else {
                    TableLayout layout = (TableLayout) findViewById(R.id.tblMain);
                    permissions.showMessageDialog(response.getString("StatusMessage"), Poll.this, "OK, got it!", null);
                }

            } catch (JSONException e) {
                dialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adding a poll needs canAdd. Then formMode 1 opens a blank PollDetails that saves with POST;
     * without it a toast appears and the call falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_new_poll) {
            if (permissions.canAdd("PO")) {
                MyApplication.formMode = 1;
                Intent j = new Intent(this, PollDetails.class);
                startActivity(j);
                return true;
            } else {
                Toast.makeText(Poll.this, "You don't have permissions to add a Poll", Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.action_my_poll) {
            // Opens PollThankYou without a permission check.
            Intent j = new Intent(this, PollThankYou.class);
            startActivity(j);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
