/*
 * Runs the owner's main screen: a bottom navigation bar swaps one of four fragments into a single
 * container, and on creation the activity starts three background API calls for unit owners, unit
 * renters and society settings. Each fetch method fills an ApiRequestTask with a URL, a parameter
 * map carrying the society id and auth token from MyApplication, and a requestType string. When
 * the reply arrives, the task branches on that string and stores the results in static fields on
 * MyApplication. The incremental owner and renter fetches read a per-society date file for the
 * UpdatedOnAfter filter, and after a non-empty reply they rewrite that file with yesterday's date.
 * A reply reporting failed authentication closes the activity.
 */
package obvira.appsociety.ui.owner;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.owner.fragments.HomeFragment;
import obvira.appsociety.ui.owner.fragments.MySocietyFragment;
import obvira.appsociety.ui.owner.fragments.NotificationsFragment;
import obvira.appsociety.ui.owner.fragments.ProfileFragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;
import app.common.CrashReporter;
import viewmodel.OwnerViewModel;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerMainActivity extends BaseActivity {

    /**
     * Set in onCreate; onDestroy removes this activity's observers from its outstandingData, so it
     * must be assigned before the activity is destroyed.
     */
    OwnerViewModel viewModel;
    BottomNavigationView bottomNavigation;

    /**
     * Helper used for the refresh-date files, image downloads and message dialogs, shared by the
     * activity and every ApiRequestTask it creates.
     */
    SocietyActivity utils = new SocietyActivity();

    private void initViewModel() {
        //Initialize View Model
        viewModel = new ViewModelProvider(this).get(OwnerViewModel.class);
    }

    /**
     * Each recognised item builds a new fragment instance, so a tab does not keep its state from
     * an earlier visit. Every path returns true, including an unknown id, so the tapped item is
     * always shown as selected.
     */
    private boolean onBottomNavItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.item_owner_home_nav) {
            fragment = new HomeFragment();
            showFragment(fragment);
            return true;
        } else if (id == R.id.item_owner_my_society_nav) {
            fragment = new MySocietyFragment();
            showFragment(fragment);
            return true;
        } else if (id == R.id.item_owner_notifications_nav) {
            fragment = new NotificationsFragment();
            showFragment(fragment);
            return true;
        } else if (id == R.id.item_owner_profile_nav) {
            fragment = new ProfileFragment();
            showFragment(fragment);
        }
        return true;
    }

    /**
     * replace removes whatever fragment is in owner_fragment_container, so only one tab's fragment
     * sits there at a time.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.owner_fragment_container, fragment);
        fragmentManager.commit();
    }

    private void setupBottomNav() {
        //show default fragment
        Fragment defaultFragment = new HomeFragment();
        // Home is put in place before the listener is attached, so this first display does not go
        // through onBottomNavItemSelected.
        showFragment(defaultFragment);

        //setup bottom nav
        bottomNavigation = findViewById(R.id.owner_bottom_nav);
        bottomNavigation.setOnItemSelectedListener(this::onBottomNavItemSelected);
    }

    /*
     * Members functions called to get list of Owners
     * */
    protected void fetchOwners(boolean updatedOnly){

        try {

            // The default date asks the server for everything updated after it, which gives the
            // full list whenever no saved date is used.
            String lastRefresh = "1900-01-01";

            // When updatedOnly is false the date file is neither read nor written and the default
            // date is sent.
            if(updatedOnly) {

                //Create text file if not created
                boolean isFileCreated = utils.fileExists(this, MyApplication.societyId + "_ownerrefresh.txt");

                // On the first incremental call the file is created holding the default date, so
                // the first sync still pulls every owner; later calls read the date written by
                // handleResponse.
                if(isFileCreated){
                    String refreshDate = utils.readTextFile(this, MyApplication.societyId + "_ownerrefresh.txt");
                    lastRefresh = refreshDate;
                } else {
                    utils.saveTextFile(lastRefresh, this, MyApplication.societyId + "_ownerrefresh.txt");
                }
            }

            // Only the URL constructor throws MalformedURLException; if it does, the stack trace
            // is printed and no request is sent.
            URL url = new URL("https://api.residents-portal.example/api/unitowner");
            HashMap<String, String> urlParameters = new HashMap();
            urlParameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            urlParameters.put("UpdatedOnAfter", lastRefresh);
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = urlParameters;
            task.httpMethod = "GET";
            task.loadingMessage = "Getting list of Owners";
            // Both request types contain "owners", so both store the list in unitMembers; only
            // "updatedowners" also downloads images and advances the date file.
            if(updatedOnly){
                task.requestType = "updatedowners";
            } else {
                task.requestType = "allowners";
            }
            task.execute();
        } catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as fetchOwners, using the renter date file, the renter endpoint and the renter
     * request types.
     */
    protected void fetchRenters(boolean updatedOnly){
        try {

            String lastRefresh = "1900-01-01";

            if(updatedOnly) {

                //Create text file if not created
                boolean isFileCreated = utils.fileExists(this, MyApplication.societyId + "_renterrefresh.txt");

                if(isFileCreated){
                    String refreshDate = utils.readTextFile(this, MyApplication.societyId + "_renterrefresh.txt");
                    lastRefresh = refreshDate;
                } else {
                    utils.saveTextFile(lastRefresh, this, MyApplication.societyId + "_renterrefresh.txt");
                }
            }

            URL url = new URL("https://api.residents-portal.example/api/unitrenter");
            HashMap<String, String> urlParameters = new HashMap();
            urlParameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            urlParameters.put("UpdatedOnAfter", lastRefresh);
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = urlParameters;
            task.httpMethod = "GET";
            task.loadingMessage = "Getting list of Renters";
            if(updatedOnly){
                task.requestType = "updatedrenters";
            } else {
                task.requestType = "allrenters";
            }
            task.execute();
        } catch (MalformedURLException e){
            e.printStackTrace();
        }
    }


    /*
     * Gets the society settings that gate the Accounts menu (handled as "settings")
     * */
    protected void fetchSettings(){
        try {
            // The settings request sends no date filter, so the whole settings object is fetched
            // each time.
            URL url = new URL("https://api.residents-portal.example/api/societysettings");
            HashMap<String, String> urlParameters = new HashMap();
            urlParameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            urlParameters.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = urlParameters;
            task.httpMethod = "GET";
            task.loadingMessage = "Getting Settings...";
            task.requestType = "settings";
            task.execute();
        } catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_main);

        //Initialize view model
        initViewModel();

        //Initialize Activity Helper
        new CrashReporter(this);

        //Get Owners and Renters
        fetchOwners(true);
        // Owner and renter replies both assign MyApplication.unitMembers, so whichever non-empty
        // reply is handled last leaves its list there.
        fetchRenters(true);
        fetchSettings();

        //init bottom navigation
        setupBottomNav();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes only the observers registered with this activity as lifecycle owner.
        viewModel.outstandingData.removeObservers(this);
    }

    /*
     * Class to call API requests asynchronously
     * */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * The caller sets these fields before execute(); a requestType left as "" matches no
         * branch in handleResponse.
         */
        public URL url;
        public HashMap params;
        public String loadingMessage = "";
        public JSONObject requestBody = null;
        public String requestType = "";
        public String httpMethod = "GET";

        HttpRequester apiClient;
        /**
         * Created with each task but shown only for the "userunitoutstanding" request type, which
         * none of this activity's fetch methods set.
         */
        LoadingDialog loadingDialog = new LoadingDialog(OwnerMainActivity.this);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (requestType.equals("userunitoutstanding")) {
                loadingDialog.setMessage(loadingMessage);
                loadingDialog.showDialog();
                loadingDialog.setCancelable(false);
            }
            // Created on the UI thread before doInBackground uses it, so performRequest must not
            // run without onPreExecute running first.
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the UI thread; the reply object is passed on to onPostExecute.
            return performRequest(voids);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            handleResponse(json);
        }

        protected JSONObject performRequest(Void... voids) {
            // Passes the URL as a string with the method, parameters and body, which stays null
            // for these GET calls, using the activity as context.
            return apiClient.requestObject(url.toString(), httpMethod, params, requestBody, OwnerMainActivity.this);
        }

        /**
         * Runs on the UI thread. Status "OK" stores the data; "NOT OK" with the message
         * "Authentication Failed" shows a toast and finishes; any other status shows StatusMessage
         * in a dialog. A missing Status or StatusMessage key throws JSONException, which is
         * printed.
         */
        protected void handleResponse(JSONObject json) {
            try {

                if(json.getString("Status").equals("OK")) {

                    if(httpMethod.equals("GET")) {
                        if (requestType.equals("settings")) {
                            MyApplication.settingsData = json;
                        }
                        // A null or empty UnitOwners array leaves unitMembers and the date file
                        // unchanged, so the next incremental fetch reuses the old date.
                        if (requestType.contains("owners") && !json.isNull("UnitOwners")) {
                            if (json.getJSONArray("UnitOwners").length() > 0) {
                                MyApplication.unitMembers = json.getJSONArray("UnitOwners");
                                if (requestType.equals("updatedowners")) {
                                    MyApplication.updatedOwners = json.getJSONArray("UnitOwners");
                                    utils.downloadOwnerImages(OwnerMainActivity.this);
                                    //Update text file
                                    Calendar calendar = Calendar.getInstance();
                                    // The saved date is one day before now, so the next
                                    // UpdatedOnAfter window overlaps the current day.
                                    Date currentDate = new Date(calendar.getTimeInMillis());
                                    Date previousDate = SocietyActivity.addDays(currentDate, -1);
                                    calendar.setTime(previousDate);
                                    String day = (String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() < 2) ? ("0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                                    // The day is zero-padded but the month is not: if yesterday
                                    // was the 9th day of the third month of year Y, this gives
                                    // Y-3-09.
                                    String formattedDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + day;
                                    utils.saveTextFile(formattedDate, OwnerMainActivity.this, MyApplication.societyId + "_ownerrefresh.txt");
                                }
                            }
                        }

                        // Same as the owner branch: a null or empty UnitRenters array stores
                        // nothing and keeps the old renter date.
                        if (requestType.contains("renters") && !json.isNull("UnitRenters")) {
                            if(json.getJSONArray("UnitRenters").length() > 0) {
                                MyApplication.unitMembers = json.getJSONArray("UnitRenters");
                                if (requestType.equals("updatedrenters")) {
                                    MyApplication.updatedRenters = json.getJSONArray("UnitRenters");
                                    utils.downloadRenterImages(OwnerMainActivity.this);
                                    //Update text file
                                    Calendar calendar = Calendar.getInstance();
                                    Date currentDate = new Date(calendar.getTimeInMillis());
                                    Date previousDate = SocietyActivity.addDays(currentDate, -1);
                                    calendar.setTime(previousDate);
                                    String day = (String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() < 2) ? ("0" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                                    // Same format as the owner date, with the month unpadded and
                                    // the day padded to two digits.
                                    String formattedDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + day;
                                    utils.saveTextFile(formattedDate, OwnerMainActivity.this, MyApplication.societyId + "_renterrefresh.txt");
                                }
                            }
                        }

                    }

                } else if (json.getString("Status").equals("NOT OK") && json.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(OwnerMainActivity.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Closes this activity after the toast is queued.
                    finish();
                } else {
                    utils.showMessageDialog(json.getString("StatusMessage"), OwnerMainActivity.this, "OK, got it!", null);
                }


            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Mirrors the condition in onPreExecute and sits after the try/catch, so the dialog is
            // still dismissed when JSON parsing fails.
            if(requestType.equals("userunitoutstanding")) {
                loadingDialog.dismiss();
            }

        }
    }
}
