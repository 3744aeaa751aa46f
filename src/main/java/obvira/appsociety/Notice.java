/*
 * Shows a society's notices in two swipeable tabs, public notices and the user's own, fetched from
 * a web API for a date range the user picks, and lets permitted users edit, delete, notify about
 * or email a notice. onCreate fills the date fields and starts loadNotices. Every server call goes
 * through NoticeRequestTask, whose GET reply is stored by showNotices into
 * MyApplication.primaryListData and secondaryListData before a new pager is built. The pager's
 * fragments read those objects and publish their list adapters in static fields, and
 * setupNoticeLists runs after each pager update to attach click and context-menu handling. The
 * chosen notice is handed between methods and screens through MyApplication.selectedItem and
 * MyApplication.selectedNotice rather than intent extras.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends BaseActivity {

    /**
     * Replaced by a new instance on every successful GET.
     */
    private NoticePagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Static so the static NoticeListFragment can set it when it builds its page, and the activity
     * can later read the row behind a context menu and remove deleted rows; it stays null until
     * that page has been created.
     */
    public static JsonListAdapter publicNoticesAdapter;
    public static JsonListAdapter userNoticesAdapter;


    /**
     * Used both for message dialogs and for the "NT" permission checks (canAdd, canEdit,
     * canDelete, canPost) that decide which actions appear or run.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Id of the list whose context menu was opened last, set in onCreateContextMenu, so
     * onContextItemSelected knows which adapter to remove a deleted row from; 0 until a menu has
     * been opened.
     */
    long selectedViewId = 0;
    ListView publicList;
    ListView userList;

    /**
     * Runs one API call off the UI thread behind a non-cancelable loading dialog and routes the
     * reply through handleResponse. Callers fill the public fields before execute(): onPreExecute
     * reads loadingMessage, and doInBackground reads url, httpMethod, params and body, so setting
     * them afterwards has no effect. httpMethod and action together decide what happens on
     * success.
     */
    public class NoticeRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap params;
        public String loadingMessage = "";
        public String action = "";
        public JSONObject body;
        public String httpMethod = "GET";
        /**
         * Built with the activity as its context when the task object is created, so a task must
         * be constructed while the activity is alive.
         */
        LoadingDialog progressDialog = new LoadingDialog(Notice.this);
        HttpRequester apiClient;

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(loadingMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The client is made here on the UI thread and then used from doInBackground.
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // The activity is passed as the context for the request, and whatever JSONObject comes
            // back goes to onPostExecute unchanged.
            return apiClient.requestObject(url.toString(), httpMethod, params, body, Notice.this);
        }

        @Override
        protected void onPostExecute(JSONObject returnedObject) {
            handleResponse(returnedObject);
        }

        /**
         * Dismisses the loading dialog first on every path, then branches on the reply's Status
         * field. Only an OK reply to a GET refreshes the lists, and only an OK reply to a POST
         * tagged EmailReport shows its StatusMessage; OK replies to DELETE or to the notification
         * POST show nothing. Any other status shows the server's StatusMessage, and a reply
         * missing Status or StatusMessage shows the JSON error text instead.
         */
        protected void handleResponse(JSONObject objectReturned){

            JSONObject jsonObj = objectReturned;

            try{
                progressDialog.dismiss();

                if(jsonObj.getString("Status").equals("OK")) {

                    if (httpMethod.equals("GET")) {
                        showNotices(jsonObj);
                    }

                    if (httpMethod.equals("POST") && action.equals("EmailReport")) {
                        dialogHelper.showMessageDialog(jsonObj.getString("StatusMessage"), Notice.this, "OK, got it!", null);
                    }


                }
                else if(jsonObj.getString("Status").equals("NOT OK") && jsonObj.getString("StatusMessage").equals("Authentication Failed")){
                    // Reached only when Status is "NOT OK" and StatusMessage is exactly
                    // "Authentication Failed"; the user is told to restart and this screen is
                    // closed.
                    Toast.makeText(Notice.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    TableLayout tblMain = (TableLayout) findViewById(R.id.tblMain);
                    dialogHelper.showMessageDialog(jsonObj.getString("StatusMessage"), Notice.this, "OK, got it!", null);
                }

            }
            catch (JSONException e){
                progressDialog.dismiss();
                dialogHelper.showMessageDialog(e.getMessage(), Notice.this, "OK, got it!", null);
                e.printStackTrace();

            }

        }

    }

    /**
     * Sends a DELETE for one notice, with its id in the URL path and the society id and auth token
     * in params. The lists are not reloaded afterwards; onContextItemSelected removes the row from
     * its adapter itself.
     */
    private void deleteNotice(Long noticeToDelete){
        try {
            String apiUrl = "https://api.service.example/api/notice/" + noticeToDelete;

            URL url = new URL(apiUrl);

            HashMap params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            NoticeRequestTask Task = new NoticeRequestTask();
            Task.url = url;
            Task.params = params;
            Task.httpMethod = "DELETE";
            Task.loadingMessage = "Deleting Notice...";
            Task.execute();
        }

        catch(MalformedURLException e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the notices between the two date fields. The fields hold dd/MM/yyyy text and the
     * server gets yyyy-MM-dd, so "05/03/" followed by a year becomes that year followed by
     * "-03-05". If either field cannot be parsed, or the stored user data has no UserId, the
     * exception is only printed and no request is sent, so the lists keep what they showed before.
     */
    protected void loadNotices(){
        try {
            URL url = new URL("https://api.service.example/api/notice");

            HashMap params = new HashMap<String, String>();

            // Setup date format for sending to server
            DateFormat dateFormatServer = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat dateFormatForm = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            TextView fromText = (TextView) findViewById(R.id.txtDateFrom);
            TextView toText = (TextView) findViewById(R.id.txtDateTo);

            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_UserId", MyApplication.userData.getString("UserId"));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // SimpleDateFormat parses leniently by default, so an out-of-range day such as 32
            // rolls into the next month instead of failing.
            params.put("_DateFrom", dateFormatServer.format(dateFormatForm.parse(fromText.getText().toString())));
            params.put("_DateTo", dateFormatServer.format(dateFormatForm.parse(toText.getText().toString())));

            NoticeRequestTask Task = new NoticeRequestTask();
            Task.url = url;
            Task.params = params;
            Task.httpMethod = "GET";
            Task.loadingMessage = "Getting Notices...";
            Task.execute();

        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
        catch(JSONException e){
            e.printStackTrace();
        }
        catch(ParseException e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the given PDF request body to the pdfrequest endpoint with the auth token in the query
     * string and an empty params map. action is set to "EmailReport" so that an OK reply shows the
     * server's StatusMessage to the user.
     */
    protected void emailReport(JSONObject pdfInput){
        try{
            String apiUrl = "https://api.service.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;

            URL url = new URL(apiUrl);
            HashMap params = new HashMap<String, String>();

            NoticeRequestTask Task = new NoticeRequestTask();
            Task.url = url;
            Task.params = params;
            Task.httpMethod = "POST";
            Task.action = "EmailReport";
            Task.body = pdfInput;
            Task.loadingMessage = "Sending Email...";
            Task.execute();

        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds both tabs from a GET reply. The shared list objects are replaced with empty ones
     * first, so a missing or null SocietyNotices or UnitNotices key leaves that tab empty instead
     * of showing the previous range's rows. The toolbar and a fresh pager adapter are set up on
     * every call, and the fragments read the shared objects when they create their views.
     */
    protected void showNotices(JSONObject objToShow){
        Toolbar myRawToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myRawToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        MyApplication.primaryListData = new JSONObject();
        MyApplication.secondaryListData = new JSONObject();

        try {
            if (!objToShow.isNull("SocietyNotices")){
                JSONArray objMembers = new JSONArray();
                if (!objToShow.isNull("SocietyNotices")){
                    objMembers = objToShow.getJSONArray("SocietyNotices");
                }
                MyApplication.primaryListData.put("PublicNotices", objMembers);
            }

            if (!objToShow.isNull("UnitNotices")){
                JSONArray objMembers = new JSONArray();
                if (!objToShow.isNull("UnitNotices")){
                    objMembers = objToShow.getJSONArray("UnitNotices");
                }
                MyApplication.secondaryListData.put("UserNotices", objMembers);
            }
        }

        catch(JSONException e){
            e.printStackTrace();
        }

        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from NoticePagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Wires the two tab lists. Their views exist only once the pager has built its pages, so the
     * pager adapter calls this after each update.
     */
    protected void setupNoticeLists() {
        // Each list exists only once its page has been created, so wiring waits for a later pager
        // update in which both are present. Because this runs on every update, the listeners are
        // set again each time, replacing the earlier ones, and the welcome text is refreshed.
        if (findViewById(R.id.lvpublic) == null || findViewById(R.id.lvuser) == null) return;
        publicList = (ListView) findViewById(R.id.lvpublic);
        userList = (ListView) findViewById(R.id.lvuser);

        publicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                long viewId = publicList.getAdapter().getItemId(i);

                MyApplication.selectedNotice = (JSONObject) publicList.getAdapter().getItem(i);

                // The intent carries no extras. The chosen notice reaches the next screen only
                // through MyApplication.selectedNotice, set just above.
                Intent noticeView = new Intent(Notice.this, NoticeView.class);
                startActivity(noticeView);

            }
        });

        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                long viewId = userList.getAdapter().getItemId(i);

                // Same hand-off as the public list: the row goes into MyApplication.selectedNotice
                // before NoticeView starts.
                MyApplication.selectedNotice = (JSONObject) userList.getAdapter().getItem(i);

                Intent noticeView = new Intent(Notice.this, NoticeView.class);
                startActivity(noticeView);

            }
        });

        // Registering both lists makes a long press call onCreateContextMenu, which records the
        // pressed row and list.
        registerForContextMenu(publicList);
        registerForContextMenu(userList);

        showWelcomeMessage();
    }

    /**
     * Posts notification parameters to the usernotification endpoint; the society id and auth
     * token go both in the query string and in params. The loading dialog is the only feedback on
     * an OK reply, since handleResponse shows nothing for a POST without the EmailReport action.
     */
    protected void sendNotification(JSONObject notificationParameters){
        try{
            String apiUrl = "https://api.service.example/api/usernotification?_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;

            URL url = new URL(apiUrl);
            HashMap params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            NoticeRequestTask Task = new NoticeRequestTask();
            Task.url = url;
            Task.params = params;
            Task.httpMethod = "POST";
            Task.body = notificationParameters;
            Task.loadingMessage = "Sending Notification";
            Task.execute();
        }
        catch(MalformedURLException e){
            e.printStackTrace();
        }
    }

    /**
     * Makes both date fields open a DatePickerDialog on tap. The From picker starts at the date
     * already in its field; the To picker starts at today and only allows days from the From date
     * up to now. Each picker writes its choice back as zero-padded dd/MM/yyyy, the form
     * loadNotices parses.
     */
    protected void setupDatePickers(){
        TextView fromText = (TextView) findViewById(R.id.txtDateFrom);
        TextView toText = (TextView) findViewById(R.id.txtDateTo);

        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field text cannot be parsed, the calendar stays at the current date and
                // the picker opens there.
                final Calendar cal = Calendar.getInstance();
                DateFormat dateFormatToDisplay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                try{
                    cal.setTime(dateFormatToDisplay.parse(fromText.getText().toString()));
                }
                catch(ParseException e){
                    e.printStackTrace();
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(Notice.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The listener gets year, zero-based month and day as i, i1 and i2;
                        // one-digit day and month get a leading zero, so day 5 with month index 2
                        // gives "05/03/" followed by the year. The new value is used only on the
                        // next loadNotices, such as a tap on the refresh image.
                        String dateFrom = (String.valueOf(i2).length() < 2 ? "0" + i2 : String.valueOf(i2)) + "/" + (String.valueOf(i1 + 1).length() < 2 ? "0" + (i1 + 1) : i1 + 1) + "/" + i;
                        fromText.setText(dateFrom);
                    }
                },  cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                
                datePickerDialog.show();
            }
        });

        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();

                // The dialog is created before cal is moved to the From date, so it opens on today
                // while cal is then reused for the lower bound.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Notice.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        String dateTo = (String.valueOf(i2).length() < 2 ? "0" + i2 : String.valueOf(i2)) + "/" + (String.valueOf(i1 + 1).length() < 2 ? "0" + (i1 + 1) : i1 + 1) + "/" + i;
                        toText.setText(dateTo);
                    }
                },  cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                DateFormat dateFormatToDisplay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                try{
                    cal.setTime(dateFormatToDisplay.parse(fromText.getText().toString()));
                }
                catch(ParseException e){
                    e.printStackTrace();
                }
                // The lower bound is the From date, or now if that field cannot be parsed, and the
                // upper bound is the current moment, so a To date can neither precede From nor lie
                // in the future.
                datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

    }

    /**
     * Fills From with the date six months before today and To with today, both as zero-padded
     * dd/MM/yyyy. Calendar.add keeps the day of month where possible and clamps it otherwise, so
     * day 31 moved into a 30-day month becomes 30. onCreate calls this before loadNotices, which
     * needs both fields to parse.
     */
    protected void setDefaultDates(){
        TextView fromText = (TextView) findViewById(R.id.txtDateFrom);
        TextView toText = (TextView) findViewById(R.id.txtDateTo);
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        String dateFrom = (String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + "/" + (String.valueOf(cal.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (cal.get(Calendar.MONTH) + 1) : String.valueOf((cal.get(Calendar.MONTH) + 1))) + "/" + cal.get(Calendar.YEAR);
        fromText.setText(dateFrom);

        final Calendar calNow = Calendar.getInstance();

        String dateTo = (String.valueOf(calNow.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + calNow.get(Calendar.DAY_OF_MONTH) : String.valueOf(calNow.get(Calendar.DAY_OF_MONTH))) + "/" + (String.valueOf(calNow.get(Calendar.MONTH) + 1).length() < 2 ? "0" + (calNow.get(Calendar.MONTH) + 1) : String.valueOf((calNow.get(Calendar.MONTH) + 1))) + "/" + calNow.get(Calendar.YEAR);
        toText.setText(dateTo);
    }


    /**
     * Uses the society's short name from MyApplication.societyData when that data is loaded,
     * otherwise a generic greeting; if the short name cannot be read, the text is left as it was.
     */
    protected void showWelcomeMessage(){
        TextView welcomeText = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null){
            welcomeText.setText("Welcome to App Society");
        }
        else{
            try{
                welcomeText.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            }
            catch(JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs the action whose title was tapped, matching on the exact title strings added in
     * onCreateContextMenu, and works on the MyApplication.selectedItem stored when the menu
     * opened. Each branch checks permissions again before acting. Any JSON error is printed and
     * the call still ends in the superclass handler.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long selectedNoticeId = 0;
        try {
            JSONObject selectedNotice = MyApplication.selectedItem;

            // Sends the request and removes the row from the list recorded in selectedViewId at
            // once, without waiting for the server's reply. If the notice has no NoticeId, no
            // request is sent and removeItem is called with 0.
            if (item.getTitle().equals("Delete")) {
                if (MyApplication.isAdmin) {

                    if(selectedNotice.has("NoticeId")){
                        selectedNoticeId = Long.parseLong(selectedNotice.getString("NoticeId"));
                        deleteNotice(selectedNoticeId);
                    }
                    if(selectedViewId == R.id.lvpublic){
                        publicNoticesAdapter.removeItem(selectedNoticeId);
                    }
                    if(selectedViewId == R.id.lvuser){
                        userNoticesAdapter.removeItem(selectedNoticeId);
                    }

                } else {
                    dialogHelper.showMessageDialog("Only an Admin user can delete a Notice.", this, "OK, Got It!", null);
                }

            }

            if (item.getTitle().equals("Edit")) {
                if (MyApplication.isAdmin) {
                    // Edit uses form mode 2 (adding uses 1) and opens NoticeDetails only when the
                    // society data holds a non-null NoticeCategories value.
                    MyApplication.formMode = 2;
                    if (!MyApplication.societyData.getJSONObject("_Society").isNull("NoticeCategories")) {
                        Intent noticeDetails = new Intent(this, NoticeDetails.class);
                        startActivity(noticeDetails);
                    } else {
                        dialogHelper.showMessageDialog("Could not find Notice Categories. View Society Info from Homescreen to refresh data and return again.", this, "OK, Got it!", null);
                    }

                } else {
                    dialogHelper.showMessageDialog("Only an Admin user can edit a Notice.", this, "OK, Got It!", null);
                }

            }
            // The body names the acting user, the notice id as ObjectId, type 1, a header of the
            // form "<society short name>: <category> Notice" and the notice subject as excerpt. A
            // missing field raises JSONException, which skips the send.
            if(item.getTitle().equals("Send Notification")){
                if (MyApplication.isAdmin){
                    JSONObject notificationParams = new JSONObject();
                    notificationParams.put("UserId", MyApplication.userData.getString("UserId"));
                    notificationParams.put("ObjectId", MyApplication.selectedItem.getString("NoticeId"));
                    notificationParams.put("NotificationType", 1);
                    notificationParams.put("NotificationHeader", MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName") + ": " + MyApplication.selectedItem.getString("NoticeCategory") + " Notice");
                    notificationParams.put("NotificationExcerpt", MyApplication.selectedItem.getString("NoticeSubject"));

                    sendNotification(notificationParams);
                }
                else{
                    dialogHelper.showMessageDialog("Only an Admin user can send notice notifications.", this, "OK, Got It!", null);
                }
            }

            // This action is gated by canPost rather than isAdmin, and a notice without NoticeId
            // gets no dialog.
            if(item.getTitle().equals("Send Email to all Units")){
                if (dialogHelper.canPost("NT")){
                    if(selectedNotice.has("NoticeId")) {
                        AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);

                        myBuilder.setTitle("Confirm Sending Email");
                        myBuilder.setMessage("Press OK if you want to proceed with sending email or Cancel to return back.");
                        myBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The positive button gets an empty listener here and its real handler
                        // after show(), since getButton has no button before show() and a listener
                        // set on the Button replaces the dialog's own click handling; the dialog
                        // then stays open until dismissed explicitly below.
                        myBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        final AlertDialog myAlertDialog = myBuilder.create();

                        myAlertDialog.show();
                        Button leftButton = myAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Builds the PDF request: society id, type "notice" and user id at
                                // top level, plus a nested _NoticeInput repeating society id and
                                // type with the notice id. The dialog is dismissed whether or not
                                // building the body succeeded.
                                JSONObject pdfInput = new JSONObject();
                                try {
                                    pdfInput.put("SocietyId", MyApplication.societyId);
                                    pdfInput.put("PDFInputType", "notice");
                                    pdfInput.put("UserId", MyApplication.userData.getString("UserId"));

                                    JSONObject noticeInput = new JSONObject();
                                    noticeInput.put("PDFInputType", "notice");
                                    noticeInput.put("SocietyId", MyApplication.societyId);
                                    noticeInput.put("NoticeId", MyApplication.selectedItem.getString("NoticeId"));

                                    pdfInput.put("_NoticeInput", noticeInput);

                                    emailReport(pdfInput);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                myAlertDialog.dismiss();


                            }
                        });
                    }

                }
                else{
                    dialogHelper.showMessageDialog("You don't have POST permissions to send emails to all Units.", this, "OK, Got It!", null);
                }

            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }



    /**
     * Records which notice and list a long press hit before the menu appears: the row at
     * info.position is read from the static adapter matching the pressed list and stored in
     * MyApplication.selectedItem, and the list id in selectedViewId. The header is the notice
     * subject, and Edit, Delete and the two send actions are added only when the matching "NT"
     * permission holds. If the subject is missing, the JSONException stops this before any item is
     * added or selectedViewId is updated.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            if (v.getId() == R.id.lvpublic) {

                MyApplication.selectedItem = (JSONObject) publicNoticesAdapter.getItem(info.position);
            }

            if (v.getId() == R.id.lvuser) {

                MyApplication.selectedItem = (JSONObject) userNoticesAdapter.getItem(info.position);
            }

            menu.setHeaderTitle(MyApplication.selectedItem.getString("NoticeSubject"));

            if (dialogHelper.canEdit("NT")) {
                menu.add("Edit");
            }

            if (dialogHelper.canDelete("NT")) {
                menu.add("Delete");
            }

            if(dialogHelper.canPost("NT")){
                menu.add("Send Notification");
                menu.add("Send Email to all Units");
            }

            selectedViewId = v.getId();
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Default dates are written before the pickers are wired and before the first loadNotices,
     * which parses both fields. The imgGo image reloads with whatever dates the fields hold at
     * that moment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        new CrashReporter(this);

        setDefaultDates();
        setupDatePickers();

        loadNotices();


        ImageView imgRefresh = (ImageView) findViewById(R.id.imgGo);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNotices();
            }
        });
    }

    /**
     * Returning true makes the inflated menu visible, with the add icon tinted white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notice, menu);

        MenuItem addNotice = menu.findItem(R.id.action_new_notice);
        addNotice.getIcon().setTint(Color.WHITE);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The add action needs canAdd("NT") and a NoticeCategories value that is present and
        // non-null, then opens NoticeDetails with form mode 1. Without permission a toast is shown
        // and the item still goes to the superclass.
        if(id == R.id.action_new_notice){
            if (dialogHelper.canAdd("NT")){

                try{
                    if (!MyApplication.societyData.getJSONObject("_Society").has("NoticeCategories")){
                        dialogHelper.showMessageDialog("Could not find Notice Categories. View Society Info from Homescreen to refresh data and return again.", this, "OK, Got it!", null);
                    }
                    else
                    {
                        if (MyApplication.societyData.getJSONObject("_Society").isNull("NoticeCategories")){
                            dialogHelper.showMessageDialog("Could not find Notice Categories. View Society Info from Homescreen to refresh data and return again.", this, "OK, Got it!", null);
                        }
                        else{
                            MyApplication.formMode = 1;
                            Intent noticeDetails = new Intent(this, NoticeDetails.class);
                            startActivity(noticeDetails);
                        }
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }

                return true;
            }
            else
            {
                Toast.makeText(this, "You don't have permissions to add a notice", Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Up navigation behaves exactly like Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Supplies the two pages, position 0 "Public Notices" and position 1 "My Notices". getItem
     * turns the position into section number 1 or 2, which NoticeListFragment maps to the public
     * or the user layout.
     */
    public class NoticePagerAdapter extends FragmentPagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return NoticeListFragment.newInstance(position + 1, getPageTitle(position).toString());
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Once the pager has committed its page changes, the list views can be found in the
         * activity, so setupNoticeLists runs here.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            setupNoticeLists();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Public Notices";
                case 1:
                    return "My Notices";
            }
            // Any other position has no title.
            return null;
        }
    }

    /**
     * A fragment showing the public or the user's own notices.
     */
    public static class NoticeListFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static NoticeListFragment newInstance(int sectionNumber, String viewName) {
            // Only the section number is put into the fragment's arguments, which the framework
            // keeps when it recreates the fragment.
            NoticeListFragment fragment = new NoticeListFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // A section number other than 1 or 2 leaves this blank placeholder view.
            View rootView = new View(container.getContext());
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            if (sectionNumber == 1){
                rootView = createPublicView(container);
            }
            if (sectionNumber == 2){

                rootView = createUserView(container);
            }

            return rootView;
        }

        /**
         * Inflates the public page and sets the static publicNoticesAdapter over the PublicNotices
         * array from MyApplication.primaryListData, or over an empty array when showNotices stored
         * none. idKey is set to NoticeId, the same field whose value onContextItemSelected passes
         * to removeItem.
         */
        protected View createPublicView(ViewGroup container){
            LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.activity_notice_fragment_public, container, false);
            ListView publicNotices = (ListView) rootView.findViewById(R.id.lvpublic);
            try {
                publicNoticesAdapter = new JsonListAdapter(container.getContext(), MyApplication.primaryListData.has("PublicNotices") ? MyApplication.primaryListData.getJSONArray("PublicNotices") : new JSONArray());
            }catch(JSONException e){
                e.printStackTrace();
            }

            publicNoticesAdapter.layoutName = "activity_listview_item_texticon";
            publicNoticesAdapter.listType = "PublicNotice";
            publicNoticesAdapter.idKey = "NoticeId";
            publicNotices.setAdapter(publicNoticesAdapter);

            return rootView;

        }

        /**
         * Same as createPublicView for the user page, reading UserNotices from
         * MyApplication.secondaryListData into the static userNoticesAdapter.
         */
        protected View createUserView(ViewGroup container){
            LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.activity_notice_fragment_user, container, false);
            ListView userNotices = (ListView) rootView.findViewById(R.id.lvuser);

            try {
                userNoticesAdapter = new JsonListAdapter(container.getContext(), MyApplication.secondaryListData.has("UserNotices") ? MyApplication.secondaryListData.getJSONArray("UserNotices") : new JSONArray());
            }catch(JSONException e){
                e.printStackTrace();
            }

            userNoticesAdapter.layoutName = "activity_listview_item_texticon";
            userNoticesAdapter.listType = "UserNotice";
            userNoticesAdapter.idKey = "NoticeId";

            userNotices.setAdapter(userNoticesAdapter);

            return rootView;

        }

    }
}
