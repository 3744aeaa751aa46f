/*
 * Start-up screen that decides where the app goes at launch. onCreate registers the notification
 * channel and fetches Firebase Remote Config. When a forced update applies, showUpdateDialog
 * points the user to the store URL and closes the screen; otherwise checkConnectionAndNavigate
 * checks the network, loads the society and user definitions through sessionHelper, and then opens
 * the welcome or login screen or calls validateUser. UserLoginTask sends the user name and PIN off
 * the main thread. On success it fills the static session fields of MyApplication and opens the
 * owner, security or admin screen. A missing network, an empty response or a parse failure adds an
 * error row with a Close button.
 */
package obvira.appsociety.ui;

import obvira.appsociety.Login;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.ui.owner.OwnerMainActivity;
import obvira.appsociety.ui.security.SecurityActivity;
import obvira.appsociety.ui.trial.WelcomeActivity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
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

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Shows which step the start-up sequence has reached; cleared before leaving for the welcome
     * screen.
     */
    TextView statusText;
    /**
     * Helper for every session step in this screen: loading and saving society and user
     * definitions, the FCM token, rights, society and user lists, and message dialogs.
     */
    SocietyActivity sessionHelper;
    /**
     * PIN read from the stored user data in checkConnectionAndNavigate; onPostExecute writes it
     * back into the fresh user object, so it must be set before validateUser runs.
     */
    String userPin;
    FirebaseRemoteConfig remoteConfig;

    /**
     * On API 26 and above, registers the general channel with the app's own sound. On older
     * versions the method builds the sound and attributes but creates nothing, because channels do
     * not exist there. Calling it on every launch is allowed: re-creating a channel with an
     * existing id keeps the settings the user changed.
     */
    private void createNotificationChannel() {
        String id = getString(R.string.general_notification_channel_id);
        String name = "General";
        // Resource URI made of the package name and the raw resource id, so the channel plays the
        // bundled file.
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("All the notifications from the app.");
            mChannel.setShowBadge(true);
            mChannel.enableVibration(true);
            mChannel.setSound(sound, audioAttributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    public MainActivity() {
        SocietyActivity societyActivity = new SocietyActivity();
        this.sessionHelper = societyActivity;
        this.userPin = "";
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.statusText = (TextView) findViewById(R.id.txtStatus);
        createNotificationChannel();
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Values fetched within the last 1800 seconds, that is 30 minutes, are served from the
        // cache instead of a new request, so quick relaunches do not hit the network.
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1800L);
        config.setConfigSettingsAsync(configSettings.build());
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // fetch completes.
        config.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Only a successful fetch and activate leads on to navigation; the failure branch
                // shows a toast and starts no next step.
                if (task.isSuccessful()) {
                    String packageName = MainActivity.this.getPackageName();
                    // Three keys drive the check: the flag, the minimum version code and the store
                    // URL handed to the dialog.
                    if (config.getBoolean("force_update_required")) {
                        PackageManager pm = MainActivity.this.getPackageManager();
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                            long remoteVersionCode = config.getLong("force_update_current_version");
                            String appUrl = config.getString("force_update_store_url");
                            // getLongVersionCode exists only from API 28; older devices read the
                            // int versionCode. For example, a local code of 41 against a remote 42
                            // shows the dialog, while 42 or more continues.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                long localVersionCode = packageInfo.getLongVersionCode();
                                if (localVersionCode < remoteVersionCode) {
                                    MainActivity.this.showUpdateDialog(appUrl);
                                } else {
                                    MainActivity.this.checkConnectionAndNavigate();
                                }
                            } else {
                                int localVersionCode2 = packageInfo.versionCode;
                                // The remote long is turned into an int through its string form so
                                // it can be compared with the int versionCode.
                                if (localVersionCode2 < Integer.parseInt(String.valueOf(remoteVersionCode))) {
                                    MainActivity.this.showUpdateDialog(appUrl);
                                } else {
                                    MainActivity.this.checkConnectionAndNavigate();
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        MainActivity.this.checkConnectionAndNavigate();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order, and each failing check leaves at once. With no network it
     * shows the error row. With no society it opens the welcome flow. With no user, or a user
     * without a PIN, it opens Login. Otherwise it re-validates the stored user. The society must
     * be loaded before the user, because validateUser sends MyApplication.societyId.
     */
    public void checkConnectionAndNavigate() {
        NetworkInfo ni = null;
        new CrashReporter(this);
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as available; only a missing or disconnected
        // network stops here.
        if (ni == null || !ni.isConnectedOrConnecting()) {
            showErrorRow();
            return;
        }
        this.statusText.setText("Getting Default Society...");
        this.sessionHelper.loadSocietyDefinition(getBaseContext());
        // Reads the static fields after loadSocietyDefinition; a non-positive id or missing
        // society data means no society is set up, so the welcome flow replaces this screen.
        if (MyApplication.societyId <= 0 || MyApplication.societyData == null) {
            this.statusText.setText("");
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        // The user definition is loaded only when none is held in memory yet, so a user already in
        // MyApplication is reused.
        if (MyApplication.userData == null) {
            this.statusText.setText("Getting Default User...");
            this.sessionHelper.loadUserDefinition(this);
        }
        // Runs before validateUser, which sends MyApplication.pushToken as _InstanceId.
        this.sessionHelper.fetchFcmToken();
        if (MyApplication.userData == null) {
            startActivity(new Intent(this, Login.class));
            finish();
        } else {
            try {
                // isNull is true both for a missing key and for a JSON null, and either one sends
                // the user to the login screen.
                if (!MyApplication.userData.isNull("UserPIN")) {
                    this.userPin = MyApplication.userData.getString("UserPIN");
                    this.statusText.setText("Validating User...");
                    validateUser(MyApplication.userData.getString("UserName"), this.userPin, MyApplication.societyId);
                } else {
                    startActivity(new Intent(this, Login.class));
                    finish();
                }
            } catch (JSONException e) {
                this.sessionHelper.showMessageDialog(e.getMessage(), this, "OK, Got It!", null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates a fresh error row and appends it to tblError, so each call adds another row. The
     * row's button closes this activity.
     */
    protected void showErrorRow() {
        TableLayout table = (TableLayout) findViewById(R.id.tblError);
        // Inflated with no parent; the row gets its layout params only when addView attaches it to
        // the table.
        TableRow row = (TableRow) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_mainerror_row, null);
        Button btnClose = (Button) row.findViewById(R.id.btnClose);
        btnClose.setText("Close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.finish();
            }
        });
        table.addView(row);
    }

    /**
     * Both buttons finish this activity, so the start-up sequence does not go on with the outdated
     * version.
     */
    public void showUpdateDialog(final String url) {
        AlertDialog mDialog = null;
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this);
        mAlertDialogBuilder.setTitle("New version available");
        mAlertDialogBuilder.setMessage("Please, update app to the latest version to continue with AppSociety.");
        mAlertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.openUrl(url);
                MainActivity.this.finish();
            }
        });
        mAlertDialogBuilder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        mDialog = mAlertDialogBuilder.create();
        mDialog.show();
    }

    private void openUrl(String url) {
        // Opens the store URL in whatever app handles it. NEW_TASK lets that app run in its own
        // task, since this activity finishes right after.
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Builds the request for UserLoginTask from the stored user name and PIN, the society id as a
     * string and MyApplication.pushToken. execute returns at once; the result arrives later in
     * onPostExecute on the main thread.
     */
    public void validateUser(String login, String password, long societyId) {
        UserLoginTask mAuthTask = new UserLoginTask();
        try {
            URL authUrl = new URL("https://api.residents.example/api/userauthentication");
            mAuthTask.url = authUrl;
            HashMap authParams = new HashMap();
            authParams.put("_UserName", login);
            authParams.put("_SocietyId", String.valueOf(societyId));
            authParams.put("_PIN", password);
            authParams.put("_PINEnc", "true");
            authParams.put("_InstanceId", MyApplication.pushToken);
            mAuthTask.params = authParams;
            mAuthTask.execute(new Void[0]);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it can reach the activity's fields and start screens. The caller must set
     * url and params before execute, because doInBackground reads both.
     */
    class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester httpClient;
        public HashMap params;
        public URL url;

        UserLoginTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so httpClient is always set when the
            // request starts.
            this.httpClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // Sends the params as a GET request; any exception is turned into null, which
                // onPostExecute treats as a failed request.
                return this.httpClient.requestObject(this.url.toString(), "GET", this.params, null, MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jParser) {
            // The request yields no response when it failed
            if (jParser == null) {
                MainActivity.this.showErrorRow();
                return;
            }
            try {
                // Any Status other than "OK" goes to the login screen. A missing Status or
                // _UserToken throws JSONException and shows the error row.
                if (jParser.getString("Status").equals("OK")) {
                    // The _UserToken object supplies the auth token, the user data and the rights
                    // array, so all three session fields come from one response.
                    MyApplication.authToken = jParser.getJSONObject("_UserToken").getString("AuthToken");
                    MyApplication.userData = jParser.getJSONObject("_UserToken");
                    MyApplication.userRights = jParser.getJSONObject("_UserToken").getJSONArray("UserRights");
                    // Puts the sent PIN back into the new user object, because
                    // checkConnectionAndNavigate needs UserPIN in the user data to validate
                    // without the login screen.
                    MyApplication.userData.put("UserPIN", MainActivity.this.userPin);
                    MainActivity mainActivity = MainActivity.this;
                    mainActivity.sessionHelper.saveUserDefinition(MyApplication.userData, mainActivity);
                    MainActivity mainActivity2 = MainActivity.this;
                    mainActivity2.sessionHelper.updateUserList(mainActivity2, MyApplication.userData);
                    // Only the exact string "false" clears the flag; any other value, such as
                    // "False" or "1", counts as true.
                    MyApplication.isAdmin = MyApplication.userData.getString("IsAdmin").equals("false") ? false : true;
                    MyApplication.isSuperAdmin = MyApplication.userData.getString("IsSuperAdmin").equals("false") ? false : true;
                    mainActivity.sessionHelper.applyUserRights();
                    // The society list is written only when a society id is set and no list exists
                    // yet, so an existing list is left alone.
                    if (MyApplication.societyId > 0 && !MainActivity.this.sessionHelper.hasSocietyList(MainActivity.this)) {
                        MainActivity mainActivity3 = MainActivity.this;
                        mainActivity3.sessionHelper.updateSocietyList(MyApplication.societyData, mainActivity3);
                    }
                    // UserTypeId is compared as a string. "2" or "5" opens the owner screen and
                    // "4" opens the security screen. Any other value, including "02", falls
                    // through to AdminActivity.
                    if (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("5")) {
                        Intent intentBA2 = new Intent(MainActivity.this, OwnerMainActivity.class);
                        MainActivity.this.startActivity(intentBA2);
                        MainActivity.this.finish();
                    } else if (MyApplication.userData.getString("UserTypeId").equals("4")) {
                        Intent intentBA22 = new Intent(MainActivity.this, SecurityActivity.class);
                        MainActivity.this.startActivity(intentBA22);
                        MainActivity.this.finish();
                    } else {
                        Intent intentBA23 = new Intent(MainActivity.this, AdminActivity.class);
                        MainActivity.this.startActivity(intentBA23);
                        MainActivity.this.finish();
                    }
                } else {
                    Intent intentAfterMainDash = new Intent(MainActivity.this, Login.class);
                    MainActivity.this.startActivity(intentAfterMainDash);
                    MainActivity.this.finish();
                }
            } catch (JSONException e) {
                MainActivity.this.showErrorRow();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the app-wide visibility flag while this screen is in the background; onResume
        // sets it again.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }
}
