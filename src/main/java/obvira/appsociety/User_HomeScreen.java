/*
 * Runs the society app's home screen: a grid of twelve feature tiles, a navigation drawer whose
 * entries depend on permission checks, and an options menu of links and screens. onCreate first
 * stores screen and action-bar sizes in static MyApplication fields, and only then attaches the
 * grid adapter, which reads those sizes to size every cell. It then starts four background
 * requests for the society definition, settings, owners and renters. Their results land in other
 * static MyApplication fields, and the owner and renter loads read and write per-society
 * refresh-date files. Drawer clicks are matched by title, not position, because the entries
 * present vary from user to user.
 */
package obvira.appsociety;

import obvira.appsociety.ui.MainActivity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.MenuClickListener;
import app.common.SocietyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Activity that owns the home grid and drawer. It shares state with the rest of the app only
 * through MyApplication static fields and the appUtils helper.
 */
public class User_HomeScreen extends AppCompatActivity {

    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate to the adapter the grid actually uses. It stays null until the first
     * onCreate has run.
     */
    public static HomeGridAdapter homeAdapter = null;

    DrawerLayout drawerLayout;
    RelativeLayout drawerPane;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * Helper used here for permission checks (canView), internal file reads and writes, image
     * downloads and message dialogs.
     */
    SocietyActivity appUtils = new SocietyActivity();

    /**
     * Fixed set of tiles with no backing data. A tile's position indexes both the label array and
     * the icon switch in getView, and the grid's click listener hands that same position to
     * MenuClickListener.
     */
    public static class HomeGridAdapter extends BaseAdapter {
        private Context context;

        /**
         * Order matters: index 6 gets the notification badge and index 11 is drawn in gray.
         * Reordering or inserting labels also shifts icons and click targets, which are keyed by
         * position elsewhere.
         */
        public String[] items = {"Society Directory", "Important Contacts", "My Accounts", "Notice Board", "Member Requests",
                "My Visitors", "Notification Center", "Society Accounts", "Reports", "Polls", "Document Library", "Tasks"};

        public HomeGridAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return items.length;
        }

        /**
         * Tiles carry no data object; callers work from the position alone.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // Builds a grid cell sized to fit three columns and four rows of the screen
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled cell when the grid offers one, and inflates a new one only on
            // first use.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.activity_user_home_screen_item, null);
            } else {
                view = convertView;
            }

            int availableWidth = MyApplication.screenWidth;
            // Height left for four rows is the screen minus the action bar and a fixed 140 px
            // margin. For example, a 1080x1920 screen with a 168 px bar gives 1612, so cells are
            // 360 wide (1080/3) and 403 high (1612/4).
            int availableHeight = MyApplication.screenHeight -
                    MyApplication.actionBarSize -
                    140;
            int wd = availableWidth / 3;
            int ht = availableHeight / 4;
            LinearLayout.LayoutParams currentSize = new LinearLayout.LayoutParams(wd, ht);
            GridView.LayoutParams parms = new GridView.LayoutParams(currentSize);
            view.setLayoutParams(parms);

            TextView txtItem = view.findViewById(R.id.txtItem);
            ImageView imgItem = view.findViewById(R.id.imgItem);
            TextView txtNotCnt = view.findViewById(R.id.txtNotCnt);
            // About a third of the cell height, less 20 px, goes to the label strip. With ht = 403
            // this is (403-20)/3 = 127 in integer division.
            int hd = (ht - 20) / 3;

            // The icon area takes what remains after 30 px and the label strip. With the numbers
            // above that is 340 wide and 403-30-127 = 246 high.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(wd - 20, ht - 30 - hd);
            LinearLayout lyitem = view.findViewById(R.id.llItem);
            lyitem.setLayoutParams(llParams);

            LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(wd - 20, (hd));
            LinearLayout lyitemText = view.findViewById(R.id.llItemText);
            lyitemText.setLayoutParams(llParams2);

            txtItem.setText(items[position]);
            // Only the Notification Center tile shows a count. The count is read as a string from
            // userData and parsed. A positive value shows "N Item(s)". Zero or less hides the
            // badge with INVISIBLE, so the badge's space is still kept in the layout.
            if (position == 6) {
                try {
                    if (Integer.parseInt(MyApplication.userData.getString("NotificationCount")) > 0) {
                        txtNotCnt.setText(MyApplication.userData.getString("NotificationCount") + " Item(s)");
                        txtNotCnt.setVisibility(View.VISIBLE);
                    } else {
                        txtNotCnt.setText("");
                        txtNotCnt.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            switch (position) {
                case 0: {
                    imgItem.setImageResource(R.drawable.ic_directory);
                    break;
                }
                case 1: {
                    imgItem.setImageResource(R.drawable.ic_contacts);
                    break;
                }
                case 2: {
                    imgItem.setImageResource(R.drawable.ic_myaccounts);
                    break;
                }
                case 3: {
                    imgItem.setImageResource(R.drawable.ic_notice);
                    break;
                }
                case 4: {
                    imgItem.setImageResource(R.drawable.ic_request);
                    break;
                }
                case 5: {
                    imgItem.setImageResource(R.drawable.ic_visitor);
                    break;
                }
                case 6: {
                    imgItem.setImageResource(R.drawable.ic_notification);
                    break;
                }
                case 7: {
                    imgItem.setImageResource(R.drawable.ic_accounts);
                    break;
                }
                case 8: {
                    imgItem.setImageResource(R.drawable.ic_reports);
                    break;
                }
                case 9: {
                    imgItem.setImageResource(R.drawable.ic_polls);
                    break;
                }
                case 10: {
                    imgItem.setImageResource(R.drawable.ic_doclib);
                    break;
                }
                // Only the Tasks tile is drawn in gray, both icon and label.
                case 11: {
                    imgItem.setImageResource(R.drawable.ic_tasks);
                    imgItem.setColorFilter(Color.GRAY);
                    txtItem.setTextColor(Color.GRAY);
                    break;
                }
            }
            return view;
        }
    }

    /**
     * Wraps the activity's own drawerItems list by reference, so entries added to that list in
     * onCreate are what the drawer shows. Row positions equal list indices, which
     * getDrawerItemTitle relies on.
     */
    class DrawerAdapter extends BaseAdapter {

        ArrayList<DrawerItem> items;
        Context context;

        public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A new row is inflated only when there is no recycled row; otherwise its views are
            // refilled in place.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.activity_drawer_item, null);
            }

            TextView title = view.findViewById(R.id.title);
            TextView subTitle = view.findViewById(R.id.subTitle);
            ImageView icon = view.findViewById(R.id.icon);

            title.setText(items.get(position).title);
            subTitle.setText(items.get(position).subtitle);
            icon.setImageResource(items.get(position).icon);
            return view;
        }
    }

    /**
     * Matches on the title rather than the position, because the permission-dependent entries
     * added in onCreate give different users different positions. The case strings must equal the
     * titles added in onCreate exactly. A title with no case does nothing beyond the row check and
     * drawer close that follow.
     */
    private void handleNavItem(int position) {
        Intent i;
        switch (getDrawerItemTitle(position)) {
            case "Log Out": {
                logOut(this);
                break;
            }
            case "Rate Us": {
                // Opens the store listing through the market scheme with this app's package id.
                Intent gotoPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=obvira.appsociety"));
                startActivity(gotoPlayStore);
                break;
            }
            case "Switch User": {
                i = new Intent(User_HomeScreen.this, Login.class);
                // The home screen is finished before Login starts, so Back from Login does not
                // return here. Switch Society below works the same way.
                this.finish();
                startActivity(i);
                break;
            }
            case "Switch Society": {
                i = new Intent(this, SwitchSociety.class);
                this.finish();
                startActivity(i);
                break;
            }
            case "Visitors": {
                // Permission is checked again at click time, even though the entry is only added
                // to the drawer when canView("VT") was true in onCreate.
                if (appUtils.canView("VT")) {
                    Intent goVisitors = new Intent(User_HomeScreen.this, Visitor.class);
                    startActivity(goVisitors);
                } else {
                    Toast.makeText(User_HomeScreen.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "User Management": {
                if (appUtils.canView("UM")) {
                    Intent goManagers = new Intent(User_HomeScreen.this, UserManage.class);
                    startActivity(goManagers);
                } else {
                    Toast.makeText(User_HomeScreen.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "Society Managers": {
                // No permission check here, because these two entries are only added to the drawer
                // when MyApplication.isSuperAdmin is set.
                i = new Intent(this, SocietyManager.class);
                startActivity(i);
                break;
            }
            case "Society Admins": {
                i = new Intent(this, SocietyAdmin.class);
                startActivity(i);
                break;
            }
            case "Society Info": {
                if (appUtils.canView("SI")) {
                    Intent goSI = new Intent(User_HomeScreen.this, SocietyInfo.class);
                    startActivity(goSI);
                } else {
                    Toast.makeText(User_HomeScreen.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "Search Vehicles": {
                if (appUtils.canView("SV")) {
                    Intent goVehicles = new Intent(this, SearchVehicles.class);
                    // SearchVehicles receives its screen label through the "Label" extra.
                    goVehicles.putExtra("Label", "Search Vehicles");
                    startActivity(goVehicles);
                } else {
                    Toast.makeText(User_HomeScreen.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
        // Runs after every case, including those that finished the activity, so the row is marked
        // and the drawer closed either way.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerPane);
    }

    protected String getDrawerItemTitle(int position) {
        // Position must be a valid index into drawerItems, which holds the same list shown by the
        // drawer adapter.
        return drawerItems.get(position).title;
    }

    /**
     * General GET or other request whose response handling is chosen by target: "settings",
     * "allowners", "updatedowners", "allrenters" or "updatedrenters". Callers fill the public
     * fields, then call execute once. onPreExecute creates the client before doInBackground uses
     * it.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public String message = "";
        public JSONObject body = null;
        public String target = "";
        public String requestMethod = "GET";

        public Context context;
        HttpRequester client;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject response;
            // Runs on a worker thread and passes the activity as the context for the request.
            response = this.client.requestObject(this.url.toString(), requestMethod, this.params, this.body, User_HomeScreen.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                // Three outcomes. "OK" stores data for GET requests. "NOT OK" with "Authentication
                // Failed" closes the screen. Any other status shows StatusMessage in a dialog.
                String responseStatus = response.getString("Status");
                if (responseStatus.equals("OK")) {
                    if (requestMethod.equals("GET")) {
                        if (target.equals("settings")) {
                            // The whole response object is kept as the settings, not just one
                            // field of it.
                            MyApplication.settingsData = response;
                        }

                        // contains("owners") matches both "allowners" and "updatedowners". Both
                        // refresh the in-memory unitMembers, but only the incremental
                        // "updatedowners" call saves to file and advances the refresh date.
                        if (target.contains("owners")){
                            if (!response.isNull("UnitOwners")) {
                                // A null or empty UnitOwners array changes nothing: unitMembers
                                // stays as it was and the refresh date is not moved forward. The
                                // next incremental load then uses the same date again.
                                if (response.getJSONArray("UnitOwners").length() > 0) {
                                    // The renter branch below assigns this same field. After
                                    // onCreate's two loads, it holds whichever non-empty list
                                    // arrived last.
                                    MyApplication.unitMembers = response.getJSONArray("UnitOwners");
                                    if (target.equals("updatedowners")){
                                        // Only the incremental load keeps the changed owners
                                        // separately and downloads their images.
                                        MyApplication.updatedOwners = response.getJSONArray("UnitOwners");
                                        // Save Owners Data to File
                                        appUtils.downloadOwnerImages(User_HomeScreen.this);
                                        // Update Refresh Date to Yesterday
                                        Calendar cal = Calendar.getInstance();
                                        Date tdy = new Date(cal.getTimeInMillis());
                                        cal.setTime(SocietyActivity.addDays(tdy,-1));
                                        // Saving yesterday rather than today makes the next
                                        // UpdatedOnAfter filter reach back one day before this
                                        // load. The month is not zero-padded but the day is. For
                                        // example, day 5 of the third month is written as
                                        // <year>-3-05.
                                        String refreshDate = String.valueOf(cal.get(cal.YEAR)) + "-" + String.valueOf(cal.get(cal.MONTH) + 1);
                                        String day = String.valueOf(cal.get(cal.DAY_OF_MONTH)).length() < 2 ? "0" + String.valueOf(cal.get(cal.DAY_OF_MONTH)) : String.valueOf(cal.get(cal.DAY_OF_MONTH));
                                        refreshDate = refreshDate + "-" + day;
                                        appUtils.saveTextFile(refreshDate, User_HomeScreen.this, MyApplication.societyId + "_ownerrefresh.txt");
                                    }
                                }
                            }
                        }

                        if (target.contains("renters")){
                            // Mirrors the owner branch with UnitRenters, updatedRenters, renter
                            // images and the renter refresh file. An empty or null array likewise
                            // leaves the data and the date unchanged.
                            if (!response.isNull("UnitRenters")) {
                                if (response.getJSONArray("UnitRenters").length() > 0) {
                                    MyApplication.unitMembers = response.getJSONArray("UnitRenters");
                                    if (target.equals("updatedrenters")){
                                        MyApplication.updatedRenters = response.getJSONArray("UnitRenters");
                                        // Save Renter Data to File
                                        appUtils.downloadRenterImages(User_HomeScreen.this);
                                        // Update Refresh Date to Yesterday
                                        Calendar cal = Calendar.getInstance();
                                        Date tdy = new Date(cal.getTimeInMillis());
                                        cal.setTime(SocietyActivity.addDays(tdy,-1));
                                        String refreshDate = String.valueOf(cal.get(cal.YEAR)) + "-" + String.valueOf(cal.get(cal.MONTH) + 1);
                                        String day = String.valueOf(cal.get(cal.DAY_OF_MONTH)).length() < 2 ? "0" + String.valueOf(cal.get(cal.DAY_OF_MONTH)) : String.valueOf(cal.get(cal.DAY_OF_MONTH));
                                        refreshDate = refreshDate + "-" + day;
                                        appUtils.saveTextFile(refreshDate, User_HomeScreen.this, MyApplication.societyId + "_renterrefresh.txt");
                                    }
                                }
                            }
                        }
                    }
                } else if (responseStatus.equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    // Any status other than "OK" or this exact authentication message falls
                    // through to the dialog below.
                    Toast.makeText(User_HomeScreen.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Closes the home screen after the toast; the message asks the user to restart
                    // the app.
                    User_HomeScreen.this.finish();
                } else {
                    appUtils.showMessageDialog(response.getString("StatusMessage"), User_HomeScreen.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The client is created on the UI thread before doInBackground runs, so a task must go
            // through execute and not call doInBackground directly.
            client = new HttpRequester();
        }
    }

    /**
     * With useCache true, asks only for owners updated after the saved refresh date, and the
     * response handler later advances that date. On the first run the file is created holding
     * "1900-01-01", so the query covers everything. With useCache false, the date stays
     * "1900-01-01" and target "allowners" stores the list without touching the file.
     */
    protected void loadOwners(boolean useCache) {
        URL url;
        String refreshDate = "1900-01-01";

        try {
            if (useCache){
                if (appUtils.fileExists(this, MyApplication.societyId + "_ownerrefresh.txt")){
                    refreshDate = appUtils.readTextFile(this, MyApplication.societyId + "_ownerrefresh.txt");
                } else {
                    appUtils.saveTextFile("1900-01-01", this, MyApplication.societyId + "_ownerrefresh.txt");
                }
            }

            // The endpoint is the base URL resource plus "unitowner". If it forms a malformed URL,
            // the exception is logged and no request is sent.
            String apiurl = getResources().getString(R.string.baseapiurl) + "unitowner";
            url = new URL(apiurl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("UpdatedOnAfter", refreshDate);
            ApiRequestTask t = new ApiRequestTask();
            t.url = url;
            t.params = params;
            t.requestMethod = "GET";
            t.message = "Getting list of Owners";
            if (useCache){
                t.target = "updatedowners";
            }else {
                t.target = "allowners";
            }
            t.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadOwners, using the "unitrenter" endpoint, the renter refresh file and the
     * "updatedrenters" or "allrenters" target.
     */
    protected void loadRenters(boolean useCache) {
        URL url;
        String refreshDate = "1900-01-01";

        try {
            if (useCache){
                if (appUtils.fileExists(this, MyApplication.societyId + "_renterrefresh.txt")){
                    refreshDate = appUtils.readTextFile(this, MyApplication.societyId + "_renterrefresh.txt");
                } else {
                    appUtils.saveTextFile("1900-01-01", this, MyApplication.societyId + "_renterrefresh.txt");
                }
            }

            String apiurl = getResources().getString(R.string.baseapiurl) + "unitrenter";
            url = new URL(apiurl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("UpdatedOnAfter", refreshDate);
            ApiRequestTask t = new ApiRequestTask();
            t.url = url;
            t.params = params;
            t.requestMethod = "GET";
            t.message = "Getting list of Renters";
            if (useCache){
                t.target = "updatedrenters";
            }else {
                t.target = "allrenters";
            }
            t.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike ApiRequestTask, this task stores societyData, saves it through saveSocietyDefinition and picks
     * the financial year inside doInBackground, off the UI thread.
     */
    class SocietyInfoTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * Set by loadSociety before execute, like params and context below.
         */
        public URL url;
        public HashMap<String, String> params;

        HttpRequester client;
        Context context;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject response;
            // Always a GET with no body.
            response = this.client.requestObject(this.url.toString(), "GET", this.params, null, User_HomeScreen.this);
            // Must be assigned before findCurrentFinancialYear, which reads the financial years
            // from MyApplication.societyData.
            MyApplication.societyData = response;
            appUtils.saveSocietyDefinition(response, context);
            findCurrentFinancialYear();
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            client = new HttpRequester();
        }
    }

    protected void loadSociety() {
        URL url = null;

        // Load data from server
        String apiurl = getResources().getString(R.string.baseapiurl) + "society";

        try {
            url = new URL(apiurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params4 = new HashMap<>();
        params4.put("_SocietyId", String.valueOf(MyApplication.societyId));
        params4.put("_AuthToken", String.valueOf(MyApplication.authToken));

        SocietyInfoTask t2 = new SocietyInfoTask();
        t2.url = url;
        // The activity is passed as the context so saveSocietyDefinition inside doInBackground has
        // one.
        t2.context = User_HomeScreen.this;
        t2.params = params4;
        t2.execute();
    }

    /**
     * The response is stored whole in MyApplication.settingsData by ApiRequestTask under target
     * "settings".
     */
    protected void loadSocietySettings() {
        URL url;

        String apiurl = getResources().getString(R.string.baseapiurl) + "societysettings";
        try {
            url = new URL(apiurl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask t = new ApiRequestTask();
            t.url = url;
            t.params = params;
            t.requestMethod = "GET";
            t.message = "Getting Settings...";
            t.target = "settings";
            t.context = this;
            t.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the saved user file, clears the in-memory user, then closes the home screen.
     */
    protected void logOut(Context context) {
        // Delete the saved user file
        appUtils.deleteInternalFile(context, "USR_DEF.txt");
        MyApplication.userData = null;
        finish();
    }

    protected void openMyAccount() {
        Intent i = new Intent(User_HomeScreen.this, MyAccount.class);
        // The "caller" extra tells MyAccount it was opened from this screen's button.
        i.putExtra("caller", "myaccount");
        startActivity(i);
    }

    /**
     * Scans the FinancialYears array and keeps the first entry whose IsCurrent reads "true". If
     * none matches, currentFinancialYear keeps its previous value. A missing key is caught,
     * logged, and stops the scan.
     */
    protected void findCurrentFinancialYear() {
        JSONObject fy;
        try {
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                fy = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                if (fy.getString("IsCurrent").equals("true")) {
                    MyApplication.currentFinancialYear = fy;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called in onCreate before loadSociety starts. Unless societyData is already set from an
     * earlier load, the generic welcome text is shown.
     */
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onResume, so the email line is re-read from userData each time the screen
     * returns to the front. An empty email shows a placeholder.
     */
    protected void showEmail()
    {
        TextView txtEmail = findViewById(R.id.txtEmail);
        try {
            if (MyApplication.userData.getString("UserEmail").equals("")){
                txtEmail.setText("E: <No Email>");
            } else {
                txtEmail.setText("E: " + MyApplication.userData.getString("UserEmail"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. The header and toolbar are set up first. Then screen metrics are stored
     * before the grid adapter is attached. The drawer list is filled before its adapter and toggle
     * are created, and the network loads start last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_screen);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout v = (RelativeLayout) inflator.inflate(R.layout.activity_actionheader, null);
        ActionBar actionBar = getSupportActionBar();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The inflated header fills the action bar, and DISPLAY_SHOW_CUSTOM makes it replace the
        // default title while the home/up icon is kept.
        v.setLayoutParams(new ActionBar.LayoutParams(lp));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(v);

        showWelcome();
        GridView gridview = findViewById(R.id.gridview);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These static sizes are read by HomeGridAdapter.getView, so they must be set before the
        // grid is given its adapter.
        MyApplication.screenHeight = displayMetrics.heightPixels;
        MyApplication.screenWidth = displayMetrics.widthPixels;
        TypedValue tv = new TypedValue();

        // The theme's actionBarSize is resolved to pixels. If the attribute cannot be resolved,
        // the previous static value is kept.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            MyApplication.actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        TextView txtWelcome = findViewById(R.id.txtWelcome);
        MyApplication.welcomeTextHeight = txtWelcome.getHeight();

        gridview.setAdapter(new HomeGridAdapter(this));
        homeAdapter = (HomeGridAdapter) gridview.getAdapter();

        // Tile clicks go to MenuClickListener with the tile position, matching the order of
        // HomeGridAdapter.items.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                MenuClickListener c = new MenuClickListener(position, view.getContext());
                c.onClick(view);
            }
        });

        TextView txtUserName = findViewById(R.id.txtUserName);
        TextView txtPhone = findViewById(R.id.txtMobile);


        Button btnMyAccount = findViewById(R.id.btnMyAccount);
        btnMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAccount();
            }
        });

        // Prepare Navigation Drawer
        if (appUtils.canView("SI")) {
            // Insertion order fixes the drawer positions, and each entry is added only if the
            // permission checked beside it allows. Titles added here are the strings handleNavItem
            // matches on.
            drawerItems.add(new DrawerItem("Society Info", "Current society info", R.drawable.ic_society));
        }
        drawerItems.add(new DrawerItem("Switch User", "Login with another user name", R.drawable.ic_contact_picture));
        drawerItems.add(new DrawerItem("Switch Society", "Switch to another society", R.drawable.ic_societies));

        if (appUtils.canView("SV")) {
            drawerItems.add(new DrawerItem("Search Vehicles", "Find vehicle in current society", R.drawable.ic_4w));
        }

        if (appUtils.canView("UM")){
            drawerItems.add(new DrawerItem("User Management", "View/Manage AppSociety users", R.drawable.ic_contact_picture));
        }

        // These two entries depend on the superadmin flag, not on canView.
        if (MyApplication.isSuperAdmin){
            drawerItems.add(new DrawerItem("Society Admins", "Manage All Society Admins", R.drawable.ic_security));
            drawerItems.add(new DrawerItem("Society Managers", "Manage All Society Managers", R.drawable.ic_security));
        }

        if (appUtils.canView("VT")) {
            drawerItems.add(new DrawerItem("Visitors", "Manage society visitors", R.drawable.ic_visitor));
        }
        drawerItems.add(new DrawerItem("Rate Us", "Rate AppSociety on Play Store", R.drawable.ic_request));
        drawerItems.add(new DrawerItem("Log Out", "Log Out from AppSociety", R.drawable.ic_logout));

        try {
            // Fills the user name and mobile number shown on the home screen from the logged-in
            // user's data.
            txtUserName.setText(MyApplication.userData.getString("UserName"));
            txtPhone.setText("M: " + MyApplication.userData.getString("UserMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerPane = findViewById(R.id.drawerPane);
        drawerList = findViewById(R.id.navList);

        DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleNavItem(position);
            }
        });

        // Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu runs
        // again and can hide the society info action.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            @SuppressLint("RestrictedApi")
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            @SuppressLint("RestrictedApi")
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Log.d(TAG, "onDrawerClosed: " + getTitle());
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // The four requests run as separate async tasks, and their results may arrive in any
        // order.
        loadSociety();
        loadSocietySettings();
        loadOwners(true);
        loadRenters(true);
        appUtils.loadDefaultPersonImage(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restore, so it matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The society info action is hidden while the drawer is open and shown again when it
        // closes.
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerPane);
        menu.findItem(R.id.action_societyinfo).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showEmail();
        MyApplication.markVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_homescreen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first look, so the home/up button opens or closes the drawer instead
        // of reaching the switch below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        Intent i;
        switch (item.getItemId()) {
            case R.id.action_terms: {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.termsurl)));
                startActivity(i);
                return true;
            }
            case R.id.action_aboutus: {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.aboutusurl)));
                startActivity(i);
                return true;
            }
            case R.id.action_contactus: {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.contactusurl)));
                startActivity(i);
                return true;
            }
            case R.id.action_societyinfo:
                i = new Intent(User_HomeScreen.this, SocietyInfo.class);
                startActivity(i);
                return true;
            case R.id.action_alertsetting:
                // Alert settings open UnitUpdate only with the "UU" permission. Otherwise a toast
                // is shown, and the break passes the item on to the superclass.
                if (appUtils.canView("UU")) {
                    i = new Intent(User_HomeScreen.this, UnitUpdate.class);
                    startActivity(i);
                    return true;
                } else {
                    Toast.makeText(User_HomeScreen.this, "You don't have permissions to view alert settings", Toast.LENGTH_LONG).show();
                    break;
                }
        }
        return super.onOptionsItemSelected(item);
    }
}
