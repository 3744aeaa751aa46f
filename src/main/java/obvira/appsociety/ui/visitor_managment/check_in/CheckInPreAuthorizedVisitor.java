/*
 * Lets a user list a day's pre-authorized visitors, optionally for a single unit, then filter them
 * by name, open one, check one in or delete one. onCreate fills the unit picker and today's date
 * and then runs the first query. Every server call goes through VisitorRequestTask, whose public
 * fields are set before execute() and whose action and httpMethod decide what onPostExecute does
 * with the reply. The static visitorAdapter is rebuilt by each list load and shared by the search
 * filter, the context menu and the task's result handling. MyApplication.selectedVisitor carries
 * the chosen visitor from the context menu to the chosen action and to VisitorView.
 */
package obvira.appsociety.ui.visitor_managment.check_in;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.VisitorView;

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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInPreAuthorizedVisitor extends BaseActivity implements SearchView.OnQueryTextListener {
    long selectedViewId = 0;
    /**
     * Filled by loadUnits as a parallel pair with unitIds, so the label at index i belongs to the
     * id at index i; both stay null when no units are found.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;
    /**
     * Null until the first successful list load, and replaced by a new adapter on each later load,
     * so anything holding an older reference sees a stale list.
     */
    public static JsonListAdapter visitorAdapter;
    ListView visitorListView;
    ArrayAdapter unitAdapter;
    /**
     * Shared helper used for the "VT" edit and delete permission checks and for every message
     * dialog.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering is done as the
     * text changes instead.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Typing before the list has loaded is consumed and ignored; otherwise the adapter's filter
     * type is set to "Visitor" and it filters on the new text.
     */
    public boolean onQueryTextChange(String newText) {
        if (visitorAdapter == null) return true;
        visitorAdapter.filterType = "Visitor";
        visitorAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_preauthorized_visitor);
        this.setTitle("Pre-Authorized Visitors");
        CrashReporter myReporter = new CrashReporter(this);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The order matters: loadPreAuthorizedVisitors looks up the typed unit in unitLabels and
        // parses the date text, so loadUnits and setTodayDate must run before the first query.
        loadUnits();
        setTodayDate();
        setupDatePicker();
        showWelcome();

        // The Go image re-runs the query with whatever unit and date are currently shown.
        ImageView btnGo = (ImageView) findViewById(R.id.imgGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadPreAuthorizedVisitors();
            }
        });

        loadPreAuthorizedVisitors();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visitor, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchvisitor).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        // The SearchView's inner text field has no public accessor, so it is found through the
        // framework's resource identifier name so its text can be coloured white.
        TextView searchEditText = (TextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends a DELETE for the visitor's id appended to the path; the task's action stays empty, so
     * a successful reply only closes the loading dialog.
     */
    private void deleteVisitor(Long id) {
        try {
            String URL = "https://api.residentportal.example/api/visitor/" + id;
            URL url_ = new URL(URL);
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));

            CheckInPreAuthorizedVisitor.VisitorRequestTask requestTask = new CheckInPreAuthorizedVisitor.VisitorRequestTask();
            requestTask.url = url_;
            requestTask.params = parameters;
            requestTask.httpMethod = "DELETE";
            requestTask.loadingMessage = "Deleting Visitor...";
            requestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The pressed row's visitor is stored in MyApplication.selectedVisitor because
     * onContextItemSelected reads it from there instead of resolving the position again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuinfo;
            JSONObject visitorData = (JSONObject) visitorAdapter.getItem(info.position);
            MyApplication.selectedVisitor = visitorData;
            menu.setHeaderTitle(visitorData.getString("VisitorName"));
            // Items are added by title only, and onContextItemSelected matches on these exact
            // strings, so changing a title here means changing it there too.
            if (dialogHelper.canEdit("VT")) {
                menu.add("Check-In");
            }
            if (dialogHelper.canDelete("VT")) {
                menu.add("Delete");
            }
            selectedViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is only needed to pass the row position along to checkInVisitor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject visitorData = MyApplication.selectedVisitor;
            if (item.getTitle().equals("Delete")) {
                // VisitorId is read as a string and then parsed, so it is captured as a final Long
                // for use in the button listener below.
                final Long id = Long.parseLong(visitorData.getString("VisitorId"));

                AlertDialog.Builder builder;
                final AlertDialog alertDialog;
                builder = new AlertDialog.Builder(CheckInPreAuthorizedVisitor.this);
                builder.setTitle("Confirm Deletion");
                builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Supplying a positive listener is what gives the dialog an OK button; it does
                // nothing, because the real handler is attached once the button exists.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog = builder.create();

                alertDialog.show();
                // The positive button is overridden after show() so deletion runs through this listener
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed from the adapter straight after the request is
                        // started, without waiting for the server's reply; the dialog then has to
                        // be dismissed by hand since this listener replaced the default one.
                        deleteVisitor(id);
                        visitorAdapter.removeItem(id);
                        alertDialog.dismiss();
                    }
                });
            }

            if (item.getTitle().equals("Check-In")) {
                checkInVisitor(visitorData, info.position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Checks a visitor in through a GET that carries the action "checkin", the acting user's id,
     * blank check-out fields and the current local date and time, formatted as dd/MM/yyyy and
     * HH:mm (for example 9:05 in the evening becomes 21:05).
     */
    protected void checkInVisitor(JSONObject visitorData_, int position) {
        try {
            String URL = "https://api.residentportal.example/api/visitor";
            URL url_ = new URL(URL);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_Id", visitorData_.getString("VisitorId"));
            params.put("_Action", "checkin");
            params.put("_UserId", MyApplication.userData.getString("UserId"));
            params.put("_CheckOutDate", "");
            params.put("_CheckOutTime", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            String currentDate = dateFormat.format(cal.getTime());
            String currentTime = new SimpleDateFormat("HH:mm", Locale.US).format(cal.getTime());
            params.put("_CheckInDate", currentDate);
            params.put("_CheckInTime", currentTime);

            CheckInPreAuthorizedVisitor.VisitorRequestTask requestTask = new CheckInPreAuthorizedVisitor.VisitorRequestTask();
            requestTask.url = url_;
            requestTask.params = params;
            requestTask.visitorJson = visitorData_;
            requestTask.loadingMessage = "Checking-in Visitor...";
            requestTask.position = position;
            requestTask.action = "checkin";
            requestTask.httpMethod = "GET";
            requestTask.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list query: an empty unit field asks for all pre-authorized visitors with id 0,
     * while a typed unit must match a label exactly, or a message is shown and no request is sent.
     */
    protected void loadPreAuthorizedVisitors() {
        try {
            String URL = "https://api.residentportal.example/api/visitor";
            URL url_ = new URL(URL);
            HashMap<String, String> parameters = new HashMap<>();
            String idType = "";
            long currentUnitId = 0;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

            AutoCompleteTextView txtSelectedUnit = (AutoCompleteTextView) findViewById(R.id.spnUnit);
            if (!txtSelectedUnit.getText().toString().equals("")) {
                // indexOf needs an exact label such as "A/101"; partial text or a label typed with
                // different case gives -1.
                int unitIndex = unitLabels == null ? -1 : Arrays.asList(unitLabels).indexOf(txtSelectedUnit.getText().toString());
                if (unitIndex < 0) {
                    dialogHelper.showMessageDialog("Please select a unit from the list.", this, "OK, got it!", null);
                    return;
                }
                // The matched index is valid in unitIds too because both arrays are filled in the
                // same loop.
                currentUnitId = unitIds[unitIndex];
                idType = "UnitIdPreAuthorized";
            } else
                idType = "AllPreAuthorized";

            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            parameters.put("_id", String.valueOf(currentUnitId));
            parameters.put("_idType", idType);
            // The shown date in dd/MM/yyyy is turned into yyyy-MM-dd, e.g. 07/03/YYYY becomes
            // YYYY-03-07, and the same value is sent as both bounds, so the query covers one day.
            parameters.put("_DateFrom", sdf1.format(simpleDateFormat.parse(txtDateTo.getText().toString())));
            parameters.put("_DateTo", sdf1.format(simpleDateFormat.parse(txtDateTo.getText().toString())));
            parameters.put("_AddlId", "0");

            CheckInPreAuthorizedVisitor.VisitorRequestTask requestTask = new CheckInPreAuthorizedVisitor.VisitorRequestTask();
            requestTask.url = url_;
            requestTask.params = parameters;
            requestTask.httpMethod = "GET";
            requestTask.action = "visitors";
            requestTask.loadingMessage = "Getting Pre-Authorized Visitors...";
            requestTask.execute();
        } catch (MalformedURLException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response or a missing or null "Visitors" entry leaves the array empty, so the list is
     * cleared instead of left showing old rows.
     */
    protected void showVisitors(JSONObject visitorsData) {
        visitorListView = (ListView) findViewById(R.id.lvvisitor);
        JSONArray dataArray = new JSONArray();
        try {
            if (visitorsData != null && !visitorsData.isNull("Visitors"))
                dataArray = visitorsData.getJSONArray("Visitors");

            visitorAdapter = new JsonListAdapter(this, dataArray);
            visitorAdapter.layoutName = "activity_visitor_item";
            visitorAdapter.listType = "PreAuthorizedVisitor";
            visitorAdapter.idKey = "VisitorId";
            visitorListView.setAdapter(visitorAdapter);

            visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row stores that visitor globally so VisitorView can read it after
                    // the activity starts.
                    MyApplication.selectedVisitor = (JSONObject) visitorAdapter.getItem(position);
                    Intent i = new Intent(CheckInPreAuthorizedVisitor.this, VisitorView.class);
                    startActivity(i);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sits outside the try so the list still gets long-press menus when reading the response
        // fails.
        registerForContextMenu(visitorListView);
    }

    /**
     * Units come from one of two sources: when the user record has no Units entry, only admins or
     * users of type "3" or "4" get every unit in the society; otherwise the user's own units are
     * used if there is at least one. Each label is WingCode and UnitNo joined by a slash, e.g. "A"
     * and "101" give "A/101".
     */
    protected void loadUnits() {
        try {
            if (MyApplication.userData.isNull("Units")) {
                if (MyApplication.isAdmin || MyApplication.userData.getString("UserTypeId").equals("3") || MyApplication.userData.getString("UserTypeId").equals("4")) {
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
                        JSONObject unitObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
                        unitLabels[i] = unitObject.getString("WingCode") + "/" + unitObject.getString("UnitNo");
                        unitIds[i] = Long.parseLong(unitObject.getString("UnitId"));
                    }
                }
            } else if (MyApplication.userData.getJSONArray("Units").length() > 0) {
                unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
                    JSONObject unitObject = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                    unitLabels[i] = unitObject.getString("WingCode") + "/" + unitObject.getString("UnitNo");
                    unitIds[i] = Long.parseLong(unitObject.getString("UnitId"));
                }
            }
            // Any other case, including a user whose own unit list is empty, leaves the arrays
            // null and shows the no-units message instead of wiring the picker.
            if (unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter<>(this, R.layout.spinner, unitLabels);
                final AutoCompleteTextView spnUnit = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                spnUnit.setAdapter(unitAdapter);
                // Clicking or focusing the field opens the whole list, so a unit can be picked
                // without typing; losing focus closes it.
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
            } else {
                dialogHelper.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker always opens on today's date, not on the date currently shown, and writes its
     * choice back in the same dd/MM/yyyy form the query parser expects.
     */
    protected void setupDatePicker() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog mDatePicker = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Day and month are zero-padded to two digits, and the month is moved up
                        // by one because the picker's months start at zero, e.g. day 5 with month
                        // index 2 gives "05/03/" followed by the year.
                        String selectedDay = String.valueOf(selectedday).length() < 2 ? "0" + String.valueOf(selectedday) : String.valueOf(selectedday);
                        String selectedMonth = String.valueOf(selectedmonth + 1).length() < 2 ? "0" + String.valueOf(selectedmonth + 1) : String.valueOf(selectedmonth + 1);
                        txtDateTo.setText(selectedDay + "/" + selectedMonth + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
    }

    /**
     * Writes today's date in the same padded dd/MM/yyyy form as the picker, because
     * loadPreAuthorizedVisitors parses this text with that pattern.
     */
    protected void setTodayDate() {
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar cal = Calendar.getInstance();

        String selectedDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String selectedMonth = String.valueOf(cal.get(Calendar.MONTH) + 1).length() < 2 ? "0" + String.valueOf(cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1);
        txtDateTo.setText(selectedDay + "/" + selectedMonth + "/" + cal.get(Calendar.YEAR));
    }

    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        // Falls back to a generic greeting when no society data has been loaded.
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

    /**
     * Runs one request per instance: the caller sets the URL, parameters, method, action and
     * message, then calls execute(). onPreExecute shows a non-cancelable loading dialog,
     * doInBackground makes the HTTP call, and onPostExecute acts on the reply according to
     * httpMethod and action.
     */
    public class VisitorRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap<String, String> params;
        HttpRequester apiClient;
        public JSONObject visitorJson;
        public String loadingMessage = "";
        public String httpMethod = "GET";
        public String action = "";
        public int position = 0;
        /**
         * Built with the activity as its context when the task object is created, so it is already
         * in place by the time onPreExecute runs.
         */
        LoadingDialog loadingDialog = new LoadingDialog(CheckInPreAuthorizedVisitor.this);

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // visitorJson is only set for check-in; list and delete requests pass it along as
            // null.
            return apiClient.requestObject(url.toString(), httpMethod, this.params, visitorJson, CheckInPreAuthorizedVisitor.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // On "OK" only GET replies get further work; a DELETE reply just closes the
                // loading dialog.
                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        if (action.equals("checkin")) {
                            // For a check-in, the first entry of the reply's Visitors array
                            // identifies the row to drop from the list.
                            JSONObject visitor = result.getJSONArray("Visitors").getJSONObject(0);
                            visitorAdapter.removeItem(Long.parseLong(visitor.getString("VisitorId")));
                            visitorAdapter.notifyDataSetChanged();
                        }

                        if (action.equals("visitors")) {
                            // The latest list reply is kept in MyApplication as well as being
                            // shown.
                            MyApplication.visitorsResponse = result;
                            showVisitors(result);
                        }
                    }

                    loadingDialog.dismiss();
                } else {
                    // An authentication failure closes this screen after a toast; any other
                    // failure shows the server's StatusMessage and keeps the screen open.
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                        loadingDialog.dismiss();
                        Toast.makeText(CheckInPreAuthorizedVisitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        dialogHelper.showMessageDialog(result.getString("StatusMessage"), CheckInPreAuthorizedVisitor.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                // The loading dialog is closed here too, so a reply that is missing expected keys
                // does not leave it on screen.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
