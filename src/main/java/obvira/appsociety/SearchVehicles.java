/*
 * Shows a society's vehicles fetched from the server, filters them as the user types in the search
 * box, and, when opened with the label "Vehicle Report", can ask the server to email a PDF vehicle
 * report. The list load and the report request both go through the inner task. That task shows a
 * blocking loading dialog, sends the request off the main thread, then branches on its HTTP
 * method: a GET reply is bound to a list adapter and a POST reply is shown as a message dialog.
 * The search callbacks filter the adapter held in a static field, which stays null until the first
 * successful GET.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.app.SearchManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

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

public class SearchVehicles extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Only showVehicles assigns this, and it makes a new adapter on each call; onQueryTextChange
     * checks it for null because typing can start before any list has loaded.
     */
    public static JsonListAdapter vehicleAdapter;
    ListView vehicleListView;
    SocietyActivity alertHelper = new SocietyActivity();
    /**
     * Query parameters for the GET; loadVehicles rebuilds the map on every call.
     */
    HashMap requestParams;
    /**
     * onCreate replaces this default with the intent's "Label" extra, and the menu code compares
     * it with "Vehicle Report" to decide whether the PDF action appears and is handled.
     */
    String screenTitle="Search Vehicles";
    public static long emptyViewId;
    /**
     * Called only from handleResponse after a GET reply with Status "OK". Layout name, list type,
     * header view and id key are set on the adapter before it is attached to the list.
     */
    protected void showVehicles(JSONArray JSONVehicles){
        vehicleAdapter = new JsonListAdapter(this, JSONVehicles);
        vehicleAdapter.layoutName="activity_unit_details_fragment_vehicle_item";
        vehicleAdapter.listType="SearchVehicles";
        vehicleAdapter.headerView=findViewById(android.R.id.content).getRootView();
        vehicleAdapter.idKey="UnitVehicleId";
        vehicleListView = findViewById(R.id.lvVehicles);
        vehicleListView.setAdapter(vehicleAdapter);
    }
    /**
     * The user's email and id are read from MyApplication.userData, and the nested
     * _VehicleReportInput repeats the report type and society id. If any of these JSON reads
     * fails, the exception is caught and no request is sent.
     */
    protected void requestVehicleReport(){
        JSONObject postData = new JSONObject();
        try {
            postData.put("SocietyId", MyApplication.societyId);
            postData.put("PDFInputType","vehiclereport");
            postData.put("EmailTo",MyApplication.userData.getString("UserEmail"));
            postData.put("FileSuffix","vehiclereport");
            postData.put("UserId",MyApplication.userData.getString("UserId"));
            JSONObject input = new JSONObject();
            input.put("PDFInputType","vehiclereport");
            input.put("SocietyId",MyApplication.societyId);

            postData.put("_VehicleReportInput",input);
            sendPdfRequest(postData,"vehiclereport");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * The society id and auth token travel in the parameter map handed to the requester. execute
     * runs onPreExecute at once, so the loading dialog appears before this method returns, and the
     * result arrives later in handleResponse.
     */
    protected void loadVehicles(){

        try {
            URL url = new URL("https://api.residence-portal.example/api/unitvehicle/0");
            requestParams = new HashMap();
            requestParams.put("_SocietyId",String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            VehicleRequestTask vehicleRequestTask = new VehicleRequestTask();
            vehicleRequestTask.url=url;
            vehicleRequestTask.params=requestParams;
            vehicleRequestTask.loadingMessage="Getting List of Vehicles...";
            vehicleRequestTask.method="GET";
            vehicleRequestTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the GET, the auth token is put in the URL query string, the parameter map is empty
     * and the JSON body is posted.
     */
    protected void sendPdfRequest(JSONObject postData, String pdfName){
        try {
            URL url = new URL("https://api.residence-portal.example/api/pdfrequest?_AuthToken=" +MyApplication.authToken);
            HashMap myparams=new HashMap();
            VehicleRequestTask vehicleRequestTask = new VehicleRequestTask();
            vehicleRequestTask.url=url;
            vehicleRequestTask.params=myparams;
            vehicleRequestTask.method="POST";
            vehicleRequestTask.pdfType=pdfName;
            vehicleRequestTask.body=postData;
            vehicleRequestTask.loadingMessage="Sending Email...";
            vehicleRequestTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * With no society data a generic greeting is shown; if the short name cannot be read, the
     * exception is caught and the text is left unchanged.
     */
    protected void showWelcomeText(){
        TextView welcomeText = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData==null){
            welcomeText.setText("Welcome to App Society");
        }else{
            try {
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName") );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including the toolbar lookup below.
        setContentView(R.layout.activity_search_vehicles);
        new CrashReporter(this);
        screenTitle=getIntent().getStringExtra("Label");
        setTitle(screenTitle);
        emptyViewId=2131361905L;
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The loading dialog appears here, but the list fills only when the reply comes back on
        // the main thread, after showWelcomeText has already run.
        loadVehicles();
        showWelcomeText();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_search_vehicles, menu);
        MenuItem pdfMenu=menu.findItem(R.id.action_pdf);
        // Hidden by default and shown only on the "Vehicle Report" screen.
        pdfMenu.setVisible(false);
        if(screenTitle.equals("Vehicle Report")) {
            pdfMenu.setVisible(true);
            // A tint of -1 is the ARGB int 0xFFFFFFFF, opaque white.
            menu.findItem(R.id.action_pdf).getIcon().setTint(-1);
        }

        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
         SearchView searchView =
                (SearchView) menu.findItem(R.id.action_searchvehicles).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        // Show the search text in white
        TextView searchText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (screenTitle.equals("Vehicle Report")) {
            int id = item.getItemId();
            if (id == R.id.action_pdf) {
                requestVehicleReport();
            }
        }
        // The superclass is still called for every item, including the PDF action.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Callers set url, params, method and, for POST, body before calling execute, because
     * sendRequest reads these fields on the background thread.
     */
    class VehicleRequestTask extends AsyncTask {
        public HashMap params;
        public URL url;
        public String loadingMessage="";
        public String method="GET";
        public String pdfType="";
        public JSONObject body;
        LoadingDialog loadingDialog = new LoadingDialog(SearchVehicles.this);
        HttpRequester requester;
        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Not cancelable, so the user cannot close it while the request runs; handleResponse
            // dismisses it.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }
        @Override
        protected JSONObject doInBackground(Object[] voids) {
            // Only the network call runs here; all UI work is left to onPostExecute on the main
            // thread.
            return  sendRequest((Void[]) voids);
        }
        @Override
        protected void onPostExecute(Object o) {
            // The screen finishes when it stops, so a reply that comes later has no window to show in.
            if (isFinishing()) return;
            JSONObject response=(JSONObject) o;
            handleResponse(response);

        }
        protected JSONObject sendRequest(Void[] voids){
            return requester.requestObject(url.toString(),method, params,body,SearchVehicles.this);
        }
        protected void handleResponse(JSONObject response) {
            try {
                // Example: {"Status":"NOT OK","StatusMessage":"Authentication Failed"} takes the
                // second branch, shows a toast and closes the screen. Any other non-OK status only
                // dismisses the dialog.
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        JSONArray JSONVehicles = response.getJSONArray("UnitVehicles");
                        showVehicles(JSONVehicles);
                    }
                    if (method.equals("POST")) {
                        alertHelper.showMessageDialog(response.getString("StatusMessage"), SearchVehicles.this, "OK, got it!", null);
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(SearchVehicles.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                    // The catch block below also dismisses the dialog, so a reply without, for
                    // example, "UnitVehicles" does not leave it on screen.
                    loadingDialog.dismiss();
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (vehicleAdapter == null) return true;
        // The filter type is set again before every filter call.
        vehicleAdapter.filterType="SearchVehicles";
        vehicleAdapter.getFilter().filter(newText);
        return true;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example by opening another app, closes it; onPostExecute checks
        // isFinishing for this reason.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves the same as the back button.
        onBackPressed();
        return true;
    }
}
