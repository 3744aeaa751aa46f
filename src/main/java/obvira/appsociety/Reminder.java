/*
 * Lists the society's payment reminders and opens ReminderDetails to create a new one. onCreate
 * starts a ReminderFetchTask GET carrying the society id and auth token. Its handleResponse passes
 * a successful reply to showReminders, which wraps the PaymentReminders array in a
 * JsonListAdapter. That adapter is kept in a static field so ReminderDetails can add a newly
 * created reminder to the list shown here. An authentication failure closes the screen with a
 * toast; other server errors appear in a dialog.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Reminder extends BaseActivity {

    /**
     * Static, so all Reminder screens and their tasks share one instance.
     */
    static SocietyActivity dialogs = new SocietyActivity();
    ListView reminderList;
    /**
     * Public and static so ReminderDetails can reach the list. It stays null until a fetch
     * succeeds, and showReminders replaces it with a fresh adapter each time.
     */
    public static JsonListAdapter reminderAdapter = null;
    long reminderId = 0;

    protected void loadReminders(){
        try {
            // The society id and token travel in the params map rather than in the URL.
            final URL fetchURL = new URL("https://server.example/api/paymentreminder");
            HashMap<String, String> inputSettings = new HashMap<String, String>();
            inputSettings.put("_SocietyId",String.valueOf(MyApplication.societyId));
            inputSettings.put("_AuthToken",String.valueOf(MyApplication.authToken));
            final ReminderFetchTask reminderFetch = new ReminderFetchTask();
            reminderFetch.url = fetchURL;
            reminderFetch.params = inputSettings;
            reminderFetch.method = "GET";
            reminderFetch.progressMessage = "Getting Reminders...";
            reminderFetch.execute();

        } catch (MalformedURLException  e) {
            e.printStackTrace();
        }
    }
    protected void showReminders(JSONObject jsonResponse){
        reminderList = findViewById(R.id.lvReminder);
        JSONArray remindersArray = new JSONArray();
        try {
            // isNull is true both for a missing key and for a JSON null, so either case gives an
            // empty list rather than an exception.
            if (!(jsonResponse.isNull("PaymentReminders"))){
                remindersArray = jsonResponse.getJSONArray("PaymentReminders");
            }
            reminderAdapter = new JsonListAdapter(Reminder.this,remindersArray);
            reminderAdapter.layoutName = "activity_listview_item_texticon";
            reminderAdapter.listType = "Reminder";
            // The adapter gets the window's root view as its header view, and idKey names the
            // field that identifies each row.
            reminderAdapter.headerView = findViewById(android.R.id.content).getRootView();
            reminderAdapter.idKey = "PaymentReminderId";
            reminderList.setAdapter(reminderAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the reply could not be read, so the list still takes part in context
        // menus.
        registerForContextMenu(reminderList);
    }

    protected void showWelcome() {
        TextView welcome = findViewById(R.id.txtWelcome);

        // Falls back to a generic greeting when no society is loaded. If the society object or its
        // short name is missing, the exception is logged and the layout's own text stays.
        if (MyApplication.societyData == null){
            welcome.setText("Welcome to App Society");
        }else{
            try {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                welcome.setText("Welcome to " + society.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        CrashReporter crashReporting = new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The fetch is asynchronous, so the welcome line below appears before the reminders
        // arrive.
        loadReminders();

        showWelcome();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_reminder, menu);
        MenuItem itemClose = menu.findItem(R.id.action_new_reminder);
        // The new-reminder item's icon is tinted white so it shows on the toolbar.
        Drawable drawClose = itemClose.getIcon();
        drawClose.setTint(Color.WHITE);
        return true;
    }

    @Override
    protected void onDestroy() {
        // ReminderDetails adds to the shared adapter while this screen is kept; let go only once it
        // closes, and only if no newer screen has set its own.
        if (isFinishing() && reminderList != null && reminderList.getAdapter() == reminderAdapter)
            reminderAdapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back, returning to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_new_reminder) {
            // Without the SR permission, a toast is shown and the click falls through to the
            // default handling below.
            if (dialogs.canAdd("SR")){
                // 1 opens the details screen for a new reminder
                MyApplication.detailsMode = 1;
                startActivity(new Intent(this,ReminderDetails.class));
                return true;
            }else{
                Toast.makeText(this, "You don't have permissions to send reminders", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //** HTTP REQUEST Task Class

    public class ReminderFetchTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Assigned by loadReminders before execute(); params carries the society id and auth
         * token, and no body is sent.
         */
        public URL url;
        public HashMap params;
        public String progressMessage = "";
        public String method = "GET";

        LoadingDialog loading = new LoadingDialog(Reminder.this);
        HttpRequester api;

        /**
         * Runs off the main thread; the requester's reply goes unchanged to onPostExecute.
         */
        protected JSONObject requestInBackground(Void... voids) {
            JSONObject jsonResponse;

            jsonResponse = api.requestObject(url.toString(),method, params, null, Reminder.this);
            return jsonResponse;
        }

        protected void handleResponse(JSONObject jsonResponse){
            try {
                // Dismissed first, so every branch below, including the JSONException path, leaves
                // no loading dialog on screen.
                loading.dismiss();
                if (jsonResponse.getString("Status").equals("OK")){
                    if (method.equals("GET")){
                        showReminders(jsonResponse);
                    }
                    loading.dismiss();

                }else{
                    // An expired token cannot be recovered on this screen, so it closes and the
                    // user is told to restart.
                    if (jsonResponse.getString("Status").equals("NOT OK") && (jsonResponse.getString("StatusMessage").equals("Authentication Failed"))){
                        Toast.makeText(Reminder.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        Reminder.this.finish();
                    }else {
                        TableLayout layoutFailure = findViewById(R.id.tblMain);
                        dialogs.showMessageDialog(jsonResponse.getString("StatusMessage"),Reminder.this,"OK, got it!",null);
                    }

                }
            } catch (JSONException e) {
                loading.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return requestInBackground(voids);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            handleResponse(jsonObject);
        }

        @Override
        protected void onPreExecute() {
            // The message comes from progressMessage, so the caller must assign it before
            // execute(). The requester is created here, before doInBackground needs it.
            loading.setMessage(progressMessage);
            loading.showDialog();
            loading.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

}
