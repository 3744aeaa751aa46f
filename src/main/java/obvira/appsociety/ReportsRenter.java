/*
 * Shows the society's unit renters in a searchable list and lets the user ask the server to email
 * a renter report as a PDF. onCreate starts loadRenters and fills the welcome text. loadRenters
 * and postPdfRequest each set up a fresh RentersRequestTask, which shows a loading dialog, calls
 * the server on a worker thread and, on the main thread, builds the list from a GET reply or shows
 * the message from a POST reply. The adapter is kept in a static field that the search box filters
 * and that onDestroy clears when this instance still owns it.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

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

public class ReportsRenter extends BaseActivity implements
        SearchView.OnQueryTextListener {

    ListView listView;

    SocietyActivity alertHelper = new SocietyActivity();
    /**
     * Static and shared across instances. It is null until a successful GET reply and cleared
     * again in onDestroy, so onQueryTextChange must check it.
     */
    public static JsonListAdapter renterAdapter;
    HashMap queryParams;
    public static long appThemeId;

    /**
     * Called only after a GET reply with Status "OK". Each call replaces the adapter rather than
     * adding to the old one.
     */
    protected void setupRenterList(JSONArray unitRenters) {
        renterAdapter = new JsonListAdapter(this, unitRenters);
        renterAdapter.layoutName = "activity_unit_details_fragment_renter_item";
        renterAdapter.listType = "ReportsRenter";
        renterAdapter.headerView = findViewById(android.R.id.content).getRootView();
        renterAdapter.idKey = "UnitRenterId";
        listView = (ListView)findViewById(R.id.lvRenters);
        listView.setAdapter(renterAdapter);
    }

    /**
     * The recipient is the logged-in user's own email. If userData lacks UserEmail or UserId, the
     * JSONException is printed and nothing is sent.
     */
    protected void emailPdfReport() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("SocietyId", MyApplication.societyId);
            obj.put("PDFInputType", "renterreport");
            obj.put("EmailTo", MyApplication.userData.getString("UserEmail"));
            obj.put("FileSuffix", "renterreport");
            obj.put("UserId", MyApplication.userData.getString("UserId"));
            JSONObject pdfInput = new JSONObject();
            pdfInput.put("PDFInputType", "renterreport");
            pdfInput.put("SocietyId", MyApplication.societyId);
            obj.put("_MemberReportInput", pdfInput);
            postPdfRequest(obj, "renterreport");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The constant endpoint means the MalformedURLException branch only prints. Society id and
     * auth token go as query parameters.
     */
    protected void loadRenters() {
        String url = "https://portal.example/api/unitrenter";
        URL url_obj;
        try {
            url_obj = new URL(url);
            queryParams = new HashMap();
            queryParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            queryParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RentersRequestTask rentersRequest = new RentersRequestTask();
            rentersRequest.url = url_obj;
            rentersRequest.params = queryParams;
            rentersRequest.method = "GET";
            rentersRequest.message = "Getting list of Renters...";

            // All task fields must be set before execute, since onPreExecute and doInBackground
            // read them.
            rentersRequest.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * The auth token rides in the URL while the map stays empty. The report input travels as the
     * JSON body.
     */
    protected void postPdfRequest(JSONObject obj, String type) {
        String pdfRequest = "https://portal.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;
        URL url_obj2;
        try {
            url_obj2 = new URL(pdfRequest);
            HashMap params2 = new HashMap();
            RentersRequestTask receiptsRequest = new RentersRequestTask();
            receiptsRequest.url = url_obj2;
            receiptsRequest.params = params2;
            receiptsRequest.method = "POST";
            receiptsRequest.reportType = type;
            receiptsRequest.body = obj;
            receiptsRequest.message = "Sending Email...";
            receiptsRequest.execute();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }
    /**
     * Each request needs its own instance, because an AsyncTask runs only once. The method field
     * decides both the HTTP verb and how the reply is handled.
     */
    public class RentersRequestTask extends AsyncTask<Void, Void, JSONObject> {
        LoadingDialog progressDialog = new LoadingDialog(ReportsRenter.this);
        HttpRequester apiClient;
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String message = "";
        public String method = "GET";
        public String reportType = "";

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(message);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... input) {
            JSONObject jsonMessageObject = apiClient.requestObject(url.toString(), method, params, body, ReportsRenter.this);
            return jsonMessageObject;
        }

        @Override
        protected void onPostExecute(JSONObject responseMessage) {
            // The screen finishes when it stops, so a reply that comes later has no window to show in.
            if (isFinishing()) return;
            try {
                // The dialog is dismissed before the reply is read, so it closes even when a
                // missing key makes a later line throw.
                progressDialog.dismiss();
                String status = responseMessage.getString("Status");
                // On Status "OK", a GET fills the list and a POST shows StatusMessage. Any other
                // status shows StatusMessage whichever method was used.
                if (status.equals("OK"))
                {
                    if (method.equals("GET")) {
                        JSONArray unitRenters = responseMessage.getJSONArray("UnitRenters");
                        setupRenterList(unitRenters);
                    }
                    if (method.equals("POST")) {
                        alertHelper.showMessageDialog(responseMessage.getString("StatusMessage"), ReportsRenter.this, "OK, got it!", null);
                    }
                }
                else
                {
                    alertHelper.showMessageDialog(responseMessage.getString("StatusMessage"), ReportsRenter.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses SocietyShortName from the cached society data when present. On a JSONException the
     * layout's own text stays.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView)  findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null)
            txtWelcome.setText("Welcome to Residence Portal");
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById runs here and later in setupRenterList. The
        // list fills only when the async reply arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_renter);
        new CrashReporter(this);
        appThemeId = 2131361902L;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadRenters();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reports_owner, menu);
        MenuItem actionPdf = menu.findItem(R.id.action_pdf);
        Drawable drawPdf = actionPdf.getIcon();
        drawPdf.setTint(Color.WHITE);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchowner).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_pdf gets extra handling, and super's result is still returned for every
        // item.
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_pdf:
                emailPdfReport();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing before the list has loaded is reported as handled and does nothing else.
        if (renterAdapter == null)
            return true;
        renterAdapter.filterType = "ReportsRenter";
        renterAdapter.getFilter().filter(query);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView, since filtering runs on every change.
        return false;
    }

    @Override
    protected void onStop() {
        // With finish after onStop, coming back runs onCreate again and reloads the renters.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static is cleared only if this instance's list still uses it. An adapter set by a
        // newer instance fails the identity check and is kept.
        if (listView != null && listView.getAdapter() == renterAdapter)
            renterAdapter = null;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
