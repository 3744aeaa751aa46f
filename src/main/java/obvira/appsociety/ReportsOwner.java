/*
 * Shows the society's unit owners in a searchable list and lets the user ask the server to email
 * an owner report as a PDF. onCreate sets up the toolbar, starts loadOwners and fills the welcome
 * text. loadOwners and postPdfRequest each configure a fresh OwnersRequestTask, which shows a
 * loading dialog, runs the HTTP call on a worker thread and handles the reply on the main thread.
 * A successful GET reply builds the list adapter through setupOwnerList, and a successful POST
 * reply shows the server's status message. The adapter lives in a static field, and the search box
 * filters whatever list was loaded last.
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

public class ReportsOwner extends BaseActivity  implements
        SearchView.OnQueryTextListener {

    ListView listView;

    SocietyActivity alertHelper = new SocietyActivity();
    /**
     * Static, so it is shared across instances and outlives this one. It stays null until the
     * first successful GET reply, which is why onQueryTextChange checks it before filtering.
     */
    public static JsonListAdapter ownerAdapter;
    /**
     * Rebuilt on every loadOwners call and handed to the task as its query parameters.
     */
    HashMap queryParams;
    public static long appThemeId;

    /**
     * Runs only from onPostExecute after a GET reply with Status "OK", so it is on the main thread
     * and the layout already exists. Each call makes a new adapter, so a reload replaces the old
     * one rather than adding rows to it.
     */
    protected void setupOwnerList(JSONArray unitOwners) {
        ownerAdapter = new JsonListAdapter(this, unitOwners);
        ownerAdapter.layoutName = "activity_unit_details_fragment_owner_item";
        ownerAdapter.listType = "ReportsOwner";
        ownerAdapter.headerView = findViewById(android.R.id.content).getRootView();
        ownerAdapter.idKey = "UnitOwnerId";
        listView = (ListView)findViewById(R.id.lvOwners);

        listView.setAdapter(ownerAdapter);
    }

    /**
     * The outer fields name the report type and the recipient, which is the logged-in user's own
     * email. The nested _MemberReportInput repeats the type and society id. If userData lacks
     * UserEmail or UserId, getString throws JSONException, the trace is printed and no request is
     * sent.
     */
    protected void emailPdfReport() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("SocietyId", MyApplication.societyId);
            obj.put("PDFInputType", "ownerreport");
            obj.put("EmailTo", MyApplication.userData.getString("UserEmail"));
            obj.put("FileSuffix", "ownerreport");
            obj.put("UserId", MyApplication.userData.getString("UserId"));
            JSONObject pdfInput = new JSONObject();
            pdfInput.put("PDFInputType", "ownerreport");
            pdfInput.put("SocietyId", MyApplication.societyId);
            obj.put("_MemberReportInput", pdfInput);
            postPdfRequest(obj, "ownerreport");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The endpoint is a constant string, so the MalformedURLException branch only prints a trace.
     * Society id and auth token travel as query parameters.
     */
    protected void loadOwners() {
        String url = "https://portal.example/api/unitowner";
        URL url_obj;
        try {
            url_obj = new URL(url);
            queryParams = new HashMap();
            queryParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            queryParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            OwnersRequestTask ownersRequest = new OwnersRequestTask();
            ownersRequest.url = url_obj;
            ownersRequest.params = queryParams;
            ownersRequest.method = "GET";
            ownersRequest.message = "Getting list of Owners";

            // The task fields must all be set before execute, because onPreExecute and
            // doInBackground read them.
            ownersRequest.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike loadOwners, the auth token is put straight into the URL and the parameter map stays
     * empty. The JSON body carries the report input.
     */
    protected void postPdfRequest(JSONObject obj, String type) {
        String pdfRequest = "https://portal.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;
        URL url_obj2;
        try {
            url_obj2 = new URL(pdfRequest);
            HashMap params2 = new HashMap();
            OwnersRequestTask receiptsRequest = new OwnersRequestTask();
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
     * AsyncTask instances run only once, so every request builds a new task and sets its public
     * fields before execute. The method field picks both the HTTP verb and how onPostExecute
     * treats the reply.
     */
    public class OwnersRequestTask extends AsyncTask<Void, Void, JSONObject> {
        LoadingDialog progressDialog = new LoadingDialog(ReportsOwner.this);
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
            JSONObject jsonMessageObject = apiClient.requestObject(url.toString(), method, params, body, ReportsOwner.this);
            return jsonMessageObject;
        }

        @Override
        protected void onPostExecute(JSONObject responseMessage) {
            // The screen finishes when it stops, so a reply that comes later has no window to show in.
            if (isFinishing()) return;
            // With Status "OK", a GET fills the list and a POST shows StatusMessage. Any other
            // status shows StatusMessage for either method. A reply missing UnitOwners or
            // StatusMessage throws JSONException. The catch still dismisses the dialog, but the
            // list stays unset.
            try {
                String status = responseMessage.getString("Status");
                if (status.equals("OK"))
                {
                    if (method.equals("GET")) {
                        JSONArray unitOwners = responseMessage.getJSONArray("UnitOwners");
                        setupOwnerList(unitOwners);
                    }
                    if (method.equals("POST")) {
                        alertHelper.showMessageDialog(responseMessage.getString("StatusMessage"), ReportsOwner.this, "OK, got it!", null);
                    }
                }
                else
                {
                    alertHelper.showMessageDialog(responseMessage.getString("StatusMessage"), ReportsOwner.this, "OK, got it!", null);
                }

                progressDialog.dismiss();
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
    /**
     * With cached society data the text becomes, for example, "Welcome to " plus SocietyShortName.
     * If _Society or that field is missing, the JSONException is printed and the text keeps its
     * layout value.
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
        // setContentView must come before any findViewById here, in showWelcome or later in
        // setupOwnerList. loadOwners only starts the task, so the welcome text appears before the
        // list does.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_owner);
        new CrashReporter(this);
        appThemeId = 2131361902L;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadOwners();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reports_owner, menu);
        // The PDF icon is tinted white, and the search field's text is found through the platform
        // id looked up with getIdentifier, then coloured white.
        MenuItem actionPdf = menu.findItem(R.id.action_pdf);
        Drawable drawPdf = actionPdf.getIcon();
        drawPdf.setTint(Color.WHITE);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchowner).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        // Typing now calls onQueryTextChange on this activity.
        searchView.setOnQueryTextListener(this);
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(ContextCompat.getColor(this,R.color.colorWhite));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_pdf is handled here. Every item, including the up button, still goes to
        // super, whose result is returned.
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
        // Filters on every keystroke. Before the list has loaded, it just reports the change as
        // handled. filterType is set on each call, right before filtering starts.
        if (ownerAdapter == null) return true;
        ownerAdapter.filterType = "ReportsOwner";
        ownerAdapter.getFilter().filter(query);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected void onStop() {
        // Because finish follows onStop, coming back to this screen runs onCreate again and
        // reloads the list from the server.
        super.onStop();
        finish();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
