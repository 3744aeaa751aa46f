/*
 * Shows one society account and lets its PIN and email be changed. The account is the signed-in
 * user's, or the managed user's when the screen is opened with caller "usermanage". initViews
 * fills the form and the units list from the shared JSON in MyApplication, and wires the two
 * buttons to dialogs. Each dialog checks its input and hands a whole account JSON object to
 * updatePin or updateEmail, which build a PUT request and run AccountUpdateTask. On an OK reply
 * the task copies the server's value back into the `account` field and onto the screen, so
 * initViews must have set `account` before either dialog is used.
 */
package obvira.appsociety;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a non-null "caller" string extra in its launch intent, because initViews compares it to
 * choose which account to show.
 */
public class MyAccount extends BaseActivity {

    public MyAccount() {
    }
    /**
     * A separately constructed SocietyActivity, not this running screen. It is used here only for
     * its helper calls: message dialogs, and saving and refreshing user data after a PIN change.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    /** The account shown and changed: the user's own, or the one picked in UserManage. */
    JSONObject account;
    /**
     * Sends the whole account object, not just the email, as the body of a PUT to the user
     * endpoint, with the society id and auth token in the query string. updatedField "email" tells
     * handleResponse which value to copy back from the reply.
     */
    protected void updateEmail(JSONObject updatedData) {
        //Prepare for Async Execution
        String reqUrl = "https://api.nestwise.example/api/user?"
                + "_SocietyId=" + MyApplication.societyId
                + "&_AuthToken=" + MyApplication.authToken;
        URL reqUrlObj = null;
        try {
            reqUrlObj = new URL(reqUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The parameter map stays empty because the query string already carries both identifiers.
        HashMap reqParams = new HashMap();
        AccountUpdateTask aut = new AccountUpdateTask();
        aut.requestUrl = reqUrlObj;
        aut.context = this;
        aut.requestParams = reqParams;
        aut.updatedField = "email";
        aut.requestBody = updatedData;
        aut.httpMethod = "PUT";
        // execute() returns at once. The reply is handled later on the UI thread, in
        // AccountUpdateTask.onPostExecute.
        aut.execute();
    }

    /**
     * Same request as updateEmail, but tagged "pin". The body is a copy of the account that
     * already holds the scaled new PIN built in showChangePinDialog.
     */
    protected void updatePin(JSONObject updatedData) {
        //Prepare for Async Execution
        String reqUrl = "https://api.nestwise.example/api/user?"
                + "_SocietyId=" + MyApplication.societyId
                + "&_AuthToken=" + MyApplication.authToken;
        URL reqUrlObj = null;
        try {
            reqUrlObj = new URL(reqUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HashMap reqParams = new HashMap();
        AccountUpdateTask aut = new AccountUpdateTask();
        aut.requestUrl = reqUrlObj;
        aut.context = this;
        aut.requestParams = reqParams;
        aut.requestBody = updatedData;
        aut.updatedField = "pin";
        aut.httpMethod = "PUT";
        aut.execute();
    }

    /**
     * Runs once from onCreate, after setContentView, because every lookup here needs the inflated
     * layout.
     */
    protected void initViews() {
        //Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so these
        // two calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Setup Views
        EditText txtUserName = (EditText) findViewById(R.id.txtUserName);
        EditText txtUserEmail = (EditText) findViewById(R.id.txtUserEmail);
        EditText txtUserMobile = (EditText) findViewById(R.id.txtUserMobile);
        EditText txtExpiry = (EditText) findViewById(R.id.txtExpiry);
        Button btnChangePIN = (Button) findViewById(R.id.btnChange);
        Button btnChangeEmail = (Button) findViewById(R.id.btnChangeEmail);

        //Show Data
        JSONObject obj = MyApplication.userData;
        String caller = getIntent().getStringExtra("caller");
        if (caller.equals("usermanage")) {
            obj = MyApplication.managedUserData;
        }
        account = obj;
        // All four fields share one try. A missing key or an unparsable date stops at that point,
        // so fields set earlier stay filled and the later ones stay blank.
        try {
            DateFormat df_yyyymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            DateFormat df_ddmmyyyy = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            txtUserName.setText(obj.getString("UserName"));
            txtUserEmail.setText(obj.getString("UserEmail"));
            txtUserMobile.setText(obj.getString("UserMobile"));
            // ExpiresOn is parsed as yyyy-MM-dd text and printed again as dd/MM/yyyy, so the same
            // day is shown with the day first.
            txtExpiry.setText(df_ddmmyyyy.format(df_yyyymmdd.parse(obj.getString("ExpiresOn"))));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

        //My Units
        unitsList = (ListView) findViewById(R.id.lvMyUnits);
        // Without a Units array the JSONException leaves the list with no adapter. The adapter is
        // kept in the static unitsAdapter field, which onDestroy clears.
        JSONArray units = null;
        try {
            units = obj.getJSONArray("Units");
            unitsAdapter = new JsonListAdapter(this, units);
            unitsAdapter.layoutName = "activity_select_units_item";
            unitsAdapter.listType = "MyAccount";
            // The adapter gets the activity's root view, not just the list, as its header view.
            unitsAdapter.headerView = findViewById(android.R.id.content).getRootView();
            // UnitId is the key the adapter uses to identify each unit row.
            unitsAdapter.idKey = "UnitId";
            unitsList.setAdapter(unitsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both dialogs are built with the clicked button's context.
        btnChangePIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePinDialog(view.getContext());
            }
        });

        btnChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeEmailDialog(view.getContext());
            }
        });

        showWelcomeText();
    } // initViews ends here

    /**
     * Inflates a fresh email layout on each call, so text typed in a dialog that was closed is not
     * kept.
     */
    protected void showChangeEmailDialog(Context context) {

            LayoutInflater inflater = getLayoutInflater();
            View customLayout = inflater.inflate(R.layout.activity_my_account_change_email, null, false);
            EditText txtNewEmail = customLayout.findViewById(R.id.txtEmailAddress);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // This empty listener only makes the builder create a Save button. The real handler is
            // attached after show().
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Do Nothing, Leave it for Override
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setMessage("Update/Change Email");
            dialog.setView(customLayout);
            dialog.show();

        // The positive button exists only after show(). Replacing its click listener stops
        // AlertDialog from closing itself, so a rejected address leaves the dialog open for
        // correction.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    String enteredEmail = txtNewEmail.getText().toString().trim();
                    if (!(enteredEmail.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+") && enteredEmail.length() > 0)) {
                        Toast.makeText(context, "Enter a valid email address", Toast.LENGTH_LONG).show();
                    } else {
                        // The new address is written into `account` itself before the request is
                        // sent, so that object holds it even if the server then refuses the
                        // change.
                        account.put("UserEmail", enteredEmail);
                        updateEmail(account);
                        dialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Same dialog pattern as the email dialog: a placeholder Change button whose listener is
     * replaced after show(), so failed checks keep the dialog open.
     */
    protected void showChangePinDialog(Context context) {
        LayoutInflater inflater = getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.activity_my_account_change_pin, null, false);
        EditText txtOldPin = customLayout.findViewById(R.id.txtOldPIN);
        EditText txtNewPin = customLayout.findViewById(R.id.txtNewPIN);
        EditText txtConPin = customLayout.findViewById(R.id.txtConPIN);

        final AlertDialog builder = new AlertDialog.Builder(context)
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Do Nothing, Leave it for Override
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        builder.setMessage("Change PIN");
        builder.setView(customLayout);
        builder.show();
        builder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The stored UserPIN is turned back into the typed form by multiplying by
                    // 1207, dividing by 1990 and rounding, the reverse of the scaling applied to
                    // the new PIN below. For example, a stored "1990.0" gives 1990 × 1207 / 1990 =
                    // 1207.0, which rounds to 1207.
                    String c_upin = account.getString("UserPIN");
                    String epin = String.valueOf(Math.round((Double.parseDouble(c_upin)*1207)/1990));
                    epin = epin.replace(".0", "");
                    // The checks run in this order and stop at the first failure: confirmation
                    // matches, old PIN is correct, new PIN is long enough, new PIN differs from
                    // the old one.
                    if (!txtNewPin.getText().toString().equals(txtConPin.getText().toString())) {
                        Toast.makeText(context, "New PIN could not be confirmed", Toast.LENGTH_LONG).show();
                    } else if (!txtOldPin.getText().toString().replaceFirst("^0+(?=.)", "").equals(epin)) {
                        Toast.makeText(context, "You have entered an incorrect Old PIN", Toast.LENGTH_LONG).show();
                    } else if ((txtNewPin.getText().toString().equals("")) || txtNewPin.getText().length() < 4) {
                        Toast.makeText(context, "New PIN should be a 4 digit number", Toast.LENGTH_LONG).show();
                    } else {
                        if (epin.equals(txtNewPin.getText().toString().replaceFirst("^0+(?=.)", ""))) {
                            Toast.makeText(context, "Old & New PIN can't be the same", Toast.LENGTH_LONG).show();
                        } else {
                            // The new PIN is multiplied by 1990, divided by 1207 and stored as a
                            // double string. For example, 1207 becomes "1990.0", and the step
                            // above turns that back into 1207.
                            String newEPIN = String.valueOf((Double.parseDouble(txtNewPin.getText().toString())*1990)/1207);
                            // A copy is sent, so `account` keeps the old PIN until handleResponse
                            // writes the server's value into it.
                            JSONObject updatedAccount = new JSONObject(account.toString());
                            updatedAccount.put("UserPIN", newEPIN);
                            updatePin(updatedAccount);
                            builder.dismiss();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * With no society data loaded a fixed greeting is shown. Otherwise the greeting uses the
     * society's short name from its _Society object.
     */
    protected void showWelcomeText() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Nestwise");
        } else {
            try {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                txtWelcome.setText("Welcome to " + society.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    } // Function Ends here
    /**
     * Static, so it outlives this activity instance.
     */
    public static JsonListAdapter unitsAdapter;
    ListView unitsList;
    /**
     * Inner rather than static, so its callbacks can write to `account`, call findViewById and
     * finish this activity. Callers fill the public fields before execute(). onPreExecute makes
     * the HTTP client on the UI thread, doInBackground sends the request on a worker thread, and
     * onPostExecute passes the reply to handleResponse on the UI thread.
     */
    public class AccountUpdateTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester apiClient;
        public Context context;
        public URL requestUrl;
        public String requestData = "";
        public JSONObject requestBody = null;
        public HashMap requestParams;
        public String updatedField = "";
        /**
         * Defaults to GET. handleResponse only copies values back for PUT requests.
         */
        public String httpMethod = "GET";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return this.requestInBackground();
        }

        protected JSONObject requestInBackground() {
            // Passes the enclosing activity as the context for the request.
            return apiClient.requestObject(this.requestUrl.toString(), this.httpMethod, requestParams, requestBody,MyAccount.this);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            this.handleResponse(response);
        }

        /**
         * Handles three outcomes: OK, where values are copied back; NOT OK with "Authentication
         * Failed", where the screen closes; and anything else, where the server's StatusMessage is
         * shown in a dialog.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (this.httpMethod.equals("PUT")) {
                        // Only the first entry of the returned Users array is read.
                        JSONObject userData = response.getJSONArray("Users").getJSONObject(0);
                        if (this.updatedField.equals("pin")) {
                            // After a PIN change the signed-in user's data is saved and the user
                            // list is refreshed through the helper.
                            account.put("UserPIN", userData.getString("UserPIN"));
                            dialogHelper.saveUserDefinition(MyApplication.userData, MyAccount.this);
                            dialogHelper.updateUserList(MyAccount.this, MyApplication.userData);

                        }
                        if (this.updatedField.equals("email")) {
                            account.put("UserEmail", userData.getString("UserEmail"));
                            EditText txtUserEmail = (EditText) findViewById(R.id.txtUserEmail);
                            // The on-screen email field is set to the server's value rather than
                            // the typed one.
                            txtUserEmail.setText(userData.getString("UserEmail"));
                        }
                    }
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    //Handle an expired authentication token
                    Toast.makeText(MyAccount.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Finishing right after the toast closes this screen, so no further request is
                    // made from it with the expired token.
                    MyAccount.this.finish();
                } else {
                    // Covers every other reply, including NOT OK replies with any other message.
                    dialogHelper.showMessageDialog(response.getString("StatusMessage"), MyAccount.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_account);
        CrashReporter crashReporter = new CrashReporter(this);

        initViews();
    }//onCreate ends here

    @Override
    protected void onDestroy() {
        // Clears the shared static adapter only if this instance's list still uses it, so an
        // adapter set by a newer MyAccount is left in place.
        if (unitsList != null && unitsList.getAdapter() == unitsAdapter) {
            unitsAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

}
