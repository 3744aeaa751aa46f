/*
 * Startup screen that decides where the user goes next. onCreate fetches remote configuration and,
 * unless a forced update is required, calls checkSession. checkSession needs network access, a
 * default society and a stored user before authenticateUser sends the stored name and PIN to the
 * userauthentication endpoint. ApiTask runs that request off the UI thread. On an OK status it
 * copies the token, user data and rights into static fields of MyApplication, saves the user and
 * society, and opens a home screen chosen by the admin flag. Failure paths lead to Login,
 * BeginActivity, the update dialog, an alert, a toast or an error row with a Close button.
 */
package obvira.appsociety;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity  {
    TextView statusView;
    AppHelper helper = new AppHelper();
    /**
     * Holds the PIN read in checkSession so that ApiTask.onPostExecute can put it back under
     * "UserPIN" into the user object returned by the server before that object is saved.
     */
    String userPin = "";

    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    /**
     * Opens the URL in whichever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts that app
     * in its own task, and the only caller finishes this activity right after the start.
     */
    private void openUrl(String strUrl) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }


    /**
     * Routes the user by checking, in order: connectivity, then the default society, then a loaded
     * user, then the "UserPIN" check, and only then authentication. Each branch that starts
     * another activity also calls finish, so this screen leaves the back stack.
     */
    public void checkSession() {
        new ActivityHelper(this);
        boolean isConnected = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // isConnectedOrConnecting also accepts a network that is still being set up. A null
        // ConnectivityManager or no active network leaves isConnected false and shows the error
        // row.
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (isConnected) {
            statusView.setText("Getting Default Society...");
            // After this call, MyApplication.societyId and societyData decide the route: an id of
            // 0 or less, or null data, sends the user to BeginActivity.
            helper.loadDefaultSociety(getBaseContext());
            if (MyApplication.societyId <= 0 || MyApplication.societyData == null) {
                statusView.setText("");
                Intent i = new Intent(MainActivity.this, BeginActivity.class);
                startActivity(i);
                finish();
            } else {
                // The default user is loaded only when MyApplication holds none. userData is
                // tested again below, after initSession, and a null value still sends the user to
                // Login.
                if (MyApplication.userData == null) {
                    statusView.setText("Getting Default User...");
                    helper.loadDefaultUser(MainActivity.this);
                }
                helper.initSession();
                // check for user
                if (MyApplication.userData == null) {
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // A true k result on "UserPIN" sends the user to Login; otherwise the
                        // stored name and PIN are authenticated against MyApplication.societyId.
                        if (MyApplication.userData.k("UserPIN")) {
                            Intent intent = new Intent(MainActivity.this, Login.class);
                            startActivity(intent);
                            finish();
                        } else {
                            userPin = MyApplication.userData.i("UserPIN");
                            statusView.setText("Validating User...");
                            authenticateUser(MyApplication.userData.i("UserName"), MyApplication.userData.i("UserPIN"), MyApplication.societyId);
                        }
                    } catch (JSONException e) {
                        // A JSONException while reading the stored user shows its message in an
                        // alert and leaves this activity open without navigating.
                        helper.showAlert(e.getMessage(), MainActivity.this, "OK, Got It!", null);
                        e.printStackTrace();
                    }
                }
            }
        }else{
            showErrorRow();
        }
    }
    /**
     * Inflates one error row into tblError, so repeated calls stack extra rows. The row is
     * inflated with a null parent and then attached by addView, and its Close button finishes the
     * activity.
     */
    protected void showErrorRow(){
        TableLayout tblError = findViewById(R.id.tblError);
        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        TableRow errorRow = (TableRow) li.inflate(R.layout.activity_mainerror_row, null);
        Button btnClose = errorRow.findViewById(R.id.btnClose);
        btnClose.setText("Close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tblError.addView(errorRow);
    }
    /**
     * Both buttons finish this activity. Update first opens strUrl, while "No, thanks" only
     * finishes, so neither choice reaches checkSession.
     */
    public void showUpdateDialog(String strUrl) {
        new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to the latest version to continue with AppSociety.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUrl(strUrl);
                        finish();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }
    /**
     * Builds the GET parameters and starts an ApiTask; the result arrives later in
     * ApiTask.onPostExecute on the UI thread. If the URL built from R.string.baseapiurl is
     * malformed, only the stack trace is printed, no request starts, and the status text stays
     * "Validating User...".
     */
    public void authenticateUser(String strUserName, String strPIN, long SocietyId){
        ApiTask apiTask = new ApiTask();
        try {
            URL url = new URL(getResources().getString(R.string.baseapiurl) + "userauthentication");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_UserName", strUserName);
            params.put("_SocietyId", String.valueOf(SocietyId));
            params.put("_PIN", strPIN);
            params.put("_PINEnc", "true");
            params.put("_InstanceId", MyApplication.instanceId);

            apiTask.url = url;
            apiTask.params = params;
            apiTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.txtStatus);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().d(1800).build();
        mFirebaseRemoteConfig.t(configSettings);

        // a forced update is offered when the installed version is older than the configured one
        mFirebaseRemoteConfig.h().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // The task's p() result picks the path. True continues to the
                // force_update_required flag; false shows a "Fetch failed" toast, and checkSession
                // does not run.
                if (task.p()) {
                    if (mFirebaseRemoteConfig.getBoolean("force_update_required")) {
                        PackageManager manager = getPackageManager();
                        try {
                            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                            // Example: with force_update_current_version at 42 and an installed
                            // version code of 41, the update dialog appears; at 42 or higher,
                            // checkSession runs. From Android P the long version code is compared;
                            // older releases compare the int versionCode with the value passed
                            // through Integer.parseInt.
                            long latestAppVersion = mFirebaseRemoteConfig.getLong("force_update_current_version");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                if (info.getLongVersionCode() < latestAppVersion) {
                                    showUpdateDialog(mFirebaseRemoteConfig.getString("force_update_store_url"));
                                } else {
                                    checkSession();
                                }
                            }else{
                                if(info.versionCode < Integer.parseInt(String.valueOf(latestAppVersion))){
                                    showUpdateDialog(mFirebaseRemoteConfig.getString("force_update_store_url"));
                                }else{
                                    checkSession();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A failed package lookup only prints the stack trace, so neither the
                            // dialog nor checkSession runs.
                            e.printStackTrace();
                        }
                    }else{
                        checkSession();
                    }
                }else{
                    Toast.makeText(MainActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each pause is reported to MyApplication.activityPaused, paired with activityResumed in
     * onResume.
     */
    @Override
    protected void onPause(){
        super.onPause();
        MyApplication.activityPaused();
    }
    @Override
    protected void onResume(){
        super.onResume();
        MyApplication.activityResumed();
    }


    /**
     * Runs one authentication request; url and params must be set before execute. onPreExecute
     * creates the ApiClient on the UI thread before doInBackground uses it. doInBackground calls
     * the API off the UI thread and turns any exception into null, and onPostExecute routes on the
     * result.
     */
    class ApiTask extends AsyncTask<Void, Void, JSONObject> {
        public HashMap<String, String> params;
        public URL url;
        ApiClient apiClient;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject jsonResponse;
            try {
                jsonResponse = apiClient.callApi(url.toString(), "GET", params, null, MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return jsonResponse;
        }
        @Override
        protected void onPostExecute(JSONObject result){
            // A null result, including one caused by an exception caught in doInBackground, shows
            // the error row instead of routing.
            if (result == null) {
                showErrorRow();
                return;
            }
            try{
                // Any Status other than "OK" sends the user back to Login. A JSONException while
                // reading the response shows the error row instead.
                if(result.i("Status").equals("OK")){
                    // remember the authentication token
                    MyApplication.authToken = result.g("_UserToken").i("AuthToken").toString();
                    // userData is replaced by the server's _UserToken object, so the PIN kept in
                    // userPin is put back into it before saveUser and storeUserDetails run.
                    MyApplication.userData = result.g("_UserToken");
                    MyApplication.userRights = result.g("_UserToken").f("UserRights");
                    MyApplication.userData.C("UserPIN", userPin);
                    helper.saveUser(MyApplication.userData, MainActivity.this);
                    helper.storeUserDetails(MainActivity.this, MyApplication.userData);

                    // Only the exact string "false" clears the flag; any other value, for example
                    // "False" or "0", sets isAdmin true. isSuperAdmin follows the same rule.
                    if(MyApplication.userData.i("IsAdmin").equals("false")){
                        MyApplication.isAdmin = false;
                    }else{
                        MyApplication.isAdmin = true;
                    }
                    if(MyApplication.userData.i("IsSuperAdmin").equals("false")){
                        MyApplication.isSuperAdmin = false;
                    }else{
                        MyApplication.isSuperAdmin = true;
                    }

                    // The society is saved only for a positive societyId and only when
                    // hasSavedSociety reports none, so an already saved society is not
                    // overwritten.
                    if(MyApplication.societyId > 0){
                        if(!helper.hasSavedSociety(MainActivity.this)){
                            helper.saveSociety(MyApplication.societyData, MainActivity.this);
                        }
                    }
                    // admins are sent to the user home screen
                    if(MyApplication.isAdmin){
                        Intent intent = new Intent(MainActivity.this, User_HomeScreen.class);
                        startActivity(intent);
                        finish();
                    }else{
                        // The route depends only on isAdmin, so a super-admin without the admin
                        // flag also lands on HomeScreenUser.
                        Intent intent = new Intent(MainActivity.this, HomeScreenUser.class);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivity(intent);
                    finish();
                }
            }catch (JSONException e){
                showErrorRow();
                e.printStackTrace();
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = new ApiClient();
        }
    }

}
