/*
 * Shows the signed-in user's notifications in a searchable list and opens the item each one points
 * to. Every server call is first queued as a PendingRequest by one of the load, mark or delete
 * methods. A SendRequestsTask then takes the whole queue, sends it off the UI thread and passes
 * each response to handleResponses, which stores results in MyApplication fields and either starts
 * the matching screen or updates the list. The static adapter holds the rows on screen, keeping
 * both the full array and the filtered one, and row positions always index the filtered one.
 * Requests must be queued before a task is executed, because a task sends only what was queued
 * when it started.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.VisitorView;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists notifications and also serves as the query listener for the toolbar SearchView
 * set up in onCreateOptionsMenu.
 */
public class Notification extends BaseActivity implements SearchView.OnQueryTextListener {
    ListView listView;
    /**
     * Used only to show the server's status message in a dialog when a response is neither OK nor
     * an authentication failure.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Static, so it is shared by every instance of this screen and replaced each time
     * showNotifications runs. onQueryTextChange checks it for null because search text can change
     * before the first list arrives.
     */
    public static NotificationAdapter adapter;
    String query = "";
    /**
     * Holds the NotificationId of the last clicked or deleted row as read through getItemId, so it
     * is 0 when that row could not be read.
     */
    public static long selectedItemId;
    /**
     * Queue of PendingRequest objects waiting for the next SendRequestsTask. onPreExecute takes
     * this list and leaves a fresh empty one here.
     */
    ArrayList pendingRequests= new ArrayList();

    /**
     * Queues a DELETE with the id in the path. position is the row in the list currently shown,
     * which may be filtered, and handleResponses later removes exactly that row from the adapter.
     * Nothing is sent until a task is executed.
     */
    private void deleteNotification(Long id, int position) {
        try {
            String deleteUrl = "https://api.residence-portal.example/api/usernotification/" + id;
            URL obj = new URL(deleteUrl);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "DELETE";
            pendingRequest.position = position;
            pendingRequests.add(pendingRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the given array, which drops any earlier search filter, and wires
     * row clicks. A click queues a PUT through markAsRead and then, depending on NotificationType,
     * a GET for the linked item, and sends both in one task. handleResponses works from the end of
     * the list, so for the queue [PUT, GET] the GET is handled first and opens the detail screen,
     * and then the PUT updates the row.
     */
    protected void showNotifications(JSONArray notifications) {
        adapter = new NotificationAdapter(this, notifications);
        listView = (ListView) findViewById(R.id.lvNotifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked row's NotificationId in the shared static field, or 0 if the
                // row could not be read.
                selectedItemId = listView.getAdapter().getItemId(position);
                JSONObject json = (JSONObject)listView.getAdapter().getItem(position);
                markAsRead(json, position);
                //show details
                try {
                    // Type 4 needs no request because its dialog is built from the row itself.
                    // Type 5 and any type not listed here are only marked as read. Types 6 and 7
                    // both load the visitor, and the flag picks the result type that
                    // handleResponses uses to choose the screen.
                    if (json.getString("NotificationType").equals("1")) {
                        loadNotice(json.getString("ObjectId"));
                    }
                    if (json.getString("NotificationType").equals("2")) {
                        loadRequest(json.getString("ObjectId"));
                    }
                    if (json.getString("NotificationType").equals("3")) {
                        loadBill(json.getString("ObjectId"));
                    }
                    if (json.getString("NotificationType").equals("4")) {
                        showSystemNotification(position);
                    }
                    if (json.getString("NotificationType").equals("6")) {
                        loadVisitor(json.getString("ObjectId"), 0);
                    }
                    if (json.getString("NotificationType").equals("7")) {
                        loadVisitor(json.getString("ObjectId"), 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends everything queued above in a single task. For a type 4 row that is only
                // the PUT.
                new SendRequestsTask().execute();
            }
        });
        TextView txtTotalNotifications = (TextView) findViewById(R.id.txtTotalNotifications);
        // The fresh adapter counts the whole array, or 0 when it is null or empty.
        int total = adapter.getCount();
        txtTotalNotifications.setText("All Notifications : " + total);
        // The hint appears at six or more notifications: a total of 6 shows it and a total of 5
        // does not.
        if (total >= 6) {
            Toast.makeText(this, "It is a good idea to delete old notifications to save space. Just click on delete !", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Queues a GET for one bill, with the id in the path and _IdType set to BillId. The "Bill"
     * result type makes handleResponses store the first entry of Bills and open BillDetails.
     */
    protected void loadBill(String id) {
        try {
            String url = "https://api.residence-portal.example/api/bill/" + id;
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "BillId");
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "GET";
            pendingRequest.resultType = "Bill";
            pendingRequest.progressText = "Getting Bill...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues a GET for a notice, passing the id as a parameter instead of in the path. A "Notice"
     * result stores _Notice and opens NoticeView.
     */
    protected void loadNotice(String split) {
        try {
            String url ="https://api.residence-portal.example/api/notice";
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("id", split);
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "GET";
            pendingRequest.resultType = "Notice";
            pendingRequest.progressText = "Getting Notice...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues the request for the notification list. The argument is sent as _idType, and _id is
     * taken from MyApplication.userData. If UserId is missing there, the JSONException is printed
     * and nothing is queued, so the task that onCreate runs sends no list request.
     */
    protected void loadNotifications(String id) {
        try {
            String url = "https://api.residence-portal.example/api/usernotification";
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_id", MyApplication.userData.getString("UserId"));
            params.put("_idType", id);
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "GET";
            pendingRequest.resultType = "Notification";
            pendingRequest.progressText = "Getting Notifications...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException|JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queues a GET for one user request, selected by UserRequestId with _StatusId 0.
     * handleResponses takes the first entry of Requests and opens RequestView.
     */
    protected void loadRequest(String split) {
        try {
            String url = "https://api.residence-portal.example/api/request";
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_Id", split);
            params.put("_IdType", "UserRequestId");
            params.put("_StatusId", "0");
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "GET";
            pendingRequest.resultType = "Request";
            pendingRequest.progressText = "Getting Request...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a type 4 notification in a dialog built straight from the adapter row, with no server
     * call. position indexes the shown list, so it matches the clicked row even while a search
     * filter is active.
     */
    protected void showSystemNotification(int position) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.activity_notification_system, null, false);
        TextView txtHeading = (TextView)v.findViewById(R.id.txtHeading);
        TextView txtCreated = (TextView)v.findViewById(R.id.txtCreated);
        TextView txtExcerpt = (TextView)v.findViewById(R.id.txtExcerpt);
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(this);
        JSONObject json = adapter.getItem(position);
        try {
            txtHeading.setText(json.getString("NotificationHeader"));
            // The server timestamp, with a T between date and time, is shown as day/month/year and
            // time. If parsing fails, the header is set but the date and excerpt keep their layout
            // text.
            DateFormat nativeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = serverFormat.parse(json.getString("CreatedDate"));
            txtCreated.setText("Sent on " + nativeFormat.format(date));
            txtExcerpt.setText(json.getString("NotificationExcerpt"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        b.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setTitle("System Notification");
        b.setView(v);
        b.create().show();

    }
    /**
     * Queues a GET for a visitor by VisitorId, with an empty date range. i picks the result type:
     * 0 gives "Visitor" and 1 gives "VisitorAction". Any other value leaves resultType empty, so
     * the response matches no GET branch in handleResponses and is only removed.
     */
    protected void loadVisitor(String id, int i) {
        try {
            String url = "https://api.residence-portal.example/api/visitor";
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_Id", String.valueOf(id));
            params.put("_IdType", "VisitorId");
            params.put("_DateFrom", "");
            params.put("_DateTo", "");
            params.put("_AddlId", "0");
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "GET";
            if (i == 0) {
                pendingRequest.resultType = "Visitor";
            }
            if (i == 1) {
                pendingRequest.resultType = "VisitorAction";
            }
            pendingRequest.progressText = "Getting Visitor...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the society short name when society data is loaded and a generic greeting otherwise. A
     * missing key leaves the layout text in place.
     */
    protected void showWelcome() {
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Residence Portal");
        }
        else {
            try {
                String welcome = "Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName");
                txtWelcome.setText(welcome);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a PUT that sends the whole notification row as its body. wasRead is captured before
     * the row changes, so handleResponses knows whether the unread count must drop. The body is
     * the same object the adapter shows, so IsRead and the added position field are set on the
     * visible row at once, and position is read back from the body when the response arrives.
     */
    protected void markAsRead(JSONObject json, int position) {
        try {
            // The token travels both in the query string and among the params.
            String url = "https://api.residence-portal.example/api/usernotification?_AuthToken=" + MyApplication.authToken;
            URL obj = new URL(url);
            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.url = obj.toString();
            pendingRequest.params = params;
            pendingRequest.method = "PUT";
            pendingRequest.wasRead = json.optBoolean("IsRead");
            json.put("IsRead", true);
            json.put("position", position);
            pendingRequest.body = json;
            pendingRequest.progressText = "Saving Notification...";
            pendingRequests.add(pendingRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Sent as the _idType parameter next to the user id in _id.
        loadNotifications("UserId");
        new SendRequestsTask().execute();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // Setup search params
        SearchManager searchManager =
                (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is the SearchView that filters the list. Its query
        // listener is this activity.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_searchunits).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        // The SearchView's inner text field has no public accessor, so it is found by its platform
        // resource name and its text is colored white.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this,R.color.colorWhite));
        return true;
    }

    /**
     * One queued call: what to send (url, method, params and an optional JSON body) and the
     * response, which the task fills in. resultType is read only for GET, position only for DELETE
     * and wasRead only for PUT.
     */
    public class PendingRequest {
        public String url = "";
        public String method = "";
        public HashMap params;
        public JSONObject response;
        public String resultType = "";
        public String progressText = "";
        public JSONObject body = null;
        public int position = 0;
        public boolean wasRead = false;
    }
    /**
     * Sends one batch of queued requests in the background and handles the responses on the UI
     * thread behind a non-cancelable loading dialog. Each instance works on the list it took in
     * onPreExecute, so no request belongs to two tasks.
     */
    public class SendRequestsTask extends AsyncTask<Void,Void,ArrayList> {

        HttpRequester apiClient ;
        ArrayList requests;
        /**
         * Built when the task object is created. Every caller here creates tasks on the UI thread.
         */
        LoadingDialog loadingDialog = new LoadingDialog(Notification.this);

        @Override
        protected ArrayList doInBackground(Void... voids) {
            // This reads the queue taken over in onPreExecute. Requests queued later go to a new
            // pendingRequests list and are sent by the next run.
            for (int i = 0; i < requests.size(); i++){
                PendingRequest pendingRequest = (PendingRequest)requests.get(i);
                // Requests are sent one at a time in queue order. Each response is kept on its
                // request object for handleResponses.
                pendingRequest.response = apiClient.requestObject(pendingRequest.url, pendingRequest.method, pendingRequest.params, pendingRequest.body, Notification.this);
            }
            return requests;
        }

        @Override
        protected void onPostExecute(ArrayList pending) {
            handleResponses(pending);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.showDialog();
            loadingDialog.setMessage("Working...");
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
            // This swap runs on the UI thread before doInBackground, so a request queued by a
            // click while the task runs cannot change the list being sent.
            requests = pendingRequests;
            pendingRequests = new ArrayList();
        }

        /**
         * Handles responses from the end of the list toward the start and removes each one after
         * handling, so the last queued request is handled first. A JSONException from any response
         * stops the loop, and the rest of the batch is dropped without being handled.
         */
        protected void handleResponses(ArrayList pendingRequests) {
            try {
                // The dialog is dismissed once and cleared before any new screen is started.
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                while (pendingRequests.size() > 0){
                    PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(pendingRequests.size() - 1);
                    // Only OK responses change data, and the HTTP method decides what kind of
                    // change is made.
                    if (pendingRequest.response.getString("Status").equals("OK")) {
                        if (pendingRequest.method.equals("GET")) {
                            if (pendingRequest.resultType.equals("Notification")) {
                                MyApplication.notifications = pendingRequest.response.getJSONArray("Notifications");
                                showNotifications(MyApplication.notifications);
                            }
                            if (pendingRequest.resultType.equals("Notice")) {
                                MyApplication.selectedNotice = pendingRequest.response.getJSONObject("_Notice");
                                Intent intent = new Intent(Notification.this, NoticeView.class);
                                startActivity(intent);
                            }
                            if (pendingRequest.resultType.equals("Request")) {
                                // For Request, Bill and Visitor results only the first array entry
                                // is used. An empty array throws a JSONException and ends the
                                // batch.
                                MyApplication.currentRequest = pendingRequest.response.getJSONArray("Requests").getJSONObject(0);
                                Intent intent = new Intent(Notification.this, RequestView.class);
                                startActivity(intent);
                            }
                            if (pendingRequest.resultType.equals("Bill")) {
                                MyApplication.billData = pendingRequest.response.getJSONArray("Bills").getJSONObject(0);
                                Intent intent = new Intent(Notification.this, BillDetails.class);
                                startActivity(intent);
                            }
                            if (pendingRequest.resultType.equals("Visitor")) {
                                MyApplication.selectedVisitor = pendingRequest.response.getJSONArray("Visitors").getJSONObject(0);
                                Intent intent = new Intent(Notification.this, MyVisitorView.class);
                                startActivity(intent);
                            }
                            if (pendingRequest.resultType.equals("VisitorAction")) {
                                MyApplication.selectedVisitor = pendingRequest.response.getJSONArray("Visitors").getJSONObject(0);
                                // VisitorAction opens MyVisitorView for UserTypeId 2 or 5, and
                                // VisitorView for every other user type.
                                if (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("5")){
                                    Intent intent = new Intent(Notification.this, MyVisitorView.class);
                                    startActivity(intent);
                                }
                                else{
                                    Intent intent = new Intent(Notification.this, VisitorView.class);
                                    startActivity(intent);
                                }

                            }

                        }
                        if (pendingRequest.method.equals("PUT")) {
                            // Copies the server's IsRead value onto the row, so the list shows
                            // what was stored even though markAsRead had already set it to true.
                            // The row is found by the position saved in the body, which holds only
                            // while the shown list is unchanged since the click.
                            MyApplication.updatedNotification = pendingRequest.response.getJSONArray("Notifications").getJSONObject(0);
                            int position = Integer.parseInt(pendingRequest.body.getString("position"));
                            JSONObject json = adapter.getItem(position);
                            json.put("IsRead", MyApplication.updatedNotification.getString("IsRead"));
                            adapter.notifyDataSetChanged();
                            // A successful PUT for a row that was unread lowers the stored count by
                            // one. The count is read as a string and written back as a number.
                            if (!pendingRequest.wasRead) {
                                // For example, a stored count of "3" becomes 2.
                                int notificationCount = Integer.parseInt(MyApplication.userData.getString("NotificationCount"));
                                MyApplication.userData.put("NotificationCount", (notificationCount - 1));
                            }
                        }
                        if (pendingRequest.method.equals("DELETE")) {
                            // removeItem already updates the total text. It is set again here
                            // after the redraw.
                            adapter.removeItem(pendingRequest.position);
                            adapter.notifyDataSetChanged();
                            TextView txtTotalNotifications = (TextView) findViewById(R.id.txtTotalNotifications);
                            txtTotalNotifications.setText("All Notifications : " + adapter.getCount());
                        }
                    }
                    else if (pendingRequest.response.getString("Status").equals("NOT OK") && pendingRequest.response.getString("StatusMessage").equals("Authentication Failed")){
                        // The screen closes, but the loop still handles the remaining responses of
                        // this batch.
                        Toast.makeText(Notification.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        // Any other status shows the server's StatusMessage in a dialog.
                        dialogHelper.showMessageDialog(pendingRequest.response.getString("StatusMessage"), Notification.this, "OK, got it!", null);
                    }
                    // PendingRequest does not override equals, so this removes exactly the object
                    // just taken from the end, and the size drops by one on each pass.
                    pendingRequests.remove(pendingRequest);
                }

            }
            catch (JSONException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                e.printStackTrace();
            }
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clears the visibility flag in MyApplication while this screen is paused. onResume sets
        // it again.
        MyApplication.markNotVisible();
    }

    /**
     * Returning false leaves the submit to SearchView's default handling, because filtering
     * already happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        //Here u can get the value "query" which is entered in the search box.
        return false;
    }

    /**
     * Filters on every change of search text. Empty text brings back the full list.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Adapter over a JSONArray. allItems is the full list and items is the list shown; they are
     * the same array until a filter or a removal replaces items. Positions passed to getItem,
     * getItemId, getView and removeItem all index items.
     */
    public class NotificationAdapter extends BaseAdapter implements Filterable {

        private JSONArray items;
        private JSONArray allItems;
        private final Context context;
        private NotificationFilter filter;

        public NotificationAdapter(Context context, JSONArray notifications) {
            this.allItems = notifications;
            this.items = allItems;
            this.context = context;
            // Creates the filter now, so getFilter returns the same instance on every call.
            getFilter();
        }

        @Override
        public int getCount() {
            int l = 0;
            // A missing or empty array counts as 0 rows.
            if (items == null || items.length() == 0){
                return 0;
            }
            else {
                l = items.length();
                return l;
            }
        }
        /**
         * Removes the row at position from the shown list, the same object from the full list, and
         * every entry with the same NotificationId from MyApplication.userData Notifications, then
         * refreshes the total text. Each array is rebuilt by copying every other entry.
         */
        public void removeItem(int position) {

            JSONArray newItems = new JSONArray();
            JSONArray newMasterItems = new JSONArray();
            try {
                // drop the entry from the shown list and from the user's stored notifications
                long idToDelete = Long.parseLong(items.getJSONObject(position).getString("NotificationId"));
                Object removed = items.get(position);
                for (int i = 0; i < items.length(); i++) {
                    if (position != i) {
                        newItems.put(items.get(i));
                    }
                }
                JSONArray newAllItems = new JSONArray();
                for (int i = 0; i < allItems.length(); i++) {
                    // The comparison is by reference: the filtered list holds the very objects in
                    // allItems, so this drops the shown row even when two rows share content.
                    if (allItems.get(i) != removed) {
                        newAllItems.put(allItems.get(i));
                    }
                }
                allItems = newAllItems;
                items = newItems;
                for (int i = 0; i < MyApplication.userData.getJSONArray("Notifications").length(); i++){
                    JSONObject json = MyApplication.userData.getJSONArray("Notifications").getJSONObject(i);
                    if (Long.parseLong(json.getString("NotificationId")) != idToDelete) {
                        newMasterItems.put(json);
                    }
                }
                // If userData has no Notifications array, the exception stops the method after
                // items and allItems were already replaced, and the total text is not updated.
                MyApplication.userData.put("Notifications", newMasterItems);
                TextView txtTotalNotifications = (TextView) findViewById(R.id.txtTotalNotifications);
                txtTotalNotifications.setText("All Notifications : " + getCount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject l = new JSONObject();
            try {
                l = items.getJSONObject(position);
                return l;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return l;
        }

        @Override
        public long getItemId(int position) {
            JSONObject json = new JSONObject();
            long id = 0;
            try {
                json = items.getJSONObject(position);
                id = Long.parseLong(json.getString("NotificationId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // plug a custom layout
            if (convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.activity_notification_item, null);
            }
            TextView txtNotificationType = (TextView)convertView.findViewById(R.id.txtNotificationType);
            TextView txtNotificationHeader = (TextView)convertView.findViewById(R.id.txtNotificationHeader);
            TextView txtNotificationExcerpt = (TextView)convertView.findViewById(R.id.txtNotificationExcerpt);
            TextView txtNotificationDate = (TextView)convertView.findViewById(R.id.txtNotificationDate);
            ImageView ivDeleteNotification = (ImageView)convertView.findViewById(R.id.btnDeleteNotification);
            try {
                JSONObject json = getItem(position);
                txtNotificationHeader.setText(json.getString("NotificationHeader"));
                // IsRead may be a boolean from the server or the string copied back in
                // handleResponses. getString yields "true" for both, so read rows are drawn normal
                // and unread rows bold.
                if (json.getString("IsRead").equals("true")) {
                    txtNotificationHeader.setTypeface(Typeface.create(txtNotificationHeader.getTypeface(), Typeface.NORMAL));
                }
                else{
                    txtNotificationHeader.setTypeface(Typeface.create(txtNotificationHeader.getTypeface(), Typeface.BOLD));
                }
                txtNotificationExcerpt.setText(json.getString("NotificationExcerpt"));
                // Each NotificationType from 1 to 7 sets one letter, and types 6 and 7 share "V".
                if (json.getString("NotificationType").equals("1")) {
                    txtNotificationType.setText("N");
                }
                if (json.getString("NotificationType").equals("2")) {
                    txtNotificationType.setText("R");
                }
                if (json.getString("NotificationType").equals("3")) {
                    txtNotificationType.setText("B");
                }
                if (json.getString("NotificationType").equals("4")) {
                    txtNotificationType.setText("S");
                }
                if (json.getString("NotificationType").equals("5")) {
                    txtNotificationType.setText("T");
                }
                if (json.getString("NotificationType").equals("6")) {
                    txtNotificationType.setText("V");
                }
                if (json.getString("NotificationType").equals("7")) {
                    txtNotificationType.setText("V");
                }
                // Only the leading year-month-day part of CreatedDate is parsed; parse stops there
                // and ignores the time that follows. The list then shows the date as
                // day/month/year.
                DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                DateFormat nativeFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date date = serverFormat.parse(json.getString("CreatedDate"));
                txtNotificationDate.setText(nativeFormat.format(date));
                // The listener keeps the position this view was bound with and is replaced each
                // time the view is rebound. A click queues the DELETE and sends it right away.
                ivDeleteNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long id = getItemId(position);
                        Notification.selectedItemId = id;
                        deleteNotification(Notification.selectedItemId, position);
                        new SendRequestsTask().execute();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        @Override
        public Filter getFilter(){
            if (filter == null){
                filter = new NotificationFilter();
            }
            return filter;
        }
        /**
         * Filters on Filter's worker thread. Every query is matched against allItems, so a new
         * query is never narrowed by the previous result.
         */
        private class NotificationFilter extends Filter {

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                JSONArray tempList = new JSONArray();
                // match the text against header and excerpt
                if (constraint != null && constraint.length() > 0) {
                    for (int i = 0; i < allItems.length(); i++) {
                        try {
                            JSONObject item = allItems.getJSONObject(i);
                            // The test is a case-insensitive substring match, so "bill" matches
                            // the header "Water Bill due". A row whose header matches is kept even
                            // without an excerpt, and a row with no header is skipped.
                            if (item.getString("NotificationHeader").toLowerCase().contains(constraint.toString().toLowerCase())
                                    || item.getString("NotificationExcerpt").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempList.put(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    results.count = tempList.length();
                    results.values = tempList;
                } else {
                    // A null or empty query returns the full array itself, so items and allItems
                    // become the same array again.
                    results.count = allItems.length();
                    results.values = allItems;
                }
                return results;

            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, replacing the shown array and redrawing. Earlier
                // positions now index the new array.
                items = (JSONArray)results.values;
                notifyDataSetChanged();
            }
        }
    }
}
