/*
 * Edit form for a single society manager, opened by SocietyManager with the society name, society
 * id and row position as extras. MyApplication.editMode sets the mode: 1 starts an empty form for
 * a new manager, and 2 loads the manager in MyApplication.selectedObject from the server and fills
 * the form. Save runs validateAndSave, which checks the required fields and hands the record to
 * saveManager. Each call goes through a ManagerRequestTask, whose handleResult either fills the
 * form after a load or, after a save, writes the returned record into
 * SocietyManager.managerAdapter and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class SocietyManagerDetails extends BaseActivity
{
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * The record sent on save. In edit mode the GET response replaces it with the server's record,
     * so fields not on the form, such as SocietyManagerId, travel along in the PUT body. In add
     * mode it starts as an empty object.
     */
    JSONObject savedManager = new JSONObject();

    String societyName = "";
    String societyId = "";
    /**
     * Row index in SocietyManager's list, passed as text; it is parsed only when saving in edit
     * mode.
     */
    String position = "";

    /**
     * Follows the same lifecycle as SocietyManager.RequestTask: one execute per instance, dialog
     * and requester set up on the UI thread, request run in the background, and handleResult back
     * on the UI thread. Every call here uses requestObject; body stays null for the GET.
     */
    class ManagerRequestTask extends AsyncTask
    {
        public URL url;
        HttpRequester api;
        public JSONObject body;
        public HashMap params;
        public String method = "GET";
        public String message = "";
        /**
         * Set only for PUT, so updateItem replaces the edited row instead of appending a new one.
         */
        int managerIndex = 0;
        LoadingDialog loadingDialog = new LoadingDialog(SocietyManagerDetails.this);

        protected JSONObject request(Void... urls)
        {
            return api.requestObject(url.toString(), method, params, body, SocietyManagerDetails.this );
        }

        /**
         * A response lacking Status, or lacking StatusMessage on failure, or with an empty or
         * missing SocietyManagers array on success, throws JSONException, which is only printed.
         * The loading dialog is dismissed before that can happen.
         */
        protected void handleResult(JSONObject jSocietyManager)
        {
            try
            {
                loadingDialog.dismiss();
                if (jSocietyManager.getString("Status").equals("OK"))
                {
                    if (method.equals("GET"))
                    {
                        loadingDialog.dismiss();
                        // Only the first element of SocietyManagers is used, because the GET asks
                        // for a single manager id.
                        savedManager= jSocietyManager.getJSONArray("SocietyManagers").getJSONObject(0);
                        MyApplication.selectedObject = savedManager;
                        fillForm(MyApplication.selectedObject);
                    }

                    if (method.equals("PUT") || method.equals("POST"))
                    {
                        savedManager = jSocietyManager.getJSONArray("SocietyManagers").getJSONObject(0);

                        // POST appends the new manager and PUT replaces the entry at managerIndex.
                        // Both act on the static adapter that SocietyManager created, so the list
                        // already shows the change when this screen closes.
                        if (method.equals("POST"))
                            SocietyManager.managerAdapter.addItem(savedManager);

                        if (method.equals("PUT"))
                        {
                            SocietyManager.managerAdapter.updateItem(managerIndex, savedManager);
                        }
                        loadingDialog.dismiss();
                        savedManager = null;
                        finish();
                    }
                }
                else
                {
                    // Same expired-session handling as the list screen: a toast, then the screen
                    // closes.
                    if (jSocietyManager.getString("Status").equals("NOT OK") && jSocietyManager.getString("StatusMessage").equals("Authentication Failed"))
                    {
                        Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                        {
                        dialogHelper.showMessageDialog(jSocietyManager.getString("StatusMessage"), SocietyManagerDetails.this, "OK, got it!", null );
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }

        @Override
        protected Object doInBackground(Object[] urls)
        {
            return request();
        }

        @Override
        protected void onPostExecute(Object o)
        {
            handleResult((JSONObject)o);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_details);

        // The extras are stored first because loadManager and saveManager read societyId and
        // position from these fields.
        Intent caller = getIntent();
        societyName = caller.getStringExtra("SocietyName");
        societyId = caller.getStringExtra("SocietyId");
        position = caller.getStringExtra("position");

        new CrashReporter(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateAndSave();
            }
        });
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // In add mode only the society name is shown; the manager fields start empty.
        if (MyApplication.editMode == 1)
        {
            TextView txtSocietyName = (TextView) findViewById(R.id.txtSocietyName);
            txtSocietyName.setText(societyName);
        }

        // In edit mode the form is filled later, by handleResult, when the load finishes.
        if (MyApplication.editMode == 2)
        {
            loadManager();
        }

        showWelcome();

        // This is to hide the keyboard by default in onCreate...
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Fetches the manager by the SocietyManagerId of MyApplication.selectedObject, which was set
     * when the row was long pressed on the list screen. A missing id throws JSONException before
     * any request is made, so the form stays empty.
     */
    protected void loadManager()
    {
        try
        {
            final URL url = new URL("https://api.residents.example/api/societymanager/" + MyApplication.selectedObject.getString("SocietyManagerId"));
            HashMap headers = new HashMap();
            headers.put("_SocietyId", SocietyManagerDetails.this.societyId);
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            //Show update dialog and do the request to backend in a background thread...
            ManagerRequestTask loadManager = new ManagerRequestTask();
            loadManager.url = url;
            loadManager.params = headers;
            loadManager.method = "GET";
            loadManager.message = "Getting Society Manager...";
            loadManager.execute();
        }
        catch (MalformedURLException | JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the record into the form. Fields are set in order, and the first missing key stops
     * the rest. For example, a record without ManagerMiddleName shows the society and first name
     * but leaves middle name, last name, mobile and email blank.
     */
    protected void fillForm(JSONObject mngr)
    {
        EditText txtManagerFirstName = (EditText) findViewById(R.id.txtManagerFirstName);
        EditText txtManagerMiddleName = (EditText) findViewById(R.id.txtManagerMiddleName);
        EditText txtManagerLastName = (EditText) findViewById(R.id.txtManagerLastName);
        EditText txtManagerMobile = (EditText) findViewById(R.id.txtManagerMobile);
        EditText txtManagerEmail = (EditText) findViewById(R.id.txtManagerEmail);
        TextView txtSocietyName = (TextView) findViewById(R.id.txtSocietyName);

        try
        {
            txtSocietyName.setText(this.societyName);
            txtManagerFirstName.setText(mngr.getString("ManagerFirstName"));
            txtManagerMiddleName.setText(mngr.getString("ManagerMiddleName"));
            txtManagerLastName.setText(mngr.getString("ManagerLastName"));
            txtManagerMobile.setText(mngr.getString("ManagerMobile"));
            txtManagerEmail.setText(mngr.getString("ManagerEmail"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks first name, then mobile, then email. The first one that is blank after trimming gets
     * a message dialog, with that field passed to the helper, and nothing is saved; middle and
     * last name may be left empty. Once all three pass, the form values are written onto
     * savedManager and sent.
     */
    protected void validateAndSave()
    {
        EditText txtManagerFirstName = (EditText) findViewById(R.id.txtManagerFirstName);
        EditText txtManagerMiddleName = (EditText) findViewById(R.id.txtManagerMiddleName);
        EditText txtManagerLastName = (EditText) findViewById(R.id.txtManagerLastName);
        EditText txtManagerMobile = (EditText) findViewById(R.id.txtManagerMobile);
        EditText txtManagerEmail = (EditText) findViewById(R.id.txtManagerEmail);

        if (txtManagerFirstName.getText().toString().trim().equals(""))
        {
            dialogHelper.showMessageDialog("Enter first name for this Manager (50 chars)", this, "OK, Got it!", txtManagerFirstName);
        }
        else
        {
            if (txtManagerMobile.getText().toString().trim().equals(""))
            {
                dialogHelper.showMessageDialog("Enter Mobile Number for this Manager", this, "OK, Got it!", txtManagerMobile);
            }
            else
            {
                if (txtManagerEmail.getText().toString().trim().equals(""))
                {
                    dialogHelper.showMessageDialog("Enter Email Address for this Manager", this, "OK, Got it!", txtManagerEmail);
                }
                else
                {
                    try
                    {
                        // The society id comes from the caller's extra, which ties the manager to
                        // the society chosen on the list screen.
                        savedManager.put("SocietyId", String.valueOf(societyId));
                        savedManager.put("ManagerFirstName", txtManagerFirstName.getText());
                        savedManager.put("ManagerMiddleName", txtManagerMiddleName.getText());
                        savedManager.put("ManagerLastName", txtManagerLastName.getText());
                        savedManager.put("ManagerMobile", txtManagerMobile.getText());
                        savedManager.put("ManagerEmail", txtManagerEmail.getText());

                        saveManager(savedManager);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the save request for the current mode. editMode 1 sends a POST and editMode 2 sends a
     * PUT, both to the same endpoint with the same headers. For a PUT, position is parsed into the
     * index whose row handleResult replaces.
     */
    protected void saveManager(JSONObject jManager)
    {
        try
        {
            String saveUrl = "";

            if (MyApplication.editMode == 1)
                saveUrl = "https://api.residents.example/api/societymanager?_AuthToken=" + MyApplication.authToken;

            if (MyApplication.editMode == 2)
                saveUrl = "https://api.residents.example/api/societymanager?_AuthToken=" + MyApplication.authToken;

            final URL url = new URL(saveUrl);
            HashMap headers = new HashMap();
            headers.put("_SocietyId", SocietyManagerDetails.this.societyId);
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ManagerRequestTask saveManager = new ManagerRequestTask();
            saveManager.url = url;
            saveManager.params = headers;
            saveManager.body = jManager;
            saveManager.message = "Saving Society Manager...";

            if (MyApplication.editMode == 1)
                saveManager.method = "POST";

            if (MyApplication.editMode == 2)
            {
                saveManager.method = "PUT";
                saveManager.managerIndex = Integer.parseInt(position);
            }

            saveManager.execute();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same greeting logic as SocietyManager.showWelcome: the short name from societyData, or a
     * generic text when none is loaded.
     */
    protected void showWelcome()
    {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null)
        {
            txtWelcome.setText("Welcome to App Society");
        }
        else
        {
            try
            {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
