/*
 * Lets the user look up today's visitors by a 10-digit mobile number and pick one to view or check
 * in again. Tapping Go checks the number, then fetchReturningVisitors fills a parameter map and
 * starts VisitorFetchTask. That task shows a blocking dialog, calls the API off the UI thread,
 * reads the returned Status, and passes the visitors to showVisitors, which builds the list
 * adapter. State is shared through static fields: MyApplication.selectedVisitor, visitorsResult
 * and formMode, and the static visitorAdapter, which is also used by search filtering and by the
 * long-press menu.
 */
package obvira.appsociety.ui.visitor_managment.check_in;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.VisitorDetails;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.VisitorView;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInReturningVisitor extends BaseActivity implements SearchView.OnQueryTextListener {
    ListView visitorList;
    /**
     * Set to the id of the view whose context menu was last opened.
     */
    long contextViewId = 0;
    /**
     * Static, so every instance of this screen shares it. It supplies the message dialogs and the
     * canEdit permission check.
     */
    static SocietyActivity alertHelper = new SocietyActivity();
    String[] visitorNames = null;
    Long[] visitorIds = null;
    /**
     * Null until the first successful search. Each call to showVisitors replaces it.
     * onQueryTextChange and onCreateContextMenu read it.
     */
    public static JsonListAdapter visitorAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_returning_visitor);
        setTitle("Returning Visitors");
        @SuppressWarnings("unused")
        CrashReporter exceptionHandler = new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is routed to back navigation by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcomeMessage();
        ImageView imgGo = (ImageView) findViewById(R.id.imgGo);
        imgGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                TextInputEditText mobileNo = (TextInputEditText) findViewById(R.id.txtMobileNo);
                // Clears any earlier selection before a new search, so stale visitor data is not
                // carried forward.
                MyApplication.selectedVisitor = null;
                // Search only runs for a 10 digit mobile number
                if(mobileNo.getText().toString().equals("") || mobileNo.getText().toString().length() != 10)
                {
                    // An empty entry also fails the length test, so it gets this dialog and no
                    // request is sent.
                    alertHelper.showMessageDialog("Enter 10 digit mobile no to search",CheckInReturningVisitor.this,
                            "OK, got it!",null);
                }
                else
                {
                    fetchReturningVisitors();
                }
            }
        });
    }
    /**
     * Both date bounds come from the same Calendar instant, so the search covers only the current
     * day.
     */
    protected void fetchReturningVisitors()
    {
        try
        {
            URL getVisitorsUrl = new URL("https://api.residents.example/api/visitor");
            // A raw map of String values, handed to HttpRequester as the request parameters.
            HashMap visitorParams = new HashMap();
            // Locale.US keeps the formatted digits ASCII whatever the device locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextInputEditText mobileNo = (TextInputEditText) findViewById(R.id.txtMobileNo);

            visitorParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            visitorParams.put("_AuthToken",String.valueOf(MyApplication.authToken));

            // _id carries the typed number, and _idType tells the server which kind of id it is.
            visitorParams.put("_id", mobileNo.getText().toString());
            visitorParams.put("_idType", "MobileNo");

            Calendar c = Calendar.getInstance();
            visitorParams.put("_DateFrom", dateFormat.format(c.getTime()));
            visitorParams.put("_DateTo", dateFormat.format(c.getTime()));

            visitorParams.put("_AddlId", "0");

            // Every field must be set before execute(). onPreExecute reads loadingMessage, and
            // doInBackground reads url, httpMethod and requestParams. A requestKind of "visitors"
            // selects the list branch in onPostExecute.
            VisitorFetchTask visitorFetchTask = new VisitorFetchTask();
            visitorFetchTask.url = getVisitorsUrl;
            visitorFetchTask.requestParams = visitorParams;
            visitorFetchTask.httpMethod = "GET";
            visitorFetchTask.requestKind = "visitors";
            visitorFetchTask.loadingMessage = "Getting Returning Visitors...";
            visitorFetchTask.execute();
        }
        catch (MalformedURLException e)
        {
            // A bad URL is only logged. No task starts and no dialog appears.
            e.printStackTrace();
        }
    }
    /**
     * An inner, non-static class, so its callbacks can reach this activity's views and methods.
     * requestBody stays null for the GET built above.
     */
    public class VisitorFetchTask extends AsyncTask<Void, Void, JSONObject>
    {
        public URL url;
        HttpRequester apiClient;
        public HashMap requestParams;
        public JSONObject requestBody;
        public String loadingMessage = "";
        public String httpMethod = "GET";
        public String requestKind = "";
        public int mode = 0;
        /**
         * Each task owns one dialog, shown in onPreExecute and dismissed in onPostExecute.
         */
        LoadingDialog loadingDialog = new LoadingDialog(CheckInReturningVisitor.this);
        @Override
        protected JSONObject doInBackground(Void... voids)
        {
            // Runs on a worker thread. apiClient is already set because onPreExecute runs first,
            // on the UI thread.
            return apiClient.requestObject(url.toString(),httpMethod,requestParams,requestBody, CheckInReturningVisitor.this);
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            try
            {
                if(jsonObject.getString("Status").equals("OK"))
                {
                    if(httpMethod.equals("GET"))
                    {
                        // Handles a check-in response by removing the first returned visitor from
                        // the shared adapter, matched on its VisitorId.
                        if(requestKind.equals("checkin"))
                        {
                            JSONArray visitors = jsonObject.getJSONArray("Visitors");
                            JSONObject visitorObj = visitors.getJSONObject(0);
                            visitorAdapter.removeItem(Long.parseLong(visitorObj.getString("VisitorId")));
                            visitorAdapter.notifyDataSetChanged();
                        }
                        if(requestKind.equals("visitors"))
                        {
                            // Keeps the raw response in a shared static field before rendering it.
                            MyApplication.visitorsResult = jsonObject;
                            showVisitors(jsonObject);
                        }
                        // The dialog is dismissed here only inside the GET branch.
                        loadingDialog.dismiss();
                    }
                }
                else if(jsonObject.getString("Status").equals("NOT OK")
                        && jsonObject.getString("StatusMessage").equals("Authentication Failed"))
                {
                    loadingDialog.dismiss();
                    Toast.makeText(CheckInReturningVisitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    // Any other status shows the server's StatusMessage. If that key is missing,
                    // getString throws and the catch below still dismisses the dialog.
                    loadingDialog.dismiss();
                    alertHelper.showMessageDialog(jsonObject.getString("StatusMessage"),CheckInReturningVisitor.this,
                            "OK, got it!",null);
                }
            }
            catch (JSONException e)
            {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }
    /**
     * A null response, or a missing or null Visitors key, leaves an empty array. The list is then
     * cleared instead of keeping old rows.
     */
    protected void showVisitors(JSONObject jVisitorObj)
    {
        visitorList = (ListView) findViewById(R.id.lvvisitor);

        JSONArray visitorsJsonArray = new JSONArray();
        try
        {
            if(jVisitorObj != null && !jVisitorObj.isNull("Visitors"))
            {
                visitorsJsonArray = jVisitorObj.getJSONArray("Visitors");
            }
            visitorAdapter = new JsonListAdapter(this, visitorsJsonArray);
            visitorAdapter.layoutName = "activity_visitor_item";
            visitorAdapter.listType = "ReturningVisitor";
            // VisitorId is the key the adapter matches on, the same one the check-in branch parses
            // into a long for removeItem.
            visitorAdapter.idKey = "VisitorId";
            visitorList.setAdapter(visitorAdapter);
            visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the tapped row's JSON so VisitorView can read it once started.
                    MyApplication.selectedVisitor = (JSONObject) visitorAdapter.getItem(position);
                    Intent visitor = new Intent(CheckInReturningVisitor.this, VisitorView.class);
                    startActivity(visitor);
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Sits outside the try, so the context menu is registered even if reading Visitors throws.
        registerForContextMenu(visitorList);
    }
    /**
     * Falls back to a generic greeting when no society data is loaded. If _Society or
     * SocietyShortName is missing, the exception is logged and the text stays as it was.
     */
    protected void showWelcomeMessage()
    {
        TextView welcomeMessage = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null)
        {
            welcomeMessage.setText("Welcome to Residence Desk");
        }
        else
        {
            try
            {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                welcomeMessage.setText("Welcome to " + society.getString("SocietyShortName"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;
            // The long-pressed row becomes the selected visitor here, and onContextItemSelected
            // relies on that.
            MyApplication.selectedVisitor = (JSONObject) visitorAdapter.getItem(position);
            menu.setHeaderTitle(MyApplication.selectedVisitor.getString("VisitorName"));
            // Re Check-In is added only when canEdit("VT") returns true. Otherwise the menu shows
            // just the visitor's name as its header.
            boolean CanEdit = alertHelper.canEdit("VT");
            if(CanEdit)
            {
                menu.add("Re Check-In");
            }
            contextViewId = v.getId();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Re Check-In is the only item ever added, so any selection opens VisitorDetails with
        // formMode 1 and closes this screen. The selection from onCreateContextMenu goes with it.
        MyApplication.formMode = 1;
        Intent visitorDetails = new Intent(this, VisitorDetails.class);
        startActivity(visitorDetails);
        finish();
        return super.onContextItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_visitor, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchvisitor).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        // Finds the framework's search text field by resource name so its typed text can be
        // coloured white.
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEditText = (TextView) searchView.findViewById(searchSrcTextId);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        return true;
    }
    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Filtering is skipped until a search has filled the adapter. Returning false leaves the
        // event to the SearchView.
        if (visitorAdapter == null || visitorAdapter.isEmpty())
        {
            return false;
        }
        else
        {
            // Sets the adapter's filter mode before each filter pass.
            visitorAdapter.filterType = "Visitor";
            visitorAdapter.getFilter().filter(newText);
        }
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Submit does nothing extra, because the list already filters as the text changes.
        return false;
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
}
