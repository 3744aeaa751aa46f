/*
 * Shows a member's visitors for a chosen unit, visitor category and date range, fetched over HTTP.
 * onCreate fills the unit and category fields from MyApplication.userData and societyData and sets
 * a default 60-day window. It then calls fetchVisitors, which builds query parameters and runs a
 * RequestTask; that task's handleObject stores the reply in MyApplication.visitorsResponse, and
 * showVisitors binds it to a JsonListAdapter. The adapter is a static field, and the chosen row
 * travels through MyApplication.selectedVisitor: row taps set it, and onCreateContextMenu sets it
 * before onContextItemSelected reads it. The toolbar search box filters that same adapter.
 */
package obvira.appsociety.ui.visitor_managment;

import obvira.appsociety.MyApplication;
import obvira.appsociety.MyVisitorView;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.visitor_details.MyVisitorDetails;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SearchView.OnQueryTextListener so that onCreateOptionsMenu can register the activity
 * itself as the search box listener.
 */
public class MyVisitor extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Shared static helper used for the "MYVT" permission checks (canView, canEdit, canDelete) and
     * for message dialogs.
     */
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Replaced on every showVisitors call and null until the first successful "visitors" reply,
     * which is why onQueryTextChange checks it before filtering.
     */
    public static JsonListAdapter visitorAdapter;
    /**
     * Looked up again in showVisitors each time the list is rebuilt.
     */
    ListView visitorList;
    ArrayAdapter unitAdapter,categoryAdapter;
    /**
     * Set to the id of the view whose context menu was last opened.
     */
    long contextViewId = 0;
    /**
     * Parallel arrays: unitLabels[i] and unitIds[i] describe the same unit. Both stay null when no
     * unit source applies, and fetchVisitors then returns without a request.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * Same pairing for categories: categoryLabels[i] is the description of the id in
     * categoryIds[i].
     */
    String[] categoryLabels = null;
    Integer[] categoryIds = null;
    /**
     * One-shot request. The caller sets url, params, method, resource and loadingMessage, then
     * calls execute(). onPreExecute shows a blocking dialog, doInBackground calls
     * HttpRequester.requestObject, and onPostExecute passes the reply to handleObject. As an inner
     * class it reaches the activity's methods and its static adapter.
     */
    public class RequestTask extends AsyncTask<Void,Void,JSONObject> {
        /**
         * Text shown in the progress dialog while the request runs; the default is empty.
         */
        public String loadingMessage="";
        /**
         * Created together with the task, so each request owns its own dialog, and handleObject
         * dismisses that dialog on every path.
         */
        LoadingDialog progressDialog = new LoadingDialog(MyVisitor.this);
        HttpRequester apiClient;
        public URL url;
        /**
         * Sent as the params argument of requestObject. Both callers put _SocietyId and _AuthToken
         * here; fetchVisitors also adds the filter values.
         */
        public HashMap params;
        /**
         * Passed through as the request body; both callers in this class leave it null.
         */
        public JSONObject body;
        /**
         * Defaults to GET. handleObject updates data only for GET replies, so a DELETE reply only
         * dismisses the dialog or reports an error.
         */
        public String method="GET";
        /**
         * Selects the branch in handleObject: "visitors" rebuilds the list and "checkout" updates
         * one row. The default empty string matches neither branch.
         */
        public String resource="";
        /**
         * Row index that the "checkout" branch overwrites; it defaults to row 0.
         */
        public int position = 0;

        /**
         * Only GET replies change data. "checkout" replaces the row at position with the first
         * returned visitor. "visitors" caches the whole reply and rebuilds the list. Every branch,
         * including a JSON error, ends with progressDialog.dismiss().
         */
        protected void handleObject(JSONObject jObj) {
            try {
                // getString throws JSONException when "Status" is missing; the catch below still
                // dismisses the dialog.
                if (jObj.getString("Status").equals("OK")) {
                    if(method.equals("GET")){
                        if(resource.equals("checkout")){
                            // Only the first visitor in the reply is used. An empty array throws
                            // JSONException, so the row stays unchanged.
                            JSONObject jVisitor = jObj.getJSONArray("Visitors").getJSONObject(0);
                            visitorAdapter.updateItem(position,jVisitor);
                            visitorAdapter.notifyDataSetChanged();
                        }
                        if(resource.equals("visitors")){
                            // Cached on MyApplication so the last reply outlives this task, then
                            // rendered from that cached object.
                            MyApplication.visitorsResponse = jObj;
                            showVisitors(MyApplication.visitorsResponse);
                        }
                    }
                    progressDialog.dismiss();
                } else if (jObj.getString("Status").equals("NOT OK") && jObj.getString("StatusMessage").equals("Authentication Failed")) {
                    progressDialog.dismiss();
                    Toast.makeText(MyVisitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    progressDialog.dismiss();
                    helper.showMessageDialog(jObj.getString("StatusMessage"), MyVisitor.this, "OK, got it!",null);
                }
            } catch (JSONException pe) {
                progressDialog.dismiss();
                pe.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs off the UI thread. It converts the URL to a string and passes the activity as
            // the context.
            return apiClient.requestObject(url.toString(),method, this.params, body, MyVisitor.this);
        }

        @Override
        protected void onPostExecute(JSONObject jSONObject) {
            // Runs back on the UI thread, so handleObject may touch views and the adapter
            // directly.
            handleObject(jSONObject);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown before the background work starts. Because it cannot be
            // cancelled, the user cannot act on the screen until handleObject dismisses it.
            progressDialog.setMessage(loadingMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // A fresh HttpRequester is created here, before doInBackground reads apiClient, so a
            // task never shares a client.
            apiClient = new HttpRequester();
        }

    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. loadUnits and loadVisitorCategories must fill the arrays and field
        // texts, and setDefaultDates must fill both dates, before fetchVisitors reads them.
        // Otherwise the fetch returns early or date parsing fails.
        super.onCreate(savedInstanceState);

        // view components
        setContentView(R.layout.activity_myvisitor);
        setTitle("My Visitors");
        // Instantiate CrashReporter and attach to current context
        new CrashReporter(MyVisitor.this);

        // cast action bar as Toolbar and set
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadUnits();
        loadVisitorCategories();
        setDefaultDates();
        setupDatePickers();
        showWelcome();
        // set on click listener for buttons
        Button btnShow = (Button) findViewById(R.id.btnShow);
        // Runs the fetch again with whatever the four filter fields hold at the moment of the
        // click.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchVisitors();
            }
        });
        // The first fetch uses the preselected unit, the preselected category and the default
        // 60-day range.
        fetchVisitors();
    }
    /**
     * Sends DELETE to the visitor id appended to the path, with society id and auth token as
     * params. resource stays empty, so the reply changes no data; the caller removes the row
     * itself.
     */
    private void deleteVisitor(Long idVisitor){
        try {
            String apiUrl = "https://api.residents.example/api/visitor/" + idVisitor;
            URL url = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            RequestTask rTask = new RequestTask();
            rTask.url = url; rTask.params = headers; rTask.method = "DELETE";
            rTask.loadingMessage = "Deleting Visitor...";
            rTask.execute();
        } catch (MalformedURLException MuE) {
            // A malformed URL is only logged, and no request is sent.
            MuE.printStackTrace();
        }
    }
    /**
     * Builds the GET filter from the four fields. Dates typed as day/month/year are sent as
     * year-month-day with the same zero-padded parts, for example 09/11 of a year becomes that
     * year followed by -11-09.
     */
    protected void fetchVisitors(){
        try {
            String apiUrl = "https://api.residents.example/api/visitor";
            URL url = new URL(apiUrl);
            HashMap<String, String> params = new HashMap<>();
            // Locale.US fixes how digits are parsed and printed, whatever the device language.
            DateFormat fromUser = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
            AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
            AutoCompleteTextView spnVisitorCategory = findViewById(R.id.spnVisitorCategory);

            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // The unit field's text must exactly match one of unitLabels, else nothing is fetched.
            // The matching index selects the id from unitIds, because both arrays share positions.
            int uInt = unitLabels == null ? -1 : Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString());
            // A unit text that matches no label sends nothing and shows no message.
            if (uInt < 0) return;
            // Example: with labels {"A/101", "B/202"} and field text "B/202", indexOf gives 1, so
            // unitIds[1] is sent as _id.
            params.put("_id", String.valueOf(unitIds[uInt]));
            // A constant marker sent with every fetch next to _id.
            params.put("_idType","UnitIdCategoryId");
            // A date text that does not fit dd/MM/yyyy throws ParseException. It is caught below,
            // and no request goes out.
            params.put("_DateFrom", myFormat.format(fromUser.parse(txtDateFrom.getText().toString())));
            params.put("_DateTo", myFormat.format(fromUser.parse(txtDateTo.getText().toString())));
            // The category uses the same exact-match rule. Because this check comes after the
            // dates, an unmatched category also aborts the fetch silently.
            int vInt = categoryLabels == null ? -1 : Arrays.asList(categoryLabels).indexOf(spnVisitorCategory.getText().toString());
            if (vInt < 0) return;
            params.put("_AddlId",String.valueOf(categoryIds[vInt]));
            RequestTask rTask = new RequestTask();
            rTask.url = url; rTask.params = params; rTask.method = "GET";
            // "visitors" sends the reply to showVisitors through handleObject.
            rTask.resource = "visitors";
            rTask.loadingMessage = "Getting Visitors...";
            rTask.execute();
        } catch (MalformedURLException | ParseException MuE) {
            MuE.printStackTrace();
        }
    }
    /**
     * Builds a new adapter for every reply. A null object, or a missing or null "Visitors" field,
     * gives an empty list instead of an error.
     */
    protected void showVisitors(JSONObject j) {
        visitorList = (ListView) findViewById(R.id.lvvisitor);
        JSONArray jArray = new JSONArray();
        try {
            if(j!=null && !j.isNull("Visitors"))
                jArray = j.getJSONArray("Visitors");
            // The new adapter replaces the static field, so any filter applied to the previous
            // adapter no longer applies.
            visitorAdapter = new JsonListAdapter(MyVisitor.this, jArray);
            // These settings tell JsonListAdapter which row layout and list type to use. idKey
            // names the JSON field that holds each row's id.
            visitorAdapter.layoutName = "activity_myvisitor_item";
            visitorAdapter.listType = "MyVisitor";
            visitorAdapter.idKey = "VisitorId";
            visitorList.setAdapter(visitorAdapter);
            visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opening a visitor requires both view and edit rights on "MYVT". The record
                    // is handed over through MyApplication.selectedVisitor and its row index as an
                    // extra.
                    if((helper.canView("MYVT")) && (helper.canEdit("MYVT"))) {
                        MyApplication.selectedVisitor = (JSONObject) visitorAdapter.getItem(position);
                        Intent intent = new Intent(MyVisitor.this, MyVisitorView.class);
                        // The row index is passed as the "position" extra, in lowercase. The Edit
                        // path in onContextItemSelected uses "Position" instead.
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                    else{
                        Toast.makeText(MyVisitor.this, "You are not authorized to view visitor from Member View", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Registered on each rebuild, so long-pressing a row calls onCreateContextMenu.
        registerForContextMenu(visitorList);

    }
    /**
     * Chooses one unit source. If the user's own "Units" field is present, it is used; when that
     * array is empty, the arrays stay null and the society-wide branch is not tried. When the
     * field is absent or null, admins and UserTypeId "3" or "4" get every society unit. Each label
     * is WingCode/UnitNo, for example "A" and "101" give "A/101".
     */
    protected void loadUnits(){
        try {
            if (!MyApplication.userData.isNull("Units")) {
                if(MyApplication.userData.getJSONArray("Units").length() > 0) {
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int c = 0; c < MyApplication.userData.getJSONArray("Units").length(); c++) {
                        JSONObject j = MyApplication.userData.getJSONArray("Units").getJSONObject(c);
                        unitLabels[c] = j.getString("WingCode") + "/" + j.getString("UnitNo");
                        // UnitId arrives as text and is parsed as a long. A non-numeric value
                        // throws NumberFormatException, which the JSONException handler below does
                        // not catch.
                        unitIds[c] = Long.parseLong(j.getString("UnitId"));
                    }
                }
            } else if (MyApplication.isAdmin || MyApplication.userData.getString("UserTypeId").equals("3") || MyApplication.userData.getString("UserTypeId").equals("4") ) {
                unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                for (int c = 0; c < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); c++) {
                    JSONObject j = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(c);
                    unitLabels[c] = j.getString("WingCode") + "/" + j.getString("UnitNo");
                    unitIds[c] = Long.parseLong(j.getString("UnitId"));
                }
            }
            // With no units, the field stays empty, so every later fetchVisitors call returns
            // early.
            if(unitLabels != null && unitLabels.length>0) {
                unitAdapter = new ArrayAdapter(MyVisitor.this, R.layout.spinner, unitLabels);
                AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
                spnUnit.setAdapter(unitAdapter);
                spnUnit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spnUnit.showDropDown();
                    }
                });
                // Passing false sets the text without filtering, so the dropdown does not open
                // while the default first unit is placed.
                spnUnit.setText(unitLabels[0], false);
                // Focus opens the dropdown and losing focus closes it. The click listener above
                // covers taps while the field already has focus.
                spnUnit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            spnUnit.showDropDown();
                        }
                        else{
                            spnUnit.dismissDropDown();
                        }
                    }
                });
            }
            else{
                helper.showMessageDialog("No Units mapped to this user could be found.",MyVisitor.this,"OK, got it!",null);
            }
        }
        catch (JSONException je){
            je.printStackTrace();
        }
    }
    /**
     * Reads the categories from societyData's "_Society" object into the parallel category arrays.
     * A missing "_Society" object throws JSONException, which is only logged, and the arrays stay
     * null.
     */
    protected void loadVisitorCategories(){
        try {
            if (!MyApplication.societyData.getJSONObject("_Society").isNull("VisitorCategories")) {
                if(MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorCategories").length() > 0) {
                    categoryLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorCategories").length()];
                    categoryIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorCategories").length()];
                    for (int c = 0; c < MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorCategories").length(); c++) {
                        JSONObject j = MyApplication.societyData.getJSONObject("_Society").getJSONArray("VisitorCategories").getJSONObject(c);
                        categoryLabels[c] = j.getString("VisitorCategoryDesc");
                        // VisitorCategoryId arrives as text and is parsed as an int, so
                        // categoryIds[c] pairs with categoryLabels[c].
                        categoryIds[c] = Integer.parseInt(j.getString("VisitorCategoryId"));
                    }
                }
            }
            if(categoryLabels != null && categoryLabels.length>0) {
                categoryAdapter = new ArrayAdapter(MyVisitor.this, R.layout.spinner, categoryLabels);
                AutoCompleteTextView spnVisitorCategory = findViewById(R.id.spnVisitorCategory);
                spnVisitorCategory.setAdapter(categoryAdapter);
                spnVisitorCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spnVisitorCategory.showDropDown();
                    }
                });
                spnVisitorCategory.setText(categoryLabels[0], false);
                // When the screen was started with the "source" extra set to "invite", the second
                // category is preselected instead of the first. The length check keeps index 1 in
                // range.
                String src = getIntent().getStringExtra("source");
                if( src!=null && src.equals("invite") && categoryLabels.length > 1)
                    spnVisitorCategory.setText(categoryLabels[1],false);
                spnVisitorCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            spnVisitorCategory.showDropDown();
                        }
                        else{
                            spnVisitorCategory.dismissDropDown();
                        }
                    }
                });
            }
            else{
                helper.showMessageDialog("No Visitor Categories could be found.",MyVisitor.this,"OK, got it!",null);
            }
        }
        catch (JSONException je){
            je.printStackTrace();
        }
    }
    /**
     * Each date field opens a picker that starts at today, not at the date already in the field.
     * The chosen date is written back as dd/MM/yyyy, the format fetchVisitors parses.
     */
    protected void setupDatePickers(){
        //date pickers
        final TextView txtDateTo = (TextView)findViewById(R.id.txtDateTo);
        final TextView txtDateFrom = (TextView)findViewById(R.id.txtDateFrom);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day = String.valueOf(dayOfMonth);
                        // Pads single-digit days, so day 7 becomes "07".
                        if(day.length()< 2){day = "0" + dayOfMonth; }
                        // monthOfYear is zero-based, so 0 becomes "01" and 11 becomes "12".
                        String month = String.valueOf(monthOfYear + 1);
                        if(month.length()< 2){month = "0" + (monthOfYear+1); }
                        txtDateTo.setText(day+"/"+month+"/"+year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Same picker for the start field; only the target TextView differs.
                DatePickerDialog dialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String day = String.valueOf(dayOfMonth);
                        if(day.length()< 2){day = "0" + dayOfMonth; }
                        String month = String.valueOf(monthOfYear + 1);
                        if(month.length()< 2){month = "0" + (monthOfYear+1); }
                        txtDateFrom.setText(day+"/"+month+"/"+year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }
    /**
     * minDate holds today and fills the To field, and maxDate holds the day 60 days earlier and
     * fills the From field. Calendar.add carries the change into earlier months and, across
     * January, into the previous year.
     */
    protected void setDefaultDates(){
        // default range: the last 60 days up to today
        final TextView txtDateFrom = (TextView)findViewById(R.id.txtDateFrom);
        final TextView txtDateTo = (TextView)findViewById(R.id.txtDateTo);
        Calendar minDate = Calendar.getInstance();
        String minDay = String.valueOf(minDate.get(Calendar.DAY_OF_MONTH));
        if(minDay.length()< 2){minDay = "0" + minDate.get(Calendar.DAY_OF_MONTH); }
        String minMonth = String.valueOf(minDate.get(Calendar.MONTH)+1);
        if(minMonth.length()< 2){minMonth = "0" + (minDate.get(Calendar.MONTH)+1); }
        txtDateTo.setText(minDay+"/"+minMonth+"/"+minDate.get(Calendar.YEAR));
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DAY_OF_MONTH,-60);
        String maxDay = String.valueOf(maxDate.get(Calendar.DAY_OF_MONTH));
        if(maxDay.length()< 2){maxDay = "0" + maxDate.get(Calendar.DAY_OF_MONTH); }
        String maxMonth = String.valueOf(maxDate.get(Calendar.MONTH)+1);
        if(maxMonth.length()< 2){maxMonth = "0" + (maxDate.get(Calendar.MONTH)+1); }
        txtDateFrom.setText(maxDay+"/"+maxMonth+"/"+maxDate.get(Calendar.YEAR));
    }
    protected void showWelcome(){
        TextView welcome = (TextView)findViewById(R.id.txtWelcome);
        // Generic greeting when no society data is loaded. If the short name cannot be read, the
        // text stays as it was.
        if(MyApplication.societyData==null)
            welcome.setText("Welcome to App Society");
        else {
            try {
                welcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
    /**
     * Inflates the visitor menu and wires its search view to this activity. It then looks up the
     * platform's inner search text view by the identifier "android:id/search_src_text" to color
     * its text white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_visitor, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchvisitor).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The search view starts collapsed to its icon until tapped.
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(MyVisitor.this);
        final SearchView sView = searchView;
        final int searchSrcTextId = sView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        final TextView searchEditText = (TextView) sView.findViewById(searchSrcTextId);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            final JSONObject record = MyApplication.selectedVisitor;
            if (item.getTitle().equals("Delete")) {
                // VisitorId arrives as text. It is parsed before the dialog opens, so a bad id
                // fails before any confirmation is shown.
                final long visitorId= Long.parseLong(record.getString("VisitorId"));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm Deletion");
                builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // A listener is registered so the dialog creates the positive button, which
                // getButton returns after show().
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // the positive button's real handler is attached after show()
                final Button btnOK = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Replacing the button's View listener overrides the dialog's automatic close, so
                // the dialog closes only through the dismiss call below.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The DELETE request runs in the background, and the row is removed from
                        // the adapter by its id at once, before the server answers.
                        deleteVisitor(visitorId);
                        visitorAdapter.removeItem(visitorId);
                        alertDialog.dismiss();
                    }
                });
            }
            if (item.getTitle().equals("Edit")) {
                // Sets MyApplication.formMode to 2 for MyVisitorDetails to read, and passes the
                // long-pressed row index as the "Position" extra.
                MyApplication.formMode = 2;
                Intent intent = new Intent(this, MyVisitorDetails.class);
                intent.putExtra("Position", info.position);
                startActivity(intent);
            }
        }
        catch(JSONException je){
            je.printStackTrace();
        }
        // Returns the superclass result whichever item was handled.
        return super.onContextItemSelected(item);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final JSONObject allData = (JSONObject) visitorAdapter.getItem(info.position);
            MyApplication.selectedVisitor = allData;
            menu.setHeaderTitle(MyApplication.selectedVisitor.getString("VisitorName"));
            if(helper.canEdit("MYVT")) {
                if(MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("RejectedBy").equals("0")) {
                    if (MyApplication.selectedVisitor.getString("VisitorCategoryId").equals("2"))
                        menu.add("Edit");
                }
                else if(!MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("CheckInDate").equals("null")) {
                    if (MyApplication.selectedVisitor.getString("VisitorCategoryId").equals("2"))
                        menu.add("Edit");
                }
            }
            if(helper.canDelete("MYVT")) {
                if(MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("RejectedBy").equals("0")) {
                    if (MyApplication.selectedVisitor.getString("VisitorCategoryId").equals("2"))
                        menu.add("Delete");
                }
                else if(!MyApplication.selectedVisitor.getString("AuthorisedBy").equals("0") && MyApplication.selectedVisitor.getString("CheckInDate").equals("null")) {
                    if (MyApplication.selectedVisitor.getString("VisitorCategoryId").equals("2"))
                        menu.add("Delete");
                }
            }
            // Records which view's menu was opened.
            contextViewId = v.getId();
        }
        catch(JSONException je){
            je.printStackTrace();
        }
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        if (visitorAdapter == null) return true;
        visitorAdapter.filterType = "Visitor";
        visitorAdapter.getFilter().filter(newText);
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
