/*
 * Shows the user's notifications in a searchable, swipe-to-refresh list and turns list taps and
 * delete clicks into server calls. Each queue method appends an ApiRequest to pendingRequests and
 * sends nothing; nothing goes out until a NotificationsFetchTask is executed. That task takes the
 * whole queue in onPreExecute, sends the requests in queue order on a background thread, then
 * handles the responses on the main thread starting from the last one queued. Fetched
 * notifications are cached in MyApplication.notificationsData, so a recreated view reuses them
 * instead of asking the server again. The static notificationAdapter holds both the full and the
 * filtered array, and response handling updates it.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.BillDetails;
import obvira.appsociety.MyApplication;
import obvira.appsociety.MyVisitorView;
import obvira.appsociety.NoticeView;
import obvira.appsociety.R;
import obvira.appsociety.RequestView;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.visitor_managment.VisitorView;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.HttpRequester;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SearchView listener so that text typed in the toolbar search box filters the
 * adapter as it changes.
 */
@SuppressLint("NonConstantResourceId")
public class NotificationsFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    /**
     * Null until the first showNotifications call, and replaced by a new adapter on each later
     * call; onQueryTextChange and onPostExecute act on whichever adapter is current.
     */
    public static NotificationAdapter notificationAdapter;
    /**
     * Written on item click and on delete click with the NotificationId parsed by getItemId, or 0
     * if that lookup failed.
     */
    public static long selectedNotificationId = 0;
    /**
     * Created in onViewCreated and shown by a task's onPreExecute. After a task finishes normally
     * it is dismissed and set to null, so later tasks show no dialog until the view is created
     * again.
     */
    private LoadingDialog loadingDialog;
    /**
     * Raw list of ApiRequest objects; each task's onPreExecute takes this list and puts a new
     * empty one here, so calls queued while a task runs wait for the next task.
     */
    ArrayList pendingRequests = new ArrayList();
    /**
     * This field and the two below are null until ButterKnife.bind runs in onViewCreated.
     */
    @BindView(R.id.lvNotifications)
    ListView listView;

    @BindView(R.id.notifications_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.txtTotalNotifications)
    TextView totalTextView;

    /**
     * Queues a DELETE on the usernotification resource with the id appended to the path, e.g. id
     * 42 gives ".../usernotification/42". pos is kept so onPostExecute can remove that row from
     * the adapter once the server answers OK. If the URL is malformed the error is printed and
     * nothing is queued; the caller still has to execute a task.
     */
    private void queueDeleteRequest(Long delNotificationId, int pos) {
        try {

            String NotificationURLMain = "https://api.appsociety.in/api/usernotification/" + delNotificationId;
            URL url = new URL(NotificationURLMain);

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "DELETE";
            apiRequest.position = pos;
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the cached array when one exists, so reopening the screen makes no network call; only a
     * swipe refresh bypasses the cache.
     */
    private void loadNotifications() {
        if (MyApplication.notificationsData == null) {
            queueUserNotificationsRequest("UserId");
            new NotificationsFetchTask().execute();
        } else {
            showNotifications(MyApplication.notificationsData);
        }
    }

    /**
     * Always fetches again; the spinner turned on here is turned off at the start of
     * onPostExecute.
     */
    private void refreshNotifications() {
        swipeRefreshLayout.setRefreshing(true);
        queueUserNotificationsRequest("UserId");
        new NotificationsFetchTask().execute();
    }

    private void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> refreshNotifications());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notification, menu);
        // Connects the search widget to the activity's searchable configuration and routes its
        // text changes to onQueryTextChange.
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchunits).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        // requireContext would throw when the fragment is not attached, so the text-colour step is
        // skipped in that case.
        if (isAttached()) {
            // Looks up the framework's search text field by its resource name so that its text can
            // be drawn in colorWhite.
            TextView searchText = searchView.findViewById(searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null));
            searchText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to come first because loadNotifications can reach showNotifications, which
        // uses listView and totalTextView.
        ButterKnife.bind(this, view);
        // Created before loadNotifications, because the task started there shows this dialog in
        // its onPreExecute.
        this.loadingDialog = new LoadingDialog(this.getParentFragmentManager());
        initRootView(view);
        setupToolbar(R.id.toolbar, view, "Notifications");
        setHasOptionsMenu(true);
        loadNotifications();
        setupRefreshListener();
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Builds a new adapter over the given array, so any search text typed earlier no longer
     * filters the list. A tap queues a mark-as-read PUT and then, depending on NotificationType, a
     * detail GET, and one task sends both. Type "4" opens a dialog straight away without a
     * request; any other type not listed only marks the row as read.
     */
    protected void showNotifications(JSONArray notificationsArray) {
        if (isAttached()) {

            notificationAdapter = new NotificationAdapter(requireContext(), notificationsArray);
            listView.setAdapter(notificationAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Positions refer to the adapter's current, possibly filtered, items array,
                    // not to the full list.
                    selectedNotificationId = listView.getAdapter().getItemId(pos);
                    JSONObject notification = (JSONObject) listView.getAdapter().getItem(pos);
                    // Queued before the detail request, so onPostExecute handles it last, after
                    // the detail response has started its activity.
                    queueMarkAsReadRequest(notification, pos);
                    try {
                        if (notification.getString("NotificationType").equals("1")) {
                            queueNoticeRequest(notification.getString("ObjectId"));
                        }
                        if (notification.getString("NotificationType").equals("2")) {
                            queueUserRequestRequest(notification.getString("ObjectId"));
                        }
                        if (notification.getString("NotificationType").equals("3")) {
                            queueBillRequest(notification.getString("ObjectId"));
                        }
                        // Type "4" is shown from the row's own data at once; the task executed
                        // below still sends the mark-as-read PUT.
                        if (notification.getString("NotificationType").equals("4")) {
                            showSystemNotification(pos);
                        }
                        // Types "6" and "7" both fetch the visitor; the 0 or 1 chooses the result
                        // type "Visitor" or "VisitorAction", which later picks the screen to open.
                        if (notification.getString("NotificationType").equals("6")) {
                            queueVisitorRequest(notification.getString("ObjectId"), 0);
                        }
                        if (notification.getString("NotificationType").equals("7")) {
                            queueVisitorRequest(notification.getString("ObjectId"), 1);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // Sends everything in the queue, including any request queued earlier that no
                    // task has sent yet.
                    new NotificationsFetchTask().execute();
                }
            });
            // Right after construction items and allItems are the same array, so this is the full
            // unfiltered count.
            int noOfNotifications = notificationAdapter.getCount();
            totalTextView.setText("All Notifications : " + noOfNotifications);
        }
    }
    /**
     * Queues a GET for one bill by id. The "Bill" result type makes onPostExecute store element 0
     * of the response's Bills array in MyApplication.billData and open BillDetails.
     */
    protected void queueBillRequest(String BillId) {
        try {

            String userGetBillsURLMain = "https://api.appsociety.in/api/bill/" + BillId;
            URL url = new URL(userGetBillsURLMain);

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            urlParams.put("_IdType", "BillId");

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "GET";
            apiRequest.resultType = "Bill";
            apiRequest.progressMessage = "Getting Bill...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is whatever the click handler passes, the notification's ObjectId, and it is
     * sent as query parameter id. A "Notice" result stores the response's _Notice object in
     * MyApplication.selectedNotice and opens NoticeView.
     */
    protected void queueNoticeRequest(String NotificationId) {
        try {

            URL url = new URL("https://api.appsociety.in/api/notice");

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("id", NotificationId);
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "GET";
            apiRequest.resultType = "Notice";
            apiRequest.progressMessage = "Getting Notice...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the list fetch for the current user; _id comes from MyApplication.userData's UserId.
     * If that key is missing, the JSONException is printed and nothing is queued, so the task the
     * caller executes sends nothing and only clears the spinner and dialog.
     */
    protected void queueUserNotificationsRequest(String notificationIdType) {
        try {

            URL url = new URL("https://api.appsociety.in/api/usernotification");

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            urlParams.put("_id", MyApplication.userData.getString("UserId"));
            urlParams.put("_idType", notificationIdType);

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "GET";
            apiRequest.resultType = "Notification";
            apiRequest.progressMessage = "Getting Notifications...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a GET on the request resource with the ObjectId, _IdType "UserRequestId" and
     * _StatusId "0". onPostExecute keeps the first element of the Requests array as
     * MyApplication.currentRequest and opens RequestView.
     */
    protected void queueUserRequestRequest(String NotificationId) {
        try {

            URL url = new URL("https://api.appsociety.in/api/request");

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_Id", NotificationId);
            urlParams.put("_IdType", "UserRequestId");
            urlParams.put("_StatusId", "0");
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));


            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "GET";
            apiRequest.resultType = "Request";
            apiRequest.progressMessage = "Getting Request...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the notification stored in the adapter at pos in a dialog, with no network call.
     * CreatedDate is parsed as "yyyy-MM-dd'T'HH:mm:ss" and shown as "dd/MM/yyyy HH:mm:ss" in the
     * default locale. If a key is missing or the date does not parse, the dialog still opens with
     * whatever fields were filled before the failure.
     */
    protected void showSystemNotification(int pos) {
        if (isAttached()) {
            View dialogNotificationView = getLayoutInflater().inflate(R.layout.activity_notification_system, null, false);
            TextView txtHeading = dialogNotificationView.findViewById(R.id.txtHeading);
            TextView txtDate = dialogNotificationView.findViewById(R.id.txtCreated);
            TextView txtExcerpt = dialogNotificationView.findViewById(R.id.txtExcerpt);

            AlertDialog.Builder dialogNotification = new AlertDialog.Builder(requireContext());
            // pos indexes the filtered items array, the same array the click handler read from.
            JSONObject notification = notificationAdapter.getItem(pos);
            SimpleDateFormat targetDateFormat;
            DateFormat fromFormat;

            try {
                txtHeading.setText(notification.getString("NotificationHeader"));
                fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                targetDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String startDate = notification.getString("CreatedDate");
                txtDate.setText("Sent on " + targetDateFormat.format(fromFormat.parse(startDate)));
                txtExcerpt.setText(notification.getString("NotificationExcerpt"));
            }
            catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
            dialogNotification.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogNotification.setTitle("System Notification");
            dialogNotification.setView(dialogNotificationView);
            AlertDialog alertDialog = dialogNotification.create();
            alertDialog.show();
        }
    }


    /**
     * Returning false lets SearchView carry out its default submit action; filtering happens in
     * onQueryTextChange instead.
     */
    @Override
    public boolean onQueryTextSubmit(final String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String text) {
        // The adapter is null until notifications have been shown once; filtering runs
        // asynchronously, and empty text restores the full list.
        if (notificationAdapter != null) {
            notificationAdapter.getFilter().filter(text);
        }
        return true;
    }

    /**
     * Queues a visitor lookup by id with empty date-range parameters and _AddlId "0". A
     * resultFormat other than 0 or 1 leaves resultType empty, and onPostExecute then ignores the
     * GET response.
     */
    protected void queueVisitorRequest(String VisitorId, final int resultFormat) {
        try {

            URL url = new URL("https://api.appsociety.in/api/visitor");
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            urlParams.put("_Id", String.valueOf(VisitorId));
            urlParams.put("_IdType", "VisitorId");
            urlParams.put("_DateFrom", "");
            urlParams.put("_DateTo", "");
            urlParams.put("_AddlId", "0");

            NotificationsFragment.ApiRequest apiRequest = new NotificationsFragment.ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "GET";
            if (resultFormat == 0) {
                apiRequest.resultType = "Visitor";
            }
            if (resultFormat == 1) {
                apiRequest.resultType = "VisitorAction";
            }
            apiRequest.progressMessage = "Getting Visitor...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes the notification object itself. It is the instance held in the adapter's arrays, so
     * its row is drawn as read on the next redraw, before the server answers. The earlier IsRead
     * value is saved in wasRead so that the unread counter only drops for rows that were unread.
     * The row position travels in the body and is read back in onPostExecute.
     */
    protected void queueMarkAsReadRequest(JSONObject notification, int pos) {
        try {
            String URLString = "https://api.appsociety.in/api/usernotification?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(URLString);

            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParams.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.url = url.toString();
            apiRequest.queryParams = urlParams;
            apiRequest.method = "PUT";
            apiRequest.wasRead = notification.optBoolean("IsRead");
            notification.put("IsRead", true);
            notification.put("position", pos);
            apiRequest.body = notification;
            apiRequest.progressMessage = "Saving Notification...";
            this.pendingRequests.add(apiRequest);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One queued call and, after the task runs, its server response. resultType only matters for
     * GET; position is read only for DELETE; body and wasRead are set only for the PUT; body stays
     * null for the other calls.
     */
    public static class ApiRequest {
        public String url = "";
        public String method = "";
        public String resultType = "";
        public String progressMessage = "";
        public JSONObject body = null;
        /**
         * Null until doInBackground stores what the HTTP call returned.
         */
        public JSONObject response;
        public HashMap queryParams;
        public int position = 0;
        public boolean wasRead = false;
    }

    /**
     * items is the array being shown, which may be filtered, and allItems is the full array. Both
     * start as the same instance. The class is an inner class so that it can update totalTextView
     * and queue deletes on the fragment.
     */
    public class NotificationAdapter extends BaseAdapter implements Filterable {
        private final Context context;
        private NotificationFilter filter;
        private JSONArray allItems;
        private JSONArray items;


        public NotificationAdapter(Context context, JSONArray items) {
            this.allItems = items;
            this.items = items;
            this.context = context;
            // Creates the filter up front; getFilter creates it only when it is still null, so
            // later calls reuse it.
            this.getFilter();
        }

        /**
         * A bad position gives back a new empty JSONObject instead of throwing, so callers only
         * fail later when they read a key from it.
         */
        @Override
        public JSONObject getItem(int position) {
            JSONObject returnVal = new JSONObject();
            try {
                returnVal = this.items.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnVal;
        }

        /**
         * The row is removed from the shown items, from allItems and, by NotificationId, from
         * userData's Notifications.
         */
        public void removeItem(int position) {
            JSONArray tempNotifications = new JSONArray();
            JSONArray tempArr1 = new JSONArray();
            try {
                // The id is read before the arrays are rebuilt, because it is needed to match
                // entries in userData afterwards.
                long NotificationId = Long.parseLong(this.items.getJSONObject(position).getString("NotificationId"));
                for (int i = 0; i < this.items.length(); i++) {
                    if (position != i) {
                        tempNotifications.put(this.items.get(i));
                    }
                }
                Object removed = this.items.get(position);
                JSONArray newAllItems = new JSONArray();
                // allItems is matched by object identity, which works because filtered arrays hold
                // the same objects as allItems. For example, with allItems [A,B,C] and items
                // [A,C], removing position 1 leaves items [A] and allItems [A,B].
                for (int i = 0; i < allItems.length(); i++) {
                    if (allItems.get(i) != removed) {
                        newAllItems.put(allItems.get(i));
                    }
                }
                allItems = newAllItems;
                items = tempNotifications;
                // items and allItems are already replaced at this point, so a JSONException in
                // this loop leaves the adapter updated while userData keeps the old Notifications
                // array.
                for (int i = 0; i < MyApplication.userData.getJSONArray("Notifications").length(); i++) {
                    JSONObject tempObj = MyApplication.userData.getJSONArray("Notifications").getJSONObject(i);
                    if (Long.parseLong(tempObj.getString("NotificationId")) != NotificationId) {
                        tempArr1.put(tempObj);
                    }
                }
                MyApplication.userData.put("Notifications", tempArr1);
                int noOfNotifications = this.getCount();
                totalTextView.setText("All Notifications : " + noOfNotifications);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns 0 when no array is set or it is empty.
         */
        @Override
        public int getCount() {
            int returnInt = 0;
            if (this.items != null && this.items.length() != 0) {
                returnInt = this.items.length();
            }

            return returnInt;
        }

        @Override
        public Filter getFilter() {
            if (this.filter == null) {
                this.filter = new NotificationFilter();
            }
            return this.filter;
        }

        @Override
        public long getItemId(int position) {

            // Falls back to 0 when the row or its NotificationId key cannot be read.
            long returnVal = 0;
            JSONObject notification = new JSONObject();
            try {
                notification = this.items.getJSONObject(position);
                returnVal = Long.parseLong(notification.getString("NotificationId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnVal;

        }

        /**
         * Reuses convertView when one is given and fills it from the item at position in the
         * current items array.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup vg) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_notification_item, null);
            }
            TextView type = (TextView) convertView.findViewById(R.id.txtNotificationType);
            TextView header = (TextView) convertView.findViewById(R.id.txtNotificationHeader);
            TextView excerpt = (TextView) convertView.findViewById(R.id.txtNotificationExcerpt);
            TextView date = (TextView) convertView.findViewById(R.id.txtNotificationDate);
            ImageView btnDelete = (ImageView) convertView.findViewById(R.id.btnDeleteNotification);
            SimpleDateFormat targetDateFormat;
            DateFormat fromFormat;
            try {
                JSONObject notification = getItem(position);
                header.setText(notification.getString("NotificationHeader"));
                // IsRead is compared as a string, so a Boolean true set by queueMarkAsReadRequest
                // and a "true" string from the server both give a normal-weight header.
                if (notification.getString("IsRead").equals("true")) {
                    header.setTypeface(Typeface.create(header.getTypeface(), Typeface.NORMAL));
                } else {
                    header.setTypeface(Typeface.create(header.getTypeface(), Typeface.BOLD));
                }

                excerpt.setText(notification.getString("NotificationExcerpt"));
                if (notification.getString("NotificationType").equals("1")) {
                    type.setText("N");
                } else if (notification.getString("NotificationType").equals("2")) {
                    type.setText("R");
                } else if (notification.getString("NotificationType").equals("3")) {
                    type.setText("B");
                } else if (notification.getString("NotificationType").equals("4")) {
                    type.setText("S");
                } else if (notification.getString("NotificationType").equals("5")) {
                    type.setText("T");
                } else if (notification.getString("NotificationType").equals("6")) {
                    type.setText("V");
                } else if (notification.getString("NotificationType").equals("7")) {
                    type.setText("V");
                }
                // Only the leading "yyyy-MM-dd" part is parsed, because DateFormat.parse(String)
                // ignores text after the match, so a CreatedDate that includes a time still gives
                // a day-only label.
                fromFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                targetDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String startDate = notification.getString("CreatedDate");
                date.setText(targetDateFormat.format(fromFormat.parse(startDate)));


                // The listener is set again on every bind, so a recycled row deletes its current
                // position. The row is removed only after the server returns OK in onPostExecute.
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedNotificationId = getItemId(position);
                        queueDeleteRequest(selectedNotificationId, position);
                        new NotificationsFetchTask().execute();
                    }
                });

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }


        /**
         * performFiltering runs on the Filter's worker thread and reads allItems; publishResults
         * runs on the main thread and replaces items.
         */
        private class NotificationFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                final JSONArray filteredArray = new JSONArray();

                // case-insensitive match on header or excerpt
                if (constraint != null && constraint.length() > 0) {

                    // Both sides are lower-cased, so the text "Water" matches a header containing
                    // "water supply"; an entry missing either key is printed and skipped.
                    for (int i = 0; i < allItems.length(); i++) {
                        try {
                            JSONObject currObj = allItems.getJSONObject(i);
                            if (currObj.getString("NotificationHeader").toLowerCase().contains(constraint.toString().toLowerCase())
                                    || currObj.getString("NotificationExcerpt").toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredArray.put(currObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filterResults.count = filteredArray.length();
                    filterResults.values = filteredArray;

                } else {
                    // Empty text hands back allItems itself, so items and allItems are the same
                    // instance again.
                    filterResults.count = allItems.length();
                    filterResults.values = allItems;
                }


                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {

                items = (JSONArray) filterResults.values;
                notifyDataSetChanged();

            }
        }
    }


    /**
     * Sends one snapshot of the queue in order and applies the results on the main thread. Two
     * tasks can be running at once, each with its own list.
     */
    public class NotificationsFetchTask extends AsyncTask<Void, Void, ArrayList> {

        HttpRequester apiService;
        ArrayList requests;
        Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) {
                loadingDialog.showDialog();
                loadingDialog.setMessage("Working...");
                loadingDialog.setCancelable(false);
            }


            this.apiService = new HttpRequester();
            // The task takes the current list and gives the fragment a new one, so calls queued
            // after this point belong to the next task.
            this.requests = NotificationsFragment.this.pendingRequests;
            NotificationsFragment.this.pendingRequests = new ArrayList();
            // The context is captured here on the main thread, so doInBackground does not have to
            // call into the fragment.
            this.context = requireContext();
        }

        @Override
        protected ArrayList doInBackground(Void... arg0) {
            // This is the queue taken over in onPreExecute. Requests queued later go to a new
            // pendingRequests list.
            ArrayList tempRequests = this.requests;

            JSONObject tempResponse = null;
            for (int i = 0; i < tempRequests.size(); i++) {
                NotificationsFragment.ApiRequest tempRequest = (NotificationsFragment.ApiRequest) tempRequests.get(i);
                // Requests are sent one after another in the order they were queued; each result
                // is stored on its own request.
                tempResponse = this.apiService.requestObject(tempRequest.url, tempRequest.method, tempRequest.queryParams, tempRequest.body, this.context);
                tempRequest.response = tempResponse;
            }


            return tempRequests;
        }

        @Override
        protected void onPostExecute(ArrayList results) {
            // When the fragment is detached, the results are not applied.
            if (!isAttached()) return;

            try {
                swipeRefreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // Handles requests from the last to the first, taking each from the end and then
                // removing it by identity.
                while (!results.isEmpty()) {
                    NotificationsFragment.ApiRequest tempRequest = (NotificationsFragment.ApiRequest) results.get(results.size() - 1);
                    // A response whose Status is "OK" is handled by HTTP method; any other status
                    // ends in one of the two branches below.
                    if (tempRequest.response.getString("Status").equals("OK")) {
                        if (tempRequest.method.equals("GET")) {
                            if (tempRequest.resultType.equals("Notification")) {
                                MyApplication.notificationsData = tempRequest.response.getJSONArray("Notifications");
                                showNotifications(MyApplication.notificationsData);
                            }
                            if (tempRequest.resultType.equals("Notice")) {
                                MyApplication.selectedNotice = tempRequest.response.getJSONObject("_Notice");
                                Intent i = new Intent(requireContext(), NoticeView.class);
                                startActivity(i);
                            }
                            if (tempRequest.resultType.equals("Request")) {
                                MyApplication.currentRequest = tempRequest.response.getJSONArray("Requests").getJSONObject(0);
                                Intent i = new Intent(requireContext(), RequestView.class);
                                startActivity(i);
                            }
                            if (tempRequest.resultType.equals("Bill"))
                            {
                                MyApplication.billData = tempRequest.response.getJSONArray("Bills").getJSONObject(0);
                                Intent i = new Intent(requireContext(), BillDetails.class);
                                startActivity(i);
                            }
                            if (tempRequest.resultType.equals("Visitor")) {
                                MyApplication.selectedVisitor = tempRequest.response.getJSONArray("Visitors").getJSONObject(0);
                                Intent i = new Intent(requireContext(), MyVisitorView.class);
                                startActivity(i);
                            }
                            if (tempRequest.resultType.equals("VisitorAction")) {
                                MyApplication.selectedVisitor = tempRequest.response.getJSONArray("Visitors").getJSONObject(0);
                                // UserTypeId "2" or "5" opens MyVisitorView; any other value opens
                                // VisitorView.
                                if (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("5")) {
                                    Intent i = new Intent(requireContext(), MyVisitorView.class);
                                    startActivity(i);
                                } else {
                                    Intent i = new Intent(requireContext(), VisitorView.class);
                                    startActivity(i);
                                }
                            }

                        }
                        if (tempRequest.method.equals("PUT")) {
                            MyApplication.notificationData = tempRequest.response.getJSONArray("Notifications").getJSONObject(0);
                            // position was put into the body as an int, and getString turns it
                            // into text, so 3 becomes "3" and parses back to 3.
                            int pos = Integer.parseInt(tempRequest.body.getString("position"));
                            // Copies the IsRead value returned by the server onto the row at that
                            // position in the adapter's current items.
                            notificationAdapter.getItem(pos).put("IsRead", MyApplication.notificationData.getString("IsRead"));
                            notificationAdapter.notifyDataSetChanged();
                            // The count drops by one for each successful PUT of a row that was
                            // unread.
                            if (!tempRequest.wasRead) {
                                // getString accepts a number or a string stored under
                                // NotificationCount; for example "5" is stored back as the int 4.
                                int noOfNotifications = Integer.parseInt(MyApplication.userData.getString("NotificationCount")) - 1;
                                MyApplication.userData.put("NotificationCount", noOfNotifications);
                            }
                        }
                        if (tempRequest.method.equals("DELETE")) {
                            // The position is the one captured when the delete button was clicked,
                            // taken from the items array as it was then.
                            notificationAdapter.removeItem(tempRequest.position);
                            notificationAdapter.notifyDataSetChanged();
                            int noOfNotifications = notificationAdapter.getCount();
                            totalTextView.setText("All Notifications : " + noOfNotifications);
                        }
                    } else if (tempRequest.response.getString("Status").equals("NOT OK") && tempRequest.response.getString("StatusMessage").equals("Authentication Failed")) {
                        // An expired token closes the hosting activity after showing the toast.
                        Toast.makeText(NotificationsFragment.this.requireContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        NotificationsFragment.this.requireActivity().finish();
                    } else {
                        // Any other failure passes the server's StatusMessage to the base
                        // fragment's message dialog.
                        NotificationsFragment.this.utils.showMessageDialog(tempRequest.response.getString("StatusMessage"), NotificationsFragment.this.requireContext(), "OK, got it!", null);
                    }
                    results.remove(tempRequest);
                }
            } catch (JSONException e) {

                // A JSONException stops the loop, so any requests not yet handled are dropped; the
                // dialog is dismissed here but the field keeps its reference.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }


}
