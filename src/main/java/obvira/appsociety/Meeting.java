/*
 * Lists a society's meetings for a chosen date range and opens one meeting in detail. Two date
 * fields hold dd/MM/yyyy text. loadMeetings and loadMeeting convert that text to yyyy-MM-dd and
 * run a MeetingRequest. Its onPostExecute either fills the list through showMeetings or stores the
 * first returned meeting in MyApplication.selectedItem and starts MeetingView. The list adapter is
 * kept in a static field so the toolbar search view can filter it. onCreate must set the default
 * dates before the first load, because each load parses those fields.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Filter;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own query listener, so typing in the toolbar search view filters whatever list is
 * currently shown.
 */
public class Meeting extends BaseActivity implements SearchView.OnQueryTextListener{
    /**
     * Null until showMeetings first runs, which is why onQueryTextChange checks it. A new adapter
     * replaces it on every list load.
     */
    public static JsonListAdapter adapter;
    ListView listView;
    String[] items = null;
    /**
     * Shared helper used only to show the server's status message in a dialog when a reply is
     * neither OK nor an authentication failure.
     */
    static SocietyActivity dialogs = new SocietyActivity();

    /**
     * Requests the meetings of MyApplication.societyId in the range shown by the two date fields,
     * and the reply goes to showMeetings. If either field does not parse as dd/MM/yyyy, the
     * ParseException is caught before execute runs, so no request is sent and the list keeps its
     * old contents.
     */
    protected void loadMeetings() {
        try {
            String urlString = "https://api.meetings.example/api/meeting/" + MyApplication.societyId;
            URL url = new URL(urlString);
            HashMap paramList = new HashMap<String, String>();
            DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateFrom = findViewById(R.id.txtDateFrom);
            TextView txtDateTo = findViewById(R.id.txtDateTo);

            paramList.put("_SocietyId", String.valueOf(MyApplication.societyId));
            paramList.put("_AuthToken", String.valueOf(MyApplication.authToken));
            paramList.put("_IdType", "SocietyId");
            // Each field goes from display form to request form: parse uses the dd/MM/yyyy pattern
            // and format uses yyyy-MM-dd, so text 07/03/Y becomes Y-03-07 for a year Y.
            paramList.put("_DateFrom", newFormat.format(oldFormat.parse(txtDateFrom.getText().toString())));
            paramList.put("_DateTo", newFormat.format(oldFormat.parse(txtDateTo.getText().toString())));

            MeetingRequest meetingRequest = new MeetingRequest();
            meetingRequest.url = url;
            meetingRequest.params = paramList;
            meetingRequest.method = "GET";
            // The endpoint tag is not part of the URL. onPostExecute reads it to decide whether
            // the reply refreshes the list or opens the detail screen.
            meetingRequest.endpoint = "meeting";
            meetingRequest.message = "Getting Meetings...";
            meetingRequest.execute();
        } catch (MalformedURLException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one meeting by id. It uses the same parameters as loadMeetings, except that _IdType
     * is MeetingId because the number in the URL is a meeting id here. Its reply opens MeetingView
     * instead of refreshing the list, and the date fields must still parse, or no request is made.
     */
    protected void loadMeeting(long id) {
        try {
            String urlString = "https://api.meetings.example/api/meeting/" + id;
            URL url = new URL(urlString);
            HashMap paramList = new HashMap<String, String>();
            DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            TextView txtDateFrom = findViewById(R.id.txtDateFrom);
            TextView txtDateTo = findViewById(R.id.txtDateTo);

            paramList.put("_SocietyId", String.valueOf(MyApplication.societyId));
            paramList.put("_AuthToken", String.valueOf(MyApplication.authToken));
            paramList.put("_IdType", "MeetingId");
            paramList.put("_DateFrom", newFormat.format(oldFormat.parse(txtDateFrom.getText().toString())));
            paramList.put("_DateTo", newFormat.format(oldFormat.parse(txtDateTo.getText().toString())));

            MeetingRequest meetingRequest = new MeetingRequest();
            meetingRequest.url = url;
            meetingRequest.params = paramList;
            meetingRequest.method = "GET";
            meetingRequest.endpoint = "meetingview";
            meetingRequest.message = "Getting Meeting...";
            meetingRequest.execute();
        } catch (MalformedURLException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one HTTP call off the UI thread. The caller sets url, params, method, endpoint and
     * message before execute, since onPreExecute and doInBackground read them. An AsyncTask
     * instance can run only once, so each load builds a new task.
     */
    public class MeetingRequest extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public JSONObject body;
        HttpRequester client;
        public String message = "";
        public String method = "GET";
        public String endpoint = "";
        public int retryCount = 0;

        /**
         * Built when the task is constructed, tied to the enclosing Meeting activity.
         */
        LoadingDialog dialog = new LoadingDialog(Meeting.this);
        @Override
        protected void onPreExecute() {
            // setCancelable(false) keeps a back press from closing the dialog while the call runs,
            // so it closes only in onPostExecute.
            dialog.setMessage(message);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs on a worker thread. body stays null unless a caller sets it, and the activity
            // is passed along as the context.
            return client.requestObject(url.toString(), method, params, body, Meeting.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread. Status OK with GET stores the whole reply in
            // MyApplication.lastResponse and then dispatches on endpoint. NOT OK with
            // Authentication Failed closes the screen. Any other status shows StatusMessage in a
            // dialog.
            try {
                if (result.getString("Status").equals("OK")
                    ) {
                    if (method.equals("GET")) {
                        MyApplication.lastResponse = result;
                        if(endpoint.equals("meeting")) {
                            showMeetings(result);
                        }
                        if(endpoint.equals("meetingview")) {
                            // Only the first element of Meetings is used. It replaces the list row
                            // that onItemClick stored, so MeetingView shows the copy returned by
                            // the server.
                            MyApplication.selectedItem = result.getJSONArray("Meetings").getJSONObject(0);
                            Intent intent = new Intent(Meeting.this, MeetingView.class);
                            startActivity(intent);
                        }
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Meeting.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // After the toast, finish closes this activity and leaves the meeting list.
                    finish();
                }
                else {
                    dialogs.showMessageDialog(result.getString("StatusMessage"), Meeting.this, "OK, got it!", null);
                }
                // dismiss runs both here and in the catch, so a missing Status or StatusMessage
                // key does not leave the dialog on screen.
                dialog.dismiss();
            } catch (JSONException e) {
                dialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh adapter from the Meetings array. A null reply or a null Meetings key leaves
     * the empty array, so the list is cleared rather than kept. The click listener is set again on
     * every call, replacing the previous one.
     */
    protected void showMeetings(JSONObject jsonObj) {
        listView = (ListView) findViewById(R.id.lvmeeting);
        JSONArray jsonArray = new JSONArray();
        try {
            if (jsonObj != null && !jsonObj.isNull("Meetings")){
                jsonArray = jsonObj.getJSONArray("Meetings");
            };
            adapter = new JsonListAdapter(this, jsonArray);
            adapter.layoutName = "activity_listview_item_status";
            adapter.listType = "Meetings";

            // headerView receives the root of the whole window, not a separate list header.
            adapter.headerView = this.findViewById(android.R.id.content).getRootView();
            // idKey names the field that identifies each row, matching the key onItemClick reads.
            adapter.idKey = "MeetingId";
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> selectedItem, View view, int i, long l) {
                // Reads the row object from the adapter at the clicked position and stores it
                // before the detail request, so MyApplication.selectedItem holds the row until the
                // reply replaces it.
                JSONObject jsonObject = (JSONObject) listView.getAdapter().getItem(i);
                MyApplication.selectedItem = jsonObject;
                try {
                    // Concatenating with an empty string turns the id into text before it is
                    // parsed as a long for the detail URL.
                    loadMeeting(Long.parseLong(jsonObject.getString("MeetingId")+""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Wires both date fields to pickers, and each picker is capped at the current moment, so
     * future dates cannot be chosen. The from picker opens on the date already in its field, while
     * the to picker opens on today.
     */
    protected void setupDatePickers() {
        DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        final TextView fromView = (TextView) findViewById(R.id.txtDateFrom);
        final TextView view = (TextView) findViewById(R.id.txtDateTo);
        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View unused) {
                final Calendar c = Calendar.getInstance();
                DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                try {
                    // If the field text does not parse, the stack trace is printed and c stays on
                    // today's date.
                    c.setTime(oldFormat.parse(fromView.getText().toString()));
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                }

                DatePickerDialog datePicker = new DatePickerDialog(unused.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Adding int 0 to a string concatenates, so a one-digit value is
                        // zero-padded and day 5 becomes 05. The picker's month is zero-based,
                        // hence month + 1: index 2 becomes 03.
                        String siday = String.valueOf(day).length() < 2 ? 0 + String.valueOf(day) : String.valueOf(day);
                        String simonth = String.valueOf(month + 1).length() < 2 ? 0 + String.valueOf(month + 1) : String.valueOf(month + 1);
                        fromView.setText(siday + "/" + simonth + "/" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                Date cd = new Date();
                datePicker.getDatePicker().setMaxDate(cd.getTime());
                datePicker.show();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View unused) {
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePicker = new DatePickerDialog(unused.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Same padding as the from picker; the result replaces the to field text,
                        // which loadMeetings reads on the next search.
                        String siday = String.valueOf(day).length() < 2 ? 0 + String.valueOf(day) : String.valueOf(day);
                        String simonth = String.valueOf(month + 1).length() < 2 ? 0 + String.valueOf(month + 1) : String.valueOf(month + 1);
                        view.setText(siday + "/" + simonth + "/" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date cd = new Date();
                datePicker.getDatePicker().setMaxDate(cd.getTime());
                datePicker.show();
            }
        });
    }

    /**
     * Fills the range with one month ago through today, in dd/MM/yyyy. Calendar.add clamps the day
     * when the earlier month is shorter, so on the 31st, following a 30-day month, the from date
     * lands on the 30th.
     */
    protected void setDefaultDates() {
        TextView txtDateFrom = (TextView) findViewById(R.id.txtDateFrom);
        TextView txtDateTo = (TextView) findViewById(R.id.txtDateTo);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        // Uses the same 0-plus-string padding as the pickers, and the month is again shifted from
        // zero-based to 1 to 12.
        String day = cal.get(Calendar.DAY_OF_MONTH) < 10 ? 0 + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        String month = cal.get(Calendar.MONTH) + 1 < 10 ? 0 + String.valueOf(cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get((Calendar.YEAR)));
        txtDateFrom.setText(day + "/" + month + "/" + year);

        Calendar cal1 = Calendar.getInstance();
        day = cal1.get(Calendar.DAY_OF_MONTH) < 10 ? 0 + String.valueOf(cal1.get(Calendar.DAY_OF_MONTH)) : String.valueOf(cal1.get(Calendar.DAY_OF_MONTH));
        month = cal1.get(Calendar.MONTH) + 1 < 10 ? 0 + String.valueOf(cal1.get(Calendar.MONTH) + 1) : String.valueOf(cal1.get(Calendar.MONTH) + 1);
        year = String.valueOf(cal1.get((Calendar.YEAR)));
        txtDateTo.setText(day + "/" + month + "/" + year);
    }

    /**
     * Greets with the society short name from MyApplication.societyData, or with a fixed greeting
     * when no society data is loaded. A missing key only prints the exception, leaving the text as
     * the layout set it.
     */
    protected void showWelcome() {
        TextView txtwelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null) {
            txtwelcome.setText("Welcome to Neighbourly");
        } else
            try {
                txtwelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

        /**
         * Order matters: the layout is set before any findViewById, and setDefaultDates runs
         * before loadMeetings because loadMeetings parses both date fields. The go icon repeats
         * the load with whatever dates are shown at that moment.
         */
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);

        CrashReporter crashReporter = new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);     //  enabling the back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setDefaultDates();
        setupDatePickers();
        showWelcome();

        loadMeetings();
        ImageView imgGo = findViewById(R.id.imgGo);
        imgGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadMeetings();
            }
        });
    }

            /**
             * Inflates the menu and binds the search view to this activity's searchable
             * configuration and to its query callbacks.
             */
            @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_meeting, menu);

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_searchmeetings).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            // The text box inside SearchView has no public id, so it is looked up by resource name
            // in order to set its text colour to white.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            return true;
        }
        
        /**
         * Filters the list on every keystroke. Before the first list load there is no adapter, and
         * the text is ignored.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter == null) {
                return true;
            }
            adapter.filterType = "Meetings";
            Filter filter = adapter.getFilter();
            filter.filter(newText);
            return true;
        }
        
        /**
         * Returning false leaves the submit to SearchView's default handling, since the list is
         * already filtered by the text changes.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

       /**
        * The up arrow enabled in onCreate behaves exactly like the back key.
        */
       @Override
        public boolean onSupportNavigateUp() {
            onBackPressed();
            return true;
        }

    }
