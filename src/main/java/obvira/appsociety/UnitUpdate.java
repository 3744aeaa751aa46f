/*
 * Shows the units the current user may manage in a drop-down, fetches the alert settings of the
 * chosen unit from the server and lists them. A context menu on each row offers edit or delete,
 * and a toolbar action adds a new setting. loadUnits fills the parallel unitLabels/unitIds arrays,
 * selects the first unit and fires the item-click listener. That listener calls loadAlertSettings,
 * whose background AlertSettingTask passes the response to displayAlerts, which builds the static
 * alertAdapter. Edit and add open UnitUpdateDetails with the unit in intent extras and
 * MyApplication.editMode set to 2 or 1, and that screen changes alertAdapter directly; deletion
 * runs the same task with DELETE.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

public class UnitUpdate extends BaseActivity {

    /*
    Lists the alert settings of a selected unit and lets permitted users add, edit or delete them.
     */

    static SocietyActivity utils = new SocietyActivity();
    /**
     * Static so that UnitUpdateDetails can add or replace rows in the list shown here without
     * passing a result back; it stays null until the first successful GET reaches displayAlerts.
     */
    public static JsonListAdapter alertAdapter = null;
    ArrayAdapter unitAdapter;
    ListView alertList;
    long selectedViewId = 0;
    /**
     * Parallel arrays: unitIds[i] is the id of the unit shown as unitLabels[i], and the field's
     * typed text is mapped back to an index by searching unitLabels, so both must come from the
     * same list; they stay null when the user has no units.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;

    /**
     * Runs on a long-press of an alert row and stores that row's JSON in
     * MyApplication.selectedAlertSetting, which onContextItemSelected and UnitUpdateDetails read
     * later.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        try {
            EditText spnUnit = findViewById(R.id.spnUnit);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MyApplication.selectedAlertSetting = (JSONObject) alertAdapter.getItem(info.position);
            // The unit is found by matching the field's current text against unitLabels; text that
            // matches no label gives -1, and the method returns before adding a header or any
            // item.
            int unitIndex = Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString());
            if (unitIndex < 0) {
                return;
            }
            menu.setHeaderTitle(unitLabels[unitIndex] + " - " + MyApplication.selectedAlertSetting.getString("AlertModeDesc"));
            // Edit and Delete are added only when the user holds those rights on "AS", so the menu
            // can have one, both or neither.
            if (utils.canEdit("AS")) {
                menu.add("Edit");
            }
            if (utils.canDelete("AS")) {
                menu.add("Delete");
            }
            selectedViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Items are told apart by their title text, so these strings must match the ones added in
     * onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            final JSONObject settingsObject = MyApplication.selectedAlertSetting;
            // Deletion runs only when the stored setting carries an AlertId, which is read as a
            // string and parsed to a long.
            if (item.getTitle().equals("Delete") && settingsObject.has("AlertId")) {
                final long alertId = Long.parseLong(settingsObject.getString("AlertId"));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm Deletion");
                builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // replaced by the listener set on the positive button after show()
                    }
                });
                // The real OK handler is attached after show(), because getButton has no button to
                // return before the dialog is shown; a click handled this way does not dismiss the
                // dialog by itself, so dismiss is called explicitly.
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button confirmButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed from the adapter at once, without waiting for the
                        // DELETE response; on success onPostExecute does nothing more, and on
                        // failure it only shows the server's message.
                        deleteAlertSetting(alertId);
                        alertAdapter.removeItem(alertId);
                        dialog.dismiss();
                    }
                });
            }
            if (item.getTitle().equals("Edit")) {
                // editMode 2 makes UnitUpdateDetails fetch the setting named by
                // selectedAlertSetting and save it with PUT; Position is the list row it replaces
                // afterwards.
                MyApplication.editMode = 2;
                Intent intent = new Intent(UnitUpdate.this, UnitUpdateDetails.class);
                intent.putExtra("Position", info.position);
                EditText mSearchView = findViewById(R.id.spnUnit);
                // Unit label and id are looked up again from the field's text, so that text must
                // still match an entry of unitLabels.
                intent.putExtra("UnitNo", unitLabels[Arrays.asList(unitLabels).indexOf(mSearchView.getText().toString())]);
                intent.putExtra("UnitId", unitIds[Arrays.asList(unitLabels).indexOf(mSearchView.getText().toString())]);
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
        setContentView(R.layout.activity_unit_update);
        new CrashReporter(UnitUpdate.this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcome();
        // loadUnits also starts the first fetch of alert settings, for the first unit in the list.
        loadUnits();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_unitupdate, menu);
        MenuItem item = menu.findItem(R.id.action_new_unitupdate);
        Drawable drawable = item.getIcon();
        // Tints the add icon opaque white (ARGB 0xFFFFFFFF).
        drawable.setTint(0xFFFFFFFF);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_unitupdate) {
            if (utils.canAdd("AS")) {
                EditText mSearchView = findViewById(R.id.spnUnit);
                // Adding needs text that exactly matches a unit label; otherwise the user is asked
                // to pick a unit and the click is reported as handled.
                if (unitLabels == null || Arrays.asList(unitLabels).indexOf(mSearchView.getText().toString()) < 0) {
                    Toast.makeText(UnitUpdate.this, "Please select a unit first", Toast.LENGTH_LONG).show();
                    return true;
                }
                // editMode 1 makes UnitUpdateDetails start with an empty form and save with POST.
                MyApplication.editMode = 1;
                Intent intent = new Intent(UnitUpdate.this, UnitUpdateDetails.class);
                intent.putExtra("UnitNo", unitLabels[Arrays.asList(unitLabels).indexOf(mSearchView.getText().toString())]);
                intent.putExtra("UnitId", unitIds[Arrays.asList(unitLabels).indexOf(mSearchView.getText().toString())]);
                startActivity(intent);
                return true;
            } else {
                // Without add rights the toast is shown and the method falls through to the later
                // checks and finally to super.
                Toast.makeText(UnitUpdate.this, "You don't have permissions to add an update setting", Toast.LENGTH_LONG).show();
            }
        }
        if (id == R.id.action_notification_settings) {
            // Per-channel notification settings exist only from API 26 (Android O); on older
            // versions the item does nothing but is still reported as handled.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.general_notification_channel_id));
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts like Back, returning to whatever screen opened this one.
        onBackPressed();
        return true;
    }

    /**
     * Admins and managers get every unit of the society from societyData; other users get only the
     * units in their own userData, and when that list is null or empty nothing is built and the
     * field gets no adapter.
     */
    private void loadUnits() {
        AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
        try {
            if (MyApplication.isAdmin || MyApplication.isManager) {
                unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                    JSONObject item = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                    // For example, WingCode "A" and UnitNo "101" give the label "A/101".
                    unitLabels[i] = item.getString("WingCode") + "/" + item.getString("UnitNo");
                    unitIds[i] = Long.parseLong(item.getString("UnitId"));
                }
            } else {
                if (!MyApplication.userData.isNull("Units") && MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                        JSONObject item = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = item.getString("WingCode") + "/" + item.getString("UnitNo");
                        unitIds[i] = Long.parseLong(item.getString("UnitId"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty society unit list gives zero-length arrays, which this check treats the same as
        // no units.
        if (unitLabels != null && unitLabels.length > 0) {
            unitAdapter = new ArrayAdapter(UnitUpdate.this, R.layout.spinner, unitLabels);
            spnUnit.setAdapter(unitAdapter);
            // Clicking or focusing the field opens the whole list, so the AutoCompleteTextView
            // works as a drop-down.
            spnUnit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    spnUnit.showDropDown();
                }
            });
            spnUnit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        spnUnit.showDropDown();
                    } else {
                        spnUnit.dismissDropDown();
                    }
                }
            });
            // Picking a unit fetches its alert settings using the id at the same position.
            spnUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadAlertSettings(unitIds[position]);
                }
            });
            // The first unit is set without filtering (false), and its listener is called by hand
            // with position 0 so that its list loads on open; the null arguments are harmless
            // because the listener reads only position.
            spnUnit.setText(unitLabels[0], false);
            spnUnit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        }
    }

    /**
     * Fetches all alert settings of one unit. _IdType tells the server that _Id holds a unit id.
     */
    protected void loadAlertSettings(long unitId) {
        URL url;
        try {
            url = new URL("https://api.appsociety.in/api/alertsetting");
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_Id", String.valueOf(unitId));
            params.put("_IdType", "UnitId");
            // A new task is made for each call, since an AsyncTask instance can run only once.
            final AlertSettingTask retrieveTask = new AlertSettingTask();
            retrieveTask.url = url;
            retrieveTask.params = params;
            // GET makes onPostExecute store the response in MyApplication.lastAlertSettings and
            // display it.
            retrieveTask.method = "GET";
            retrieveTask.loadingMessage = "Getting Alert Settings...";
            retrieveTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every fetch, so the static alertAdapter always holds the list of the
     * unit loaded last; the rows must be under "AlertSettings".
     */
    protected void displayAlerts(JSONObject response) {
        alertList = findViewById(R.id.lvUpdateDetail);
        try {
            alertAdapter = new JsonListAdapter(this, response.getJSONArray("AlertSettings"));
            alertAdapter.layoutName = "activity_listview_item_default";
            alertAdapter.listType = "UnitUpdate";
            alertAdapter.idKey = "AlertId";
            alertList.setAdapter(alertAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A long-press on a row then reaches onCreateContextMenu; this registration is repeated on
        // each load.
        registerForContextMenu(alertList);
    }

    /**
     * Shared by loading (GET) and deleting (DELETE); url, params and method must be set before
     * execute(). A loading dialog that cannot be cancelled covers the screen until the response
     * arrives.
     */
    public class AlertSettingTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public HashMap params;
        public URL url;
        public String loadingMessage = "";
        public long alertId = 0;
        public String method = "GET";
        LoadingDialog loadingDialog = new LoadingDialog(UnitUpdate.this);

        @Override
        protected JSONObject doInBackground(Void[] param) {
            String URLString = url.toString();
            // params go as request parameters and no body is sent, for both GET and DELETE.
            JSONObject response = this.apiClient.requestObject(URLString, method, this.params, null, UnitUpdate.this);
            return response;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The HTTP client is made on the UI thread before doInBackground uses it.
            this.apiClient = new HttpRequester();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                // An OK GET shows the list, while an OK DELETE needs no further step. "NOT OK"
                // with "Authentication Failed" closes the screen, and any other status shows the
                // server's StatusMessage.
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        MyApplication.lastAlertSettings = response;
                        displayAlerts(response);
                    }
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(UnitUpdate.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout layout = findViewById(R.id.tblMain);
                    utils.showMessageDialog(response.getString("StatusMessage"), UnitUpdate.this, "OK, got it!", null);
                }
                // The dialog is dismissed on both the normal path and the JSON-error path.
                loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * The id goes in the URL path, and only the society id and token are sent as parameters.
     */
    private void deleteAlertSetting(Long alertId) {
        URL url;
        try {
            url = new URL("https://api.appsociety.in/api/alertsetting/" + alertId);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            final AlertSettingTask retrieveTask = new AlertSettingTask();
            retrieveTask.url = url;
            retrieveTask.params = params;
            retrieveTask.method = "DELETE";
            retrieveTask.alertId = alertId;
            retrieveTask.loadingMessage = "Deleting Alert Setting...";
            retrieveTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        // Falls back to a generic greeting when society data has not been loaded.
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
}
