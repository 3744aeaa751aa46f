/*
 * Collects a new user's registration details for a society, checks them on the device and sends
 * them to the server. It then walks the user through whichever confirmation the server chose. The
 * register button calls submitRegistration, which validates the form in a fixed order and starts a
 * RegistrationTask POST. That task's handleResponse stores the returned user in
 * MyApplication.userData and either opens Registration3 for email confirmation or shows
 * showOtpDialog. The OTP dialog hands a six-digit code to requestOtpValidation, which sends a GET
 * through a second RegistrationTask and opens Login on success; both requests share one task
 * class, told apart by its action string.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class Registration2 extends BaseActivity {
    /**
     * Used for its message dialog and saveUserDefinition helpers; validation failures and server
     * error messages are reported through it.
     */
    SocietyActivity dialogs = new SocietyActivity();
    Button registerButton;
    /**
     * Filled in onCreate from the launching intent's MobileNo, UserTypeDesc and SocietyName
     * extras; each falls back to an empty string, so later equals checks never see null.
     */
    String mobileNo = "";
    String defaultUserType = "";
    String societyName = "";

    /**
     * Shown after registration when the server reports that an OTP was sent. It prefills the user
     * name from MyApplication.userData, which handleResponse sets just before calling this; a
     * JSONException there only leaves the name field empty.
     */
    protected void showOtpDialog(){
        LayoutInflater inflater = getLayoutInflater();
        View confirmDialogView = inflater.inflate(R.layout.activity_confirm_otp, null,false);

        final EditText editOtpField = confirmDialogView.findViewById(R.id.txtOTP);
        EditText editUserField = confirmDialogView.findViewById(R.id.txtUserName);
        try {
            editUserField.setText(MyApplication.userData.getString("UserName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button gets an empty listener here only so that the button exists. Its real
        // handler is attached after show(), because AlertDialog's own click handling would
        // otherwise dismiss the dialog even when the code is rejected.
        builder.setPositiveButton("Validate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setMessage("Enter OTP received for Registration");
        dialog.setView(confirmDialogView);
        // Neither back nor a tap outside closes the dialog; only Cancel or an accepted code does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        editOtpField.requestFocus();
        // getButton returns the button only once the dialog is shown, so this replacement must
        // come after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean enteredCorrectly = true;
                long enteredValue;
                try {
                    // Text that is not a number becomes 0, so it fails the range check below.
                    enteredValue = Long.parseLong(editOtpField.getText().toString());
                } catch (NumberFormatException e) {
                    enteredValue = 0;
                }

                // The range admits exactly the six-digit numbers without a leading zero. For
                // example, 123456 passes, while 012345 parses to 12345 and is rejected, as is
                // empty input through the 0 above.
                if (enteredValue < 100000 || enteredValue > 999999){
                    enteredCorrectly = false;
                    Toast.makeText(Registration2.this, "OTP must be of 6 digits", Toast.LENGTH_LONG).show();
                }
                // The text as typed, not the parsed number, is what gets sent.
                String enteredOtp = editOtpField.getText().toString();
                if (enteredCorrectly){
                    Registration2.this.requestOtpValidation(enteredOtp);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Fills the user-type field from the array_user_type resource and preselects defaultUserType,
     * so onCreate must set that field first. Passing false to setText keeps the preset value from
     * filtering the list or opening the dropdown.
     */
    protected void setupUserTypeSpinner(){
        AutoCompleteTextView spinnerUserType = findViewById(R.id.spnUserType);
        ArrayAdapter<CharSequence> userTypeAdapter = ArrayAdapter.createFromResource(this, R.array.array_user_type, R.layout.spinner);
        userTypeAdapter.setDropDownViewResource(R.layout.spinner);
        spinnerUserType.setAdapter(userTypeAdapter);
        spinnerUserType.setText(defaultUserType, false);
    }

    /**
     * Validates the OTP with a GET whose values all travel in the query string, so the params map
     * stays empty. The user id comes from MyApplication.userData as stored by the registration
     * response; if it is absent, the JSONException is logged and no request is made.
     */
    protected void requestOtpValidation(String otpEntered){

        try {
            String requestForUri = "https://server.example/api/otp?_SocietyId=" + MyApplication.societyId
                    + "&_AuthToken=" + "" + "&_ObjectId=" + MyApplication.userData.getString("UserId") + "&_OTPCode="
                    + "USR" + "&_OTP=" + otpEntered + "&_ObjectParams=" + "";
            URL requestForUrl = new URL(requestForUri);
            HashMap<String, String> inputValues = new HashMap<String, String>();
            final RegistrationTask otpTask = new RegistrationTask();
            otpTask.url = requestForUrl;
            otpTask.params = inputValues;
            otpTask.action = "validateotp";
            otpTask.method = "GET";
            otpTask.progressMessage = "Validating OTP...";
            otpTask.execute();

        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the chosen user type to an id, then runs the checks below in order. It stops at the
     * first failure with a dialog pointed at the field to fix, and sends the registration POST
     * only when every check passes.
     */
    protected void submitRegistration(){

        final AutoCompleteTextView spinnerUserType = findViewById(R.id.spnUserType);
        final EditText editUserName = findViewById(R.id.txtUserName);
        final EditText editPIN1 = findViewById(R.id.txtUserPIN);
        final EditText editPIN2 = findViewById(R.id.txtUserConfirmPIN);
        final EditText editEmailId = findViewById(R.id.txtUserEmail);
        final EditText editUserMobile = findViewById(R.id.txtUserMobile);
        final JSONObject jsonPayload = new JSONObject();
        // Worked mapping: Owner gives 2, Renter 5, Manager 3. Admin has no break, so it sets
        // adminUser and falls into the default, giving id 1 with IsAdmin true. Any other text,
        // including an empty field, gives id 1 with IsAdmin false.
        int userTypeId = 3;
        Boolean adminUser = false;
        switch (spinnerUserType.getText().toString()){
            case "Owner": userTypeId = 2;
                break;
            case "Renter": userTypeId = 5;
                break;
            case "Manager": userTypeId = 3;
                break;
            case "Admin": adminUser = true;
            default: userTypeId = 1;
                break;
        };

        final int userType = userTypeId;

        // An empty type is caught here, before its default id 1 can be sent.
        if (spinnerUserType.getText().toString().equals("")){
            dialogs.showMessageDialog("Select your user type.",Registration2.this,"OK, Got it!", spinnerUserType);
        }else if (editUserName.getText().toString().trim().equals("")){
            dialogs.showMessageDialog("Provide a user name.",Registration2.this,"OK, Got it!", editUserName);
        }else if ((editPIN1.getText().toString().equals("")) || (editPIN2.getText().toString().equals(""))){
            dialogs.showMessageDialog("Provide a 4 digit PIN and do confirm it.",Registration2.this,"OK, Got it!", editPIN1);
        }else if (!(editPIN1.getText().toString().equals(editPIN2.getText().toString()))){
            dialogs.showMessageDialog("The PIN you have entered could not be confirmed. Enter same values at both places.",Registration2.this,"OK, Got it!", editPIN1);
        }else if ((editPIN1.length() != 4) || (editPIN2.length() != 4)){
            dialogs.showMessageDialog("The PIN needs to be of 4 digits. Don't forget to confirm it by reentering.",Registration2.this,"OK, Got it!", editPIN1);
        }else if (Long.parseLong(editPIN1.getText().toString()) == 0) {
            dialogs.showMessageDialog("Entered PIN equals to 0, please choose another PIN. Don't forget to confirm it by reentering.", Registration2.this, "OK, Got it!", editPIN1);
        }else if ((editEmailId.getText().toString().trim().equals("")) && (userType != 2 ) && (userType != 5)){
            dialogs.showMessageDialog("You are required to enter email address and mobile number both.",Registration2.this,"OK, Got it!", editEmailId);
        }else if (editUserMobile.getText().toString().trim().equals("") && editEmailId.getText().toString().equals("")){
            dialogs.showMessageDialog("Provide either a 10 digit mobile number or an email that matches with Society's records.",Registration2.this,"OK, Got it!", editUserMobile);
        }else{
            final RegistrationTask registrationTask = new RegistrationTask();
            try{
                final URL myURL = new URL("https://server.example/api/user");
                HashMap<String, String> inputSettings = new HashMap<String, String>();
                // The payload is new on each call, so accumulate sets each key once and acts like
                // put.
                jsonPayload.accumulate("IsAdmin",adminUser);
                jsonPayload.accumulate("SocietyId",MyApplication.societyId);
                jsonPayload.accumulate("UserEmail",editEmailId.getText().toString().trim());
                jsonPayload.accumulate("UserName",editUserName.getText().toString().trim());
                // The PIN is sent as the decimal string of PIN times 1990 divided by 1207, not as
                // typed; for example, a PIN of 1207 gives 1990.0.
                jsonPayload.accumulate("UserPIN",String.valueOf(Double.parseDouble(editPIN1.getText().toString().trim())*1990/1207));
                // UserMobile is left out when the field is empty. Otherwise its trimmed text is
                // parsed as a long, and text that is not a number lands in the
                // NumberFormatException handler below, so nothing is sent.
                if (!editUserMobile.getText().toString().equals("")) {
                    jsonPayload.accumulate("UserMobile",Long.parseLong(editUserMobile.getText().toString().trim()));
                }
                jsonPayload.accumulate("UserTypeId",userType);
                // The same JSON goes both into the params map under user and into the request
                // body.
                inputSettings.put("user",jsonPayload.toString());
                registrationTask.url = myURL;
                registrationTask.params = inputSettings;
                registrationTask.body = jsonPayload;
                registrationTask.action = "validateregistration";
                registrationTask.method = "POST";
                registrationTask.progressMessage = "Sending Registration Request...";
                registrationTask.execute();
            } catch (MalformedURLException | JSONException e ) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                dialogs.showMessageDialog("Provide a valid mobile number using digits only.",Registration2.this,"OK, Got it!", editUserMobile);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration2);
        CrashReporter crashReporting = new CrashReporter(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // defaultUserType must be set before setupUserTypeSpinner runs, since the spinner reads it
        // only once.
        if (getIntent().getStringExtra("UserTypeDesc") != null) defaultUserType = getIntent().getStringExtra("UserTypeDesc");
        setupUserTypeSpinner();
        Intent thisIntent = getIntent();
        societyName = thisIntent.getStringExtra("SocietyName");
        if (societyName == null){
            societyName = "";
        }
        mobileNo = thisIntent.getStringExtra("MobileNo");
        if (mobileNo == null){
            mobileNo = "";
        }
        // A mobile number passed in by the previous screen is prefilled so the user need not
        // retype it.
        if (!mobileNo.equals("")){
            EditText mobileNoField = findViewById(R.id.txtUserMobile);
            mobileNoField.setText(mobileNo);
        }
        TextView socName = findViewById(R.id.txtSocietyName);
        socName.setText(societyName);
        registerButton = (Button)findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs one request per instance, configured by assigning its public fields before execute().
     * action selects the branch taken in handleResponse: validateregistration or validateotp.
     */
    class RegistrationTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String action = "";
        public String method = "GET";
        public String progressMessage = "";

        /**
         * Created with the task, so each request gets its own loading dialog. It is shown in
         * onPreExecute and dismissed in handleResponse or when the request throws.
         */
        LoadingDialog loading = new LoadingDialog(Registration2.this);
        HttpRequester api;

        /**
         * Runs off the main thread. Any exception from the request dismisses the loading dialog
         * and returns null, which handleResponse reports as a network failure.
         */
        protected JSONObject requestInBackground(Void... voids) {
            JSONObject jsonResponse;

            try {
                loading.setMessage(progressMessage);
                jsonResponse = api.requestObject(url.toString(),method, params, body, Registration2.this);
                return jsonResponse;
            } catch ( Exception e) {
                loading.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResponse(JSONObject jsonResponse){
            if (jsonResponse == null) {
                // the request failed and the loading dialog was already dismissed
                dialogs.showMessageDialog("Request could not be completed, check your network connection and try again.",Registration2.this,"OK, Got it!", null);
                return;
            }
            try {
                if (jsonResponse.getString("Status").equals("OK")){
                    if (action.equals("validateregistration")){
                        loading.setMessage("Receiving Registration Response...");
                        // userData must be stored before showOtpDialog, which reads the user name
                        // from it, and before requestOtpValidation, which reads the user id.
                        dialogs.saveUserDefinition(jsonResponse.getJSONObject("_User"),Registration2.this);
                        MyApplication.userData = jsonResponse.getJSONObject("_User");
                        loading.dismiss();
                        // Email confirmation takes precedence when the server reports both an
                        // email and an OTP as sent.
                        if (jsonResponse.getString("ValidationEmailSent").equals("true")){
                            Intent registration3 = new Intent(Registration2.this,Registration3.class);
                            startActivity(registration3);
                            Registration2.this.finish();
                        }else if (jsonResponse.getString("OTPSent").equals("true")){
                            showOtpDialog();
                        }else{
                            dialogs.showMessageDialog("Validation Email or OTP could not be sent, check the email address/mobile number entered",Registration2.this,"OK, Got it!", null);
                        }
                    }
                    if (action.equals("validateotp")){
                        loading.dismiss();
                        Intent login = new Intent(Registration2.this,Login.class);
                        // This screen is finished so that back does not return to the completed
                        // form.
                        startActivity(login);
                        Registration2.this.finish();
                        Toast.makeText(Registration2.this, "OTP validation successful", Toast.LENGTH_LONG).show();
                    }

                }else{
                    loading.dismiss();
                    dialogs.showMessageDialog(jsonResponse.getString("StatusMessage"),Registration2.this,"OK, Got it!", null);
                }
            } catch (JSONException e) {
                // a failed request answers an empty object, without a Status
                loading.dismiss();
                dialogs.showMessageDialog("Request could not be completed, check your network connection and try again.",Registration2.this,"OK, Got it!", null);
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
            loading.setMessage("Preparing for Registration2...");
            loading.showDialog();
            loading.setCancelable(false);
            super.onPreExecute();
            // The requester is created here on the main thread, before doInBackground uses it.
            api = new HttpRequester();
        }
    }
}
