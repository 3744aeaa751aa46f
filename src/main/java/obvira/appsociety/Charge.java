/*
 * Lists a society's charges and lets the user add, edit or delete them. onCreate starts a GET
 * through ChargeRequestTask; on an OK reply the task stores the JSON in MyApplication.chargesData
 * and showCharges binds its Charges array to the static chargeAdapter, which ChargeDetails later
 * changes directly after a save. A long-press runs onCreateContextMenu, which stores the row's
 * JSON in MyApplication.selectedItem before onContextItemSelected reads it for Edit or Delete.
 * onDestroy copies the current charges back into the cached society definition and saves it.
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
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge extends base.BaseActivity {

    /**
     * Shared helper for permission checks on the "CG" feature code, message dialogs and saving the
     * society definition.
     */
    static SocietyActivity utils = new SocietyActivity();
    /**
     * Public and static so ChargeDetails can add or update rows after a save; it stays null until
     * the first successful GET reaches showCharges.
     */
    public static JsonListAdapter chargeAdapter = null;
    ListView chargeList;
    long contextViewId =0;

    /**
     * Sends a DELETE for one charge id. The task does not change the list for non-GET replies, so
     * the caller removes the row itself.
     */
    private void deleteCharge(Long chargeId) {
        try {
            URL url = new URL("https://service.housing-portal.example/api/charge/" + chargeId);
            HashMap headers = new HashMap<String,String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ChargeRequestTask t = new ChargeRequestTask();
            t.url = url;
            t.headers = headers;
            t.method = "DELETE";
            t.message = "Deleting Charge...";
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the full charge list; the reply is stored and shown in
     * ChargeRequestTask.onPostExecute, not here.
     */
    protected void loadCharges() {

        try {
            URL url = new URL("https://service.housing-portal.example/api/charge");
            HashMap headers = new HashMap<String,String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ChargeRequestTask t = new ChargeRequestTask();
            t.url = url;
            t.headers = headers;
            t.method = "GET";
            t.message = "Getting Charges...";
            t.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter from the reply's Charges array each time; idKey names ChargeId as the
     * field that removeItem later receives a value of.
     */
    protected void showCharges(JSONObject data) {
        chargeList = (ListView)findViewById(R.id.lvCharge);

        try {
            chargeAdapter = new JsonListAdapter(this,data.getJSONArray("Charges"));
            chargeAdapter.layoutName = "activity_listview_item_texticon";
            chargeAdapter.listType = "Charge";
            chargeAdapter.headerView = findViewById(android.R.id.content).getRootView();
            chargeAdapter.idKey = "ChargeId";
            chargeList.setAdapter(chargeAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even if the JSON failed, so long-press is always wired to onCreateContextMenu once
        // a reply has been shown.
        registerForContextMenu(chargeList);
    }

    /**
     * Uses the short name from the cached society definition, or a generic greeting when no
     * definition is loaded yet.
     */
    protected void showWelcome()
    {
        TextView tv = (TextView)findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            tv.setText("Welcome to App Society");
        } else {
            try {
                tv.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            // The row comes from the selectedItem stored in onCreateContextMenu, not from the menu
            // info; titles are matched as text, so they must equal those added there.
            JSONObject settingsObject = MyApplication.selectedItem;

            if (item.getTitle().equals("Delete")) {
                // The server call runs in the background while the row is removed at once; putting
                // filteredItems into chargesData lets onDestroy save the shortened list.
                long chargeToDelete = 0L;
                if (settingsObject.has("ChargeId")) {
                    chargeToDelete = Long.parseLong(settingsObject.getString("ChargeId"));
                    deleteCharge(chargeToDelete);
                }
                chargeAdapter.removeItem(chargeToDelete);
                MyApplication.chargesData.put("Charges", chargeAdapter.filteredItems);
            }

            if (item.getTitle().equals("Edit")) {
                // Mode 2 makes ChargeDetails fetch this charge by the ChargeId in selectedItem and
                // save with PUT.
                MyApplication.editMode=2;
                Intent intent = new Intent(Charge.this, ChargeDetails.class);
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
        setContentView(R.layout.activity_charge);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // loadCharges only starts the request, so the welcome text is set while the progress
        // dialog is still showing.
        loadCharges();
        showWelcome();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Stores the long-pressed row globally so the item handler and ChargeDetails can read
            // it later.
            JSONObject settingsObject = (JSONObject) chargeAdapter.getItem(info.position);
            MyApplication.selectedItem = settingsObject;
            menu.setHeaderTitle(settingsObject.getString("ChargeDescription"));
            // Edit and Delete appear only with the matching permission; without either, the menu
            // shows only its header.
            if (utils.canEdit("CG"))
            {menu.add("Edit");}
            if (utils.canDelete("CG"))
            {menu.add("Delete");}
            contextViewId = v.getId();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_charges, menu);
        menu.findItem(R.id.action_new_charge).getIcon().setTint(Color.WHITE);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing to save if the definition or the charge list never loaded, for example after a
        // failed GET.
        if (MyApplication.societyData == null || MyApplication.chargesData == null) return;

        try {
            // Replaces the Charges array inside _Society with the one in chargesData, then
            // persists the whole definition.
            MyApplication.societyData.getJSONObject("_Society").put("Charges", MyApplication.chargesData.getJSONArray("Charges"));
            utils.saveSocietyDefinition(MyApplication.societyData,this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new_charge) {
            if(utils.canAdd("CG")) {
                // Mode 1 makes ChargeDetails start with an empty form and save with POST.
                MyApplication.editMode = 1;
                Intent intent = new Intent(Charge.this, ChargeDetails.class);
                startActivity(intent);
                return true;
            } else {
                Toast popup = Toast.makeText(this,"You don't have permissions to add a charge", Toast.LENGTH_LONG);
                popup.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The caller sets url, headers, method and message before execute. A non-cancelable progress
     * dialog shows first, the request runs off the main thread, and the reply is handled back on
     * the main thread.
     */
    public class ChargeRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public HashMap headers;
        public URL url;
        public String method = "GET";
        public String message = "";
        HttpRequester httpClient;
        LoadingDialog progressDialog = new LoadingDialog(Charge.this);

        protected void onPreExecute() {
            progressDialog.setMessage(message);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            httpClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            // No body is sent; this task serves only GET and DELETE.
            JSONObject response = httpClient.requestObject(url.toString(), method, headers, null, Charge.this);

            return response;
        }

        @Override
        protected void onPostExecute(final JSONObject response) {

            try {
                progressDialog.dismiss();
                // Only a GET reply changes the screen; an OK DELETE just closes the dialog since
                // the row is already gone.
                if (response.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        MyApplication.chargesData = response;
                        showCharges(response);
                    }
                    progressDialog.dismiss();
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Charge.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {TableLayout table = (TableLayout) findViewById(R.id.tblMain);
                    utils.showMessageDialog(response.getString("StatusMessage"),Charge.this,"OK, got it!",null);
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
