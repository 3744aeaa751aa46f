/*
 * Drives the sign-in screen, where a user logs in with a user name and numeric PIN, asks for a
 * forgotten PIN, or confirms registration with an SMS OTP. Button handlers set in onCreate lead to
 * attemptLogin/authenticateUser or to the two dialogs, which call requestForgotPin and
 * validateOtp. Each network call runs in an AsyncTask that shows a non-cancellable LoadingDialog,
 * calls HttpRequester off the UI thread, and handles the JSON reply back on the UI thread. A
 * successful login fills the static session state in MyApplication (token, user data, rights,
 * admin flags) and replaces this screen with an activity chosen by user type.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.AdminActivity;
import obvira.appsociety.ui.owner.OwnerMainActivity;
import obvira.appsociety.ui.security.SecurityActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    /**
     * Pre-filled from the "UserName" intent extra in onCreate, normalised so it is never null, and
     * used only to seed the user name field.
     */
    String userName = "";

    /**
     * Both arguments come already trimmed from the dialog, and at least one is non-empty. An empty
     * mobile is sent as "0", so the query always carries a _MobileNo value. The user name may be
     * sent empty.
     */
    protected void requestForgotPin(String userName, String mobile) {

        OtpRequestTask apiRequester = new OtpRequestTask();

        try {

            if (mobile.equals("")) mobile = "0";

            // Only the user name and mobile are URI-encoded; the society id is a number taken from
            // MyApplication. The map stays empty because everything goes in the query string.
            apiRequester.url = new URL("https://api.appsociety.in/api/forgotpin?_SocietyId=" + MyApplication.societyId + "&_UserName=" + Uri.encode(userName) + "&_MobileNo=" + Uri.encode(mobile));
            apiRequester.params = new HashMap<String, String>();
            // The action value tells OtpRequestTask.handleResponse which success message to show.
            apiRequester.action = "forgotpin";
            apiRequester.httpMethod = "GET";
            apiRequester.progressMessage = "Validating your information...";

            apiRequester.execute(new Void[0]);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * One helper instance serves this activity and its tasks for message dialogs, saving user and
     * society data, and applying user rights.
     */
    SocietyActivity utils = new SocietyActivity();

    protected void showForgotPinDialog() {

        final LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.activity_forgot_pin, null, false);

        final EditText mobile = (EditText) dialoglayout.findViewById(R.id.txtMobile);
        final EditText username = (EditText) dialoglayout.findViewById(R.id.txtUserName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The empty listener only creates the positive button. Its real handler is set after
        // show(), so a failed check leaves the dialog open instead of closing it automatically.
        builder.setPositiveButton("Get PIN",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setMessage("Forgot PIN");
        dialog.setView(dialoglayout);
        dialog.show();
        username.requestFocus();

        // getButton returns the button only after show() has built the dialog, so this call must
        // come after dialog.show().
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request needs either field, not both. The toast fires only when both trimmed
                // fields are empty.
                if (mobile.getText().toString().trim().equals("") && username.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(Login.this, "Provide your User Name or Mobile Number to get PIN", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    requestForgotPin(username.getText().toString().trim(), mobile.getText().toString().trim());
                    dialog.dismiss();
                }

            }
        });
    }

    protected void showOtpDialog() {

        final LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.activity_confirm_otp, null, false);

        // Unlike the forgot-PIN dialog, these fields are not trimmed before they are checked or
        // sent.
        final EditText otp = (EditText) dialoglayout.findViewById(R.id.txtOTP);
        final EditText username = (EditText) dialoglayout.findViewById(R.id.txtUserName);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("Validate",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setMessage("Validate Registration");
        dialog.setView(dialoglayout);
        dialog.show();
        username.requestFocus();

        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and the first failure stops the rest. An empty OTP gives
                // the first toast. A non-empty OTP is parsed as a long, so any non-digit text
                // throws NumberFormatException here. A value below 100000 fails, so "012345" is
                // rejected as 12345. Only after that is the user name checked.
                if (otp.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(Login.this, "Enter the 6 digit OTP received via SMS", Toast.LENGTH_LONG);
                    toast.show();
                } else if (Long.parseLong(otp.getText().toString()) < 100000) {
                    Toast toast = Toast.makeText(Login.this, "OTP must be of 6 digits", Toast.LENGTH_LONG);
                    toast.show();
                } else if (username.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(Login.this, "Enter your User Name", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    validateOtp(otp.getText().toString(), username.getText().toString());
                    dialog.dismiss();
                }

            }
        });

    }

    /**
     * Reads the fields from the activity layout, not a dialog. For the first empty field it shows
     * a message dialog that is given that field. The user name is trimmed, but the PIN is passed
     * untrimmed.
     */
    protected void attemptLogin(View view) {

        EditText userNameText = (EditText) findViewById(R.id.txtUserName);
        EditText passwordText = (EditText) findViewById(R.id.txtUserPIN);

        if (userNameText.getText().toString().trim().equals(""))
            utils.showMessageDialog("Please provide your User Name to continue.", this, "OK, Got It!", userNameText);
        else if (passwordText.getText().toString().trim().equals(""))
            utils.showMessageDialog("Please provide your 4 digit PIN to continue.", this, "OK, Got It!", passwordText);
        else
            authenticateUser(userNameText.getText().toString().trim(), passwordText.getText().toString(), MyApplication.societyId);

    }

    /**
     * Runs only after showOtpDialog has checked that both values are non-empty and the OTP is at
     * least 100000.
     */
    protected void validateOtp(String OTPCode, String UserName) {

        try {

            // _OTPCode is fixed at "USR", and the user name goes in _ObjectParams. The auth token
            // is sent empty and the object id as 0, because no one is logged in yet. The OTP is
            // added unencoded because it already parsed as a number.
            String _otpPath = "https://api.appsociety.in/api/otp?"
                    + "_SocietyId=" + String.valueOf(MyApplication.societyId)
                    + "&_AuthToken=&_ObjectId=0"
                    + "&_OTPCode=USR"
                    + "&_OTP=" + OTPCode
                    + "&_ObjectParams=" + Uri.encode(UserName);

            URL otpUrl = new URL(_otpPath);
            HashMap<String, String> httpParams = new HashMap<String, String>();

            OtpRequestTask apiRequester = new OtpRequestTask();
            apiRequester.url = otpUrl;
            apiRequester.params = httpParams;
            apiRequester.action = "validateotp";
            apiRequester.httpMethod = "GET";
            apiRequester.progressMessage = "Validating OTP...";

            apiRequester.execute(new Void[0]);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The PIN must parse as a double, or NumberFormatException escapes, since only
     * MalformedURLException is caught. The map is sent through LoginTask, which always uses GET.
     */
    public void authenticateUser(String userName, String pin, long societyId) {

        LoginTask apiRequester = new LoginTask();

        try {

            apiRequester.url = new URL("https://api.appsociety.in/api/userauthentication");

            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("_UserName", userName);
            httpParams.put("_SocietyId", String.valueOf(societyId));
            // The sent value is pin × 1990 / 1207 as a double string, with _PINEnc marking it
            // transformed. For example, PIN "1207" gives 1990.0 and is sent as "1990.0". The same
            // formula is stored again as UserPIN after a successful login.
            httpParams.put("_PIN", String.valueOf((Double.parseDouble(pin) * 1990) / 1207));
            httpParams.put("_PINEnc", "true");
            // The push token from MyApplication is passed along. It is requested in onCreate
            // through utils.fetchFcmToken.
            httpParams.put("_InstanceId", MyApplication.pushToken);

            apiRequester.params = httpParams;

            apiRequester.execute(new Void[0]);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask used once per login attempt. The caller sets url and params before execute.
     * The loading dialog is created with the task but shown only in onPreExecute.
     */
    class LoginTask extends AsyncTask {

        LoadingDialog loadingDialog = new LoadingDialog(Login.this);
        public URL url;
        public HashMap params;
        HttpRequester apiClient;

        @Override
        protected Object doInBackground(Object[] args) {

            // Runs on a background thread. Any exception becomes a null result, which
            // handleResponse treats as a failed request.
            return request((Void[]) args);
        }

        protected void onPostExecute(Object result) {
            JSONObject response = (JSONObject) result;
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.setMessage("Checking Credentials...");
            loadingDialog.showDialog();
            // Not cancellable, so the user cannot interact during the request. Every path in
            // handleResponse must dismiss it.
            loadingDialog.setCancelable(false);

            super.onPreExecute();
            // The client is made here on the UI thread before doInBackground runs, so request
            // never sees it as null.
            apiClient = new HttpRequester();
        }

        protected JSONObject request(Void... arg0) {
            try {

                return apiClient.requestObject(url.toString(), "GET", params, null, Login.this);

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        protected void handleResponse(JSONObject response) {

            // The request yields no response when it failed
            if (response == null) {
                loadingDialog.dismiss();
                return;
            }

            EditText userNameText = (EditText) findViewById(R.id.txtUserName);
            EditText passwordText = (EditText) findViewById(R.id.txtUserPIN);

            try {
                /*-------------------- Handle Responses from Server ------------------- */
                if (response.getString("Status").equals("OK")) {

                    // The token and user data are stored before the rights check. A user without
                    // rights is stopped at the next step, but these static fields are already set.
                    MyApplication.authToken = response.getJSONObject("_UserToken").getString("AuthToken").toString();
                    MyApplication.userData = response.getJSONObject("_UserToken");

                    if (response.getJSONObject("_UserToken").isNull("UserRights")) {

                        loadingDialog.dismiss();
                        utils.showMessageDialog("Permissions not configured for this User Type", Login.this, "OK, Got it!", userNameText);
                        return;
                    } else {

                        MyApplication.userRights = response.getJSONObject("_UserToken").getJSONArray("UserRights");
                    }

                    // Reads the PIN field again, untrimmed, and applies the same × 1990 / 1207
                    // formula used for the request before saving the user definition.
                    MyApplication.userData.put("UserPIN", String.valueOf((Double.parseDouble(passwordText.getText().toString()) * 1990) / 1207));

                    utils.saveUserDefinition(MyApplication.userData, Login.this);
                    utils.updateUserList(Login.this, MyApplication.userData);

                    // Only the exact string "false" clears the flag. Any other value, such as "0"
                    // or "False", makes the user an admin. IsSuperAdmin below follows the same
                    // rule.
                    if (MyApplication.userData.getString("IsAdmin").equals("false"))
                        MyApplication.isAdmin = false;
                    else MyApplication.isAdmin = true;

                    if (MyApplication.userData.getString("IsSuperAdmin").equals("false"))
                        MyApplication.isSuperAdmin = false;
                    else MyApplication.isSuperAdmin = true;
                    // Rights are applied after both admin flags are set.
                    utils.applyUserRights();

                    // The society list is written only when a society is selected and no stored
                    // list exists yet, so later logins do not overwrite it.
                    if (MyApplication.societyId > 0) {

                        if (!utils.hasSocietyList(Login.this))
                            utils.updateSocietyList(MyApplication.societyData, Login.this);
                    }

                    // The dialog is closed before startActivity and finish, while the activity
                    // still exists.
                    loadingDialog.dismiss();

                    /*-------------------- Launch Relevant Activity ------------------- */
                    if (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("5")) {
                        // User types "2" and "5" go to the owner screen, "4" to security, and
                        // every other value, including unknown ones, to the admin screen. finish()
                        // in each case removes the login screen from the back stack.
                        Intent i = new Intent(Login.this, OwnerMainActivity.class);
                        startActivity(i);
                        finish();
                    } else if (MyApplication.userData.getString("UserTypeId").equals("4")) {
                        Intent i = new Intent(Login.this, SecurityActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(Login.this, AdminActivity.class);
                        startActivity(i);
                        finish();
                    }

                    /*-------------------- Handle Server Errors ------------------------ */
                } else {
                    loadingDialog.dismiss();
                    // Server-side rejections show the server's StatusMessage, and the user name
                    // field is passed to the dialog.
                    utils.showMessageDialog(response.getString("StatusMessage"), Login.this, "OK, Got it!", userNameText);
                }

            } catch (JSONException e) {
                // A missing key in a reply whose Status was OK ends here with only a stack trace.
                // By then some MyApplication fields may already be set.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic GET or other request task shared by the forgot-PIN and OTP flows. action, httpMethod
     * and progressMessage must be set before execute, because onPreExecute and handleResponse read
     * them.
     */
    class OtpRequestTask extends AsyncTask {

        LoadingDialog loadingDialog = new LoadingDialog(Login.this);
        public URL url;
        public HashMap params;
        /**
         * Never set by this activity's callers, so a null body is passed through to HttpRequester.
         */
        public JSONObject requestBody;
        public String action = "", httpMethod = "", progressMessage = "";
        HttpRequester apiClient;

        @Override
        protected Object doInBackground(Object[] args) {

            return request((Void[]) args);
        }

        protected void onPostExecute(Object result) {
            JSONObject response = (JSONObject) result;
            handleResponse(response);
        }

        @Override
        protected void onPreExecute() {
            // Shows the caller's progressMessage. If a caller set none, the default is an empty
            // string.
            loadingDialog.setMessage(progressMessage);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);

            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        protected JSONObject request(Void... arg0) {

            try {

                // Unlike LoginTask, the method comes from httpMethod, so each caller must set it.
                return apiClient.requestObject(url.toString(), httpMethod, params, requestBody, Login.this);

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        protected void handleResponse(JSONObject response) {

            // The request yields no response when it failed
            if (response == null) {
                loadingDialog.dismiss();
                return;
            }

            EditText userNameText = (EditText) findViewById(R.id.txtUserName);
            EditText passwordText = (EditText) findViewById(R.id.txtUserPIN);

            try {

                /*-------------------- Handle Responses from Server ------------------- */
                if (response.getString("Status").equals("OK")) {

                    // Two separate checks. An action other than the two known values shows no
                    // success message and only closes the loading dialog.
                    if (action.equals("forgotpin")) {
                        // The PIN field is passed here, and the user name field in the OTP case
                        // below.
                        utils.showMessageDialog("An SMS/email with your PIN has been sent to your registered mobile number/email address.", Login.this, "OK, Got It", passwordText);
                    }
                    if (action.equals("validateotp")) {
                        utils.showMessageDialog("OTP validation successful. You can login with your User Name and PIN", Login.this, "OK, Got It", userNameText);
                    }

                    // On success the message dialog opens before the loading dialog closes. On the
                    // error path below the order is reversed.
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                    // No field is passed on error, unlike the login failure path.
                    utils.showMessageDialog(response.getString("StatusMessage"), Login.this, "OK, Got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Created before the rest of setup, so failures later in onCreate are covered.
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must run before the society name is read below, because that reads
        // MyApplication.societyData.
        utils.loadSocietyDefinition(this);

        utils.fetchFcmToken();

        // Check Intent Extras
        userName = getIntent().getStringExtra("UserName");

        // User Name
        if (userName == null) userName = "";

        // Only a non-empty extra overwrites the field, so a restored or typed value is kept when
        // no name was passed.
        if (!userName.equals("")) {
            EditText userNameText = (EditText) findViewById(R.id.txtUserName);
            userNameText.setText(userName);
        }

        Button loginButton = (Button) findViewById(R.id.btnLogin);

        // Login Button
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                attemptLogin(view);
            }
        });

        // Register Button

        Button register = (Button) findViewById(R.id.btnRegister);

        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Registration and Setup both replace this screen rather than stacking on it.
                Intent i = new Intent(Login.this, Registration2.class);
                startActivity(i);
                finish();
            }
        });

        // Setup Button

        Button setup = (Button) findViewById(R.id.btnSetup);

        setup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent i = new Intent(Login.this, BeginActivity.class);
                startActivity(i);
                finish();
            }
        });

        // Forgot Button

        Button forgot = (Button) findViewById(R.id.btnForgot);

        forgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showForgotPinDialog();
            }
        });

        // OTP Button

        Button otp = (Button) findViewById(R.id.btnConfirmOTP);

        otp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showOtpDialog();
            }
        });

        // Terms Button

        Button terms = (Button) findViewById(R.id.btnTerms);

        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the terms URL from string resources in whatever app handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.termsurl)));
                startActivity(i);
            }
        });
        // Society Name

        TextView societyName = (TextView) findViewById(R.id.txtSocietyName);

        try {

            // If "_Society" or "SocietyShortName" is missing, the JSONException is caught and the
            // label is left unchanged.
            societyName.setText(MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps the soft keyboard hidden when the screen opens, even though the user name field
        // may have focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume, so MyApplication can tell whether this screen is in
        // the foreground.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }
}
