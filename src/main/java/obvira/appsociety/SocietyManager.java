/*
 * Lists societies in a spinner and, once one is picked, lists that society's managers, with Edit
 * and Delete on each row and an add action in the toolbar. onCreate calls loadSocieties. Each
 * network call is a RequestTask: it shows a blocking loading dialog, runs the HTTP call in the
 * background, then hands the JSON result to handleResult on the UI thread. handleResult routes the
 * result by method and resource to showSocieties, showManagers or removal of a row. A long press
 * stores the manager in MyApplication.selectedObject, which the context menu handler and
 * SocietyManagerDetails read later; the static manager adapter lets SocietyManagerDetails add or
 * replace rows after a save.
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
import android.widget.ListView;
import android.widget.Spinner;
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

public class SocietyManager extends BaseActivity
{
    /**
     * Backs the society spinner and is rebuilt each time showSocieties receives a list.
     */
    ArrayAdapter spinnerAdapter;
    /**
     * Static, so one helper is shared by every SocietyManager instance; used here to show server
     * status messages in a dialog.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();
    long contextViewId = 0;
    ListView adminList;
    Spinner societySpinner;
    /**
     * Parallel arrays filled by showSocieties, where index i of societyNames and societyIds
     * describes the same spinner row. Both stay null until the society list has loaded, which is
     * what onOptionsItemSelected checks before opening the add screen.
     */
    String[] societyNames = null;
    Integer[] societyIds = null;
    /**
     * Created by showManagers for the selected society and stays null until then. It is public and
     * static so SocietyManagerDetails can append or replace rows after a save; the context menu
     * also reads the long pressed manager from it.
     */
    public static JsonListAdapter managerAdapter = null;

    /**
     * Sends a DELETE for one manager through a RequestTask, and on success handleResult removes
     * the row whose id is managerId. The _SocietyId header comes from MyApplication.societyId, not
     * from the spinner selection.
     */
    private void deleteManager(Long managerId, int managerIndex)
    {
        try
        {
            //Create the URL an the HTTP Request Headers...
            final URL url = new URL("https://api.residents.example/api/societymanager/" + managerId);
            HashMap headers = new HashMap();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            //Show update dialog and do the request to backend in a background thread...
            RequestTask deleteSocietyTask = new RequestTask();
            deleteSocietyTask.url = url;
            deleteSocietyTask.params = headers;
            deleteSocietyTask.method = "DELETE";
            deleteSocietyTask.resource = "societymanager";
            // handleResult needs the id after the response arrives, to know which row to drop from
            // the adapter.
            deleteSocietyTask.managerId = managerId;
            deleteSocietyTask.message = "Deleting Society Manager...";
            deleteSocietyTask.execute();
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only printed, so no task runs and no loading dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Performs one HTTP call per instance. The caller sets url, params, method, resource and
     * message, then calls execute once, because an AsyncTask instance cannot run twice.
     * onPreExecute shows the dialog and creates the requester on the UI thread, doInBackground
     * calls request off it, and onPostExecute passes the result to handleResult back on the UI
     * thread.
     */
    public class RequestTask extends AsyncTask
    {
        public URL url;
        HttpRequester api;
        public HashMap params;
        public String message = "";
        public long managerId = 0;
        public String method = "GET";
        /**
         * Built together with the task, so the dialog belongs to the activity instance that
         * started the call.
         */
        LoadingDialog loadingDialog = new LoadingDialog(SocietyManager.this);
        /**
         * Selects both the kind of request and its handling: "society" for the society list, and
         * "societymanager" for the manager list or a delete.
         */
        public String resource = "";

        /**
         * Runs on the background thread. The "society" endpoint returns a bare array, so it is
         * wrapped as {"Status":"OK","Societies":[...]} to give the shape handleResult expects; a
         * "societymanager" response already carries its own Status. Any other resource returns an
         * empty object, whose missing Status sends handleResult into its JSONException branch.
         */
        protected JSONObject request(Void... urls)
        {
            JSONObject requestResult = new JSONObject();

            if (resource.equals("society"))
            {
                //Get the API response in JSON format...
                JSONArray jSocieties = new JSONArray();
                jSocieties = api.requestArray(url.toString(), method, params, null, SocietyManager.this);
                requestResult = new JSONObject();
                try
                {
                    requestResult.put("Status", "OK");
                    requestResult.put("Societies", jSocieties);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if (resource.equals("societymanager"))
            {
                requestResult = api.requestObject(url.toString(), method, params, null, SocietyManager.this);
            }

            return requestResult;
        }

        /**
         * Runs on the UI thread. A response without Status, or a failed one without StatusMessage,
         * throws JSONException, which only dismisses the dialog and prints the trace. With Status
         * "OK", GET results go to showSocieties or showManagers by resource and a DELETE drops the
         * row; any other status is reported to the user.
         */
        protected void handleResult(JSONObject apiResponse)
        {
            //Handle the API response...
            String resultString = null;
            try
            {
                // Dismissing first closes the dialog on every path, including the early finish on
                // an expired session.
                loadingDialog.dismiss();
                if (apiResponse.getString("Status").equals("OK"))
                {
                    if (method.equals("GET"))
                    {
                        //Society or manager list retrieved...
                        if (resource.equals("society"))
                        {
                            showSocieties(apiResponse.getJSONArray("Societies"));
                        }

                        if (resource.equals("societymanager"))
                        {
                            showManagers(apiResponse);
                        }
                    }

                    if (method.equals("DELETE"))
                    {
                        //Manager Details Deleted...
                        Spinner spnSocieties = (Spinner) findViewById(R.id.spnSociety);
                        // Removes the entry by manager id, and notifyDataSetChanged makes the
                        // ListView redraw without it.
                        managerAdapter.removeItem(managerId);
                        managerAdapter.notifyDataSetChanged();
                    }

                    loadingDialog.dismiss();
                }
                else
                {
                    // Only this exact Status and StatusMessage pair counts as an expired session;
                    // the user is told to restart and the screen closes.
                    if (apiResponse.getString("Status").equals("NOT OK") && apiResponse.getString("StatusMessage").equals("Authentication Failed"))
                    {
                        resultString = "Authentication code expired, please restart the app.";
                        Toast.makeText(SocietyManager.this, resultString, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                        {
                        TableLayout tl = (TableLayout) findViewById(R.id.tblMain);

                        resultString = apiResponse.getString("StatusMessage");
                        // Any other failure shows the server's StatusMessage in a dialog and
                        // leaves the screen open.
                        dialogHelper.showMessageDialog(resultString, SocietyManager.this, "OK, got it!", null);
                    }
                }
            }

            catch (JSONException e)
            {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        /**
         * The dialog is made non-cancelable so it stays up while the call runs; api is created
         * here, before doInBackground needs it.
         */
        @Override
        protected void onPreExecute()
        {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }

        @Override
        protected Object doInBackground(Object[] urls)
        {
            return request();
        }

        @Override
        protected void onPostExecute(Object o)
        {
            // request is declared to return a JSONObject, so this cast matches what doInBackground
            // produced.
            handleResult((JSONObject)o);
        }
    }

    /**
     * Fetches the society list with only the auth token; the reply goes through handleResult to
     * showSocieties.
     */
    protected void loadSocieties()
    {
        try
        {
            URL url = new URL( "https://api.residents.example/api/society" );
            HashMap headers = new HashMap();
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("_SendData", "true");

            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = headers;
            requestTask.method = "GET";
            requestTask.resource = "society";
            requestTask.message = "Getting Society List...";
            requestTask.execute();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the managers of the society picked in the spinner, passing its id in the _SocietyId
     * header; handleResult hands the reply to showManagers.
     */
    protected void loadManagers( int societyId)
    {
        try
        {
            URL url = new URL("https://api.residents.example/api/societymanager");
            HashMap headers = new HashMap();
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("_SocietyId", String.valueOf(societyId));

            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = headers;
            requestTask.method = "GET";
            requestTask.resource = "societymanager";
            requestTask.message = "Getting Society Managers...";
            requestTask.execute();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh adapter over the response's SocietyManagers array on every call, replacing
     * the previous one, so switching societies shows only that society's managers. idKey is set to
     * SocietyManagerId, the same field the delete path reads. If the array is missing, no adapter
     * is set, but the list is still registered for the context menu.
     */
    protected void showManagers(JSONObject jSocietyManagers)
    {
        adminList = (ListView) findViewById(R.id.lvAdmins);

        // Create the adapter to convert the array to views
        try
        {
            managerAdapter = new JsonListAdapter(SocietyManager.this, jSocietyManagers.getJSONArray("SocietyManagers"));
            managerAdapter.layoutName ="activity_manager_item";
            managerAdapter.listType = "SocietyManager";
            managerAdapter.headerView = findViewById(android.R.id.content).getRootView();
            managerAdapter.idKey = "SocietyManagerId";
            // Attach the adapter to a ListView
            adminList.setAdapter(managerAdapter);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A long press on a row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(adminList);
        showWelcome();
    }

    /**
     * Appends a "--Select Society--" entry with id -1 to the server's list, then copies names and
     * ids into the parallel arrays. For example, three societies from the server give arrays of
     * length 4 with the placeholder at index 3. That index is selected by default, so no manager
     * list loads until the user picks a real society.
     */
    protected void showSocieties(JSONArray jSocieties)
    {
        JSONObject setAllSociety = new JSONObject();
        try
        {
            setAllSociety.put("SocietyName", "--Select Society--");
            setAllSociety.put("SocietyId", -1);
            jSocieties.put(setAllSociety);

            societyNames = new String[jSocieties.length()];
            societyIds = new Integer[jSocieties.length()];

            for ( int societyIndex = 0; societyIndex < jSocieties.length(); societyIndex++)
            {
                societyNames[societyIndex] = jSocieties.getJSONObject(societyIndex).getString("SocietyName");
                // getString turns a numeric id into text, so the placeholder's -1 becomes "-1"
                // before parseInt reads it back.
                societyIds[societyIndex] = Integer.parseInt(jSocieties.getJSONObject(societyIndex).getString("SocietyId"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if ( societyNames.length > 0 )
        {
            spinnerAdapter = new ArrayAdapter(this, R.layout.spinner, societyNames);
            societySpinner.setAdapter(spinnerAdapter);
            // Default to the last entry in the list which is the --Select Society--
            int lastIndex = societyIds.length - 1;
            // Selects the placeholder, since it was appended last.
            societySpinner.setSelection(lastIndex);

            // The listener is attached after setSelection. If the spinner reports the placeholder,
            // its id of -1 fails the positive-id check and no request is sent.
            societySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    if (societyIds[position] > 0)
                    {
                        //Load this societies managers from the backend...
                        loadManagers(societyIds[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                }
            });
        }
    }

    /**
     * Greets with the short name from the "_Society" object in MyApplication.societyData, or with
     * a generic text when no society data is loaded. If that key is missing, the exception is
     * printed and the text stays as the layout set it.
     */
    protected void showWelcome()
    {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null)
        {
            txtWelcome.setText("Welcome to App Society");
        }
        else
        {
            try
            {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The spinner has to be found before loadSocieties runs, because showSocieties later sets
        // its adapter.
        setContentView(R.layout.activity_manager);

        // Initialize the fields
        societySpinner = (Spinner) findViewById(R.id.spnSociety);

        new CrashReporter(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Starts the first request; everything else on this screen follows from its result.
        loadSocieties();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_societymanagers, menu);
        // Tints the add icon white so it shows on the toolbar.
        menu.findItem(R.id.action_new_societymanager).getIcon().setTint(Color.WHITE);
        return true;
    }

    /**
     * Records the long pressed manager in MyApplication.selectedObject, which
     * onContextItemSelected and SocietyManagerDetails.loadManager read later, and titles the menu
     * with the manager's first and last name. If a name field is missing, JSONException is thrown
     * after selectedObject is set, and the menu gets no title or items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MyApplication.selectedObject = (JSONObject) managerAdapter.getItem(info.position);

            menu.setHeaderTitle(MyApplication.selectedObject.getString("ManagerFirstName") + " " + MyApplication.selectedObject.getString("ManagerLastName"));
            menu.add("Edit");
            menu.add("Delete");
            contextViewId = v.getId();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Menu items are told apart by their titles. Delete needs a SocietyManagerId on the selected
     * manager and does nothing without one. Edit sets editMode 2 and opens SocietyManagerDetails
     * with the spinner's current society and the row position as text; the details screen parses
     * that position to replace the same row after saving.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try
        {
            JSONObject societyManager = MyApplication.selectedObject;

            if (item.getTitle().equals("Delete"))
            {
                if (societyManager.has("SocietyManagerId"))
                {
                    deleteManager( Long.parseLong(societyManager.getString("SocietyManagerId")), info.position);
                }
            }

            if (item.getTitle().equals("Edit"))
            {
                MyApplication.editMode = 2;

                Intent intSettingsMenu = new Intent( SocietyManager.this, SocietyManagerDetails.class);
                Spinner societySpinner = (Spinner) findViewById( R.id.spnSociety );
                intSettingsMenu.putExtra( "SocietyName", societyNames[societySpinner.getSelectedItemPosition()] );
                intSettingsMenu.putExtra( "SocietyId", String.valueOf(societyIds[societySpinner.getSelectedItemPosition()]) );
                // The position is sent as a string because SocietyManagerDetails reads it with
                // getStringExtra.
                intSettingsMenu.putExtra( "position", String.valueOf(info.position));
                startActivity(intSettingsMenu);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Add opens SocietyManagerDetails in editMode 1 for the society currently shown in the
     * spinner. Before the list arrives, societyNames is null and the tap is consumed without doing
     * anything. While the placeholder is selected, the SocietyId passed is "-1".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_new_societymanager)
        {
            if (societyNames == null)
            {
                return true;
            }
            MyApplication.editMode = 1;

            // Add a New Society Manager
            Intent intSettingsMenu = new Intent( SocietyManager.this, SocietyManagerDetails.class);
            Spinner societySpinner = (Spinner) findViewById( R.id.spnSociety );
            intSettingsMenu.putExtra( "SocietyName", societyNames[societySpinner.getSelectedItemPosition()]);
            intSettingsMenu.putExtra( "SocietyId", String.valueOf(societyIds[societySpinner.getSelectedItemPosition()]));
            intSettingsMenu.putExtra( "position", 0 );
            startActivity(intSettingsMenu);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();

        return true;
    }
}
