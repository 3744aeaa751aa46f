/*
 * Walks a new user through creating a trial society and its first admin user, using two server
 * calls that run one after the other. A tap on the create button runs submitSocietySetup, which
 * checks the form fields in a fixed order and, once all pass, posts the society details with
 * SocietySetupTask. When that reply has Status "OK", its handler reads the new SocietyId and calls
 * createUser, which posts the user details with UserCreationTask. The user reply is saved through
 * dialogHelper and MyApplication.userData, and the screen moves on to Registration3 only when the
 * server reports the validation email as sent. Each task keeps an uncancellable progress dialog up
 * from before its request until its reply is handled.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTrial extends BaseActivity {
    Button createButton;
    /**
     * Both inner tasks use this helper for message dialogs, and UserCreationTask also uses it to
     * save the returned user.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    String statusText = "";
    String lastMessage = "";
    String pendingTitle = "";

    /**
     * Runs after SocietySetupTask has received a society id, so the fields it reads have already
     * passed the checks in submitSocietySetup. The new user is tied to that id and sent with user
     * type 1 and IsAdmin set to true.
     */
    protected void createUser(long sid) {
        EditText mobileText = (EditText) this.findViewById(R.id.txtMobile);
        EditText emailText = (EditText) this.findViewById(R.id.txtEmail);
        EditText userNameText = (EditText) this.findViewById(R.id.txtUserName);
        EditText pinText = (EditText) findViewById(R.id.txtUserPIN);
        JSONObject jsonRequest = new JSONObject();

        CreateTrial.UserCreationTask userCreationTask = new CreateTrial.UserCreationTask();

        try {
            userCreationTask.url = new URL("https://api.backend.example/api/user");
            // The JSON goes out twice: params holds it as a string under the key "user", and body
            // holds the object itself. Both are passed to HttpRequester.requestObject.
            HashMap params = new HashMap();
            Boolean admin = true;

            jsonRequest.accumulate("SocietyId", sid);
            jsonRequest.accumulate("UserTypeId", 1);
            jsonRequest.accumulate("IsAdmin", admin);
            jsonRequest.accumulate("UserEmail", emailText.getText().toString());
            jsonRequest.accumulate("UserMobile", mobileText.getText().toString());
            jsonRequest.accumulate("UserName", userNameText.getText().toString());
            // The PIN is sent scaled, not as typed
            jsonRequest.accumulate("UserPIN", String.valueOf((Double.parseDouble(pinText.getText().toString().trim()) * 1990) / 1207));
            // For example, a typed PIN of 1234 is sent as 1234 × 1990 / 1207, about 2034.515,
            // written as a decimal string by String.valueOf. The society setup call earlier sent
            // the same PIN unscaled.
            params.put("user", jsonRequest.toString());

            userCreationTask.params = params;
            userCreationTask.body = jsonRequest;
            userCreationTask.action = "usercreation";
            userCreationTask.method = "POST";
            userCreationTask.progressMessage = "Creating User...";
            // execute runs onPreExecute on the UI thread first, so the progress dialog is already
            // showing before the request starts.
            userCreationTask.execute(new Void[0]);
        } catch (MalformedURLException | JSONException e) {
            // A bad URL or JSON error sends no request and shows no message, so the user stays on
            // the form.
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields one at a time and shows a dialog for the first one that fails, passing
     * that field to showMessageDialog. The request is built only when every check passes.
     */
    protected void submitSocietySetup() {
        EditText societyNameText = (EditText) this.findViewById(R.id.txtSocietyName);
        EditText addressText = (EditText) this.findViewById(R.id.txtAddress);
        EditText CityText = (EditText) this.findViewById(R.id.txtCity);
        EditText stateText = (EditText) this.findViewById(R.id.txtState);
        EditText pinCodeText = (EditText) this.findViewById(R.id.txtPINCode);
        EditText contactPersonText = (EditText) this.findViewById(R.id.txtContactPerson);
        EditText mobileText = (EditText) this.findViewById(R.id.txtMobile);
        EditText emailText = (EditText) this.findViewById(R.id.txtEmail);
        EditText userNameText = (EditText) this.findViewById(R.id.txtUserName);
        EditText pinText = (EditText) this.findViewById(R.id.txtUserPIN);
        EditText confirmPINText = (EditText) this.findViewById(R.id.txtUserConfirmPIN);
        JSONObject jsonRequest = new JSONObject();

        if (societyNameText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter the name of your Society", this, "OK, Got it!", societyNameText);
        } else if (pinCodeText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter the pincode of your society", this, "OK, Got it!", pinCodeText);
        } else if (pinCodeText.getText().toString().length() != 6) {
            dialogHelper.showMessageDialog("Please enter a valid pincode", this, "OK, Got it!", pinCodeText);
        } else if (addressText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter the address of your Society", this, "OK, Got it!", addressText);
        } else if (CityText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter the name of your City", this, "OK, Got it!", CityText);
        } else if (stateText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter the name of your State", this, "OK, Got it!", stateText);
        } else if (contactPersonText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Enter your name", this, "OK, Got it!", contactPersonText);
        } else if (mobileText.getText().toString().trim().equals("")) {
            dialogHelper.showMessageDialog("Provide a 10 digit mobile number", this, "OK, Got it!", mobileText);
        } else if (emailText.getText().toString().trim().equals("")) {
            dialogHelper.showMessageDialog("Provide a valid email address", this, "OK, Got it!", emailText);
        } else if (userNameText.getText().toString().trim().equals("")) {
            dialogHelper.showMessageDialog("Provide a user name.", this, "OK, Got it!", userNameText);
        } else if (pinText.getText().toString().equals("") || confirmPINText.getText().toString().equals("")) {
            dialogHelper.showMessageDialog("Provide a 4 digit PIN and do confirm it.", this, "OK, Got it!", pinText);
        } else if (!pinText.getText().toString().equals(confirmPINText.getText().toString())) {
            dialogHelper.showMessageDialog("The PIN you have entered could not be confirmed. Enter same values at both places.", this, "OK, Got it!", pinText);
        } else if (pinText.getText().length() != 4 || confirmPINText.getText().length() != 4) {
            dialogHelper.showMessageDialog("The PIN needs to be of 4 digits. Don't forget to confirm it by reentering.", this, "OK, Got it!", pinText);
        } else if (Long.parseLong(pinText.getText().toString()) == 0) {
            dialogHelper.showMessageDialog("Entered PIN equals to 0, please choose another PIN. Don't forget to confirm it by reentering.", this, "OK, Got it!", pinText);
        } else if (pinText.getText().toString().startsWith("0")) {
            dialogHelper.showMessageDialog("PIN starting with ZERO is not allowed, please choose another PIN. Don't forget to confirm it by reentering.", this, "OK, Got it!", pinText);
        } else {
            // The society request carries no user name, because createUser sends it later. Here
            // params stays an empty map and only body carries the JSON.
            CreateTrial.SocietySetupTask societySetupTask = new CreateTrial.SocietySetupTask();

            try {
                societySetupTask.url = new URL("https://api.backend.example/api/societysetup");
                HashMap params = new HashMap();

                jsonRequest.accumulate("SocietyName", societyNameText.getText().toString());
                jsonRequest.accumulate("SocietyAddress", addressText.getText().toString());
                jsonRequest.accumulate("PINCode", pinCodeText.getText().toString());
                jsonRequest.accumulate("City", CityText.getText().toString());
                jsonRequest.accumulate("State", stateText.getText().toString());
                jsonRequest.accumulate("Mobile", mobileText.getText().toString().trim());
                jsonRequest.accumulate("Email", emailText.getText().toString().trim());
                // The PIN is sent here as typed, unlike the scaled value that createUser sends.
                jsonRequest.accumulate("PIN", pinText.getText().toString().trim());
                jsonRequest.accumulate("ContactPersonName", contactPersonText.getText().toString().trim());
                societySetupTask.params = params;
                societySetupTask.body = jsonRequest;
                societySetupTask.action = "societysetup";
                societySetupTask.method = "POST";
                societySetupTask.progressMessage = "Creating Trial Account...";
                societySetupTask.execute(new Void[0]);
            } catch (MalformedURLException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trial);
        new CrashReporter(this);

        createButton = (Button) this.findViewById(R.id.btnCreate);
        // Each tap starts the checks again, and a new task is created only when they all pass.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSocietySetup();
            }
        });

        // Keeps the soft keyboard hidden when this screen first takes focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * createUser fills the public fields before calling execute. apiClient is created in
     * onPreExecute, which runs before doInBackground, so callApi can use it.
     */
    class UserCreationTask extends AsyncTask {
        public URL url;
        public HashMap params;
        public JSONObject body;
        HttpRequester apiClient;
        public String action = "";
        public String method = "GET";
        public String progressMessage = "";
        /**
         * Created along with the task object and tied to this activity, so each task owns one
         * dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(CreateTrial.this);

        /**
         * Runs on the background thread. Any exception from the request dismisses the dialog and
         * returns null, which handleResponse then ends on quietly.
         */
        protected JSONObject callApi(Void... params) {
            JSONObject response = null;

            try {
                progressDialog.setMessage(this.progressMessage);
                response = apiClient.requestObject(this.url.toString(), this.method, this.params, body, CreateTrial.this);
            } catch (Exception exception) {
                progressDialog.dismiss();
                exception.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the UI thread with the value returned by doInBackground. A missing key such as
         * Status or _User throws JSONException, which dismisses the dialog and shows no message.
         */
        protected void handleResponse(JSONObject response) {
            if (response == null) {
                progressDialog.dismiss();
                return;
            }
            try {
                if (response.getString("Status").equals("OK")) {
                    if (this.action.equals("usercreation")) {
                        // The same _User object is saved through dialogHelper and also stored in
                        // MyApplication.userData.
                        dialogHelper.saveUserDefinition(response.getJSONObject("_User"), CreateTrial.this);
                        MyApplication.userData = response.getJSONObject("_User");
                        progressDialog.dismiss();

                        // ValidationEmailSent is compared as the string "true". Any other value
                        // keeps this screen open and shows a message instead.
                        if (response.getString("ValidationEmailSent").equals("true")) {
                            Intent homeIntent = new Intent(CreateTrial.this, Registration3.class);
                            startActivity(homeIntent);
                            // finish removes this form from the back stack, so going back from
                            // Registration3 does not return to it.
                            finish();
                        } else {
                            dialogHelper.showMessageDialog("Validation Email could not be sent, check the email address/mobile number entered", CreateTrial.this, "OK, Got it!", null);
                        }
                    }
                } else {
                    // A non-OK reply shows the server's own StatusMessage text.
                    progressDialog.dismiss();
                    dialogHelper.showMessageDialog(response.getString("StatusMessage"), CreateTrial.this, "OK, Got it!", null);
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.callApi((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object response) {
            this.handleResponse((JSONObject) response);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be closed with back or by tapping outside it, so it stays up until
            // one of the handler paths dismisses it.
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }

    /**
     * Built the same way as UserCreationTask. The two differ only in what happens after an OK
     * reply.
     */
    class SocietySetupTask extends AsyncTask {
        public URL url;
        public HashMap params;
        public JSONObject body;
        HttpRequester apiClient;
        public String action = "";
        public String method = "GET";
        public String progressMessage = "";
        ProgressDialog progressDialog = new ProgressDialog(CreateTrial.this);

        protected JSONObject callApi(Void... params) {
            JSONObject response = null;

            try {
                progressDialog.setMessage(this.progressMessage);
                response = apiClient.requestObject(this.url.toString(), this.method, this.params, body, CreateTrial.this);
            } catch (Exception exception) {
                progressDialog.dismiss();
                exception.printStackTrace();
            }
            return response;
        }

        protected void handleResponse(JSONObject response) {
            if (response == null) {
                progressDialog.dismiss();
                return;
            }
            try {
                // Any reply without Status "OK" falls to the else branch, which shows the server's
                // message.
                if (response.getString("Status").equals("OK")) {
                    if (this.action.equals("societysetup")) {
                        progressDialog.dismiss();
                        if(response.getString("Status").equals("OK")) {
                            // The society id is read from _Society as a string, parsed to a long
                            // and passed to createUser, which starts the second request. This
                            // task's dialog was dismissed just above, so the user task can show
                            // its own.
                            createUser(Long.parseLong(response.getJSONObject("_Society").getString("SocietyId")));
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    dialogHelper.showMessageDialog(response.getString("StatusMessage"), CreateTrial.this, "OK, Got it!", null);
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.callApi((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object response) {
            this.handleResponse((JSONObject) response);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created here on the UI thread just before the background request uses
            // it.
            apiClient = new HttpRequester();
        }
    }
}
