/*
 * Lets the user move the app to another society they belong to, then reloads the state kept for
 * each society. populateSocietySpinner fills two index-aligned arrays from MyApplication.userData
 * and offers the names for autocomplete. The Switch button maps the typed name back to its id and
 * hands it to validateSociety, which starts SocietyValidationTask. On an OK reply the task's
 * handler stores the new society id and data in MyApplication, saves the definition, reloads the
 * matching user from USR_LIST.txt, drops cached ledger and report data and opens MainActivity.
 * Most state is shared through static fields of MyApplication, so the order of those writes
 * matters.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchSociety extends BaseActivity {
    /**
     * Used here only for showMessageDialog, saveSocietyDefinition and deleteInternalFile.
     */
    SocietyActivity dataHelper = new SocietyActivity();
    /**
     * Parallel to societyNames: societyIds[i] is the id of the society named societyNames[i]. Both
     * stay null until populateSocietySpinner has run.
     */
    Long[] societyIds = null;
    String[] societyNames = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_society);

        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnSwitch = (Button) findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoCompleteTextView spnSociety = (AutoCompleteTextView) findViewById(R.id.spnSociety);
                // The typed text must match a name exactly; free text or a partial match gives -1,
                // which the check below rejects. Example: names {"Green Park", "Lake View"} with
                // text "Lake View" give index 1, so societyIds[1] is used.
                int societyIndex = Arrays.asList(societyNames).indexOf(spnSociety.getText().toString());
                if (societyIndex < 0) {
                    dataHelper.showMessageDialog("Select a valid society from the list.",
                            SwitchSociety.this, "OK, Got it!", null);
                    return;
                }
                long newSocietyId = societyIds[societyIndex];
                // The society in use now is passed as well. validateSociety sends it as the
                // _SocietyId parameter, while the new id goes in the URL path.
                validateSociety(newSocietyId, MyApplication.societyId);
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens BeginActivity and finishes this screen, so Back does not return here.
                Intent intent = new Intent(SwitchSociety.this, obvira.appsociety.BeginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The arrays this fills are read only when Switch is tapped, so filling them after the
        // listeners are attached is enough.
        populateSocietySpinner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MyApplication's visibility flag is cleared on pause and set again on resume, so it
        // tracks whether this screen is in the foreground.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    /**
     * Reads SocietiesWithUserEmail from the cached user data; each entry needs a SocietyName and a
     * SocietyId string that parses as a long. On a JSONException no adapter is set and the arrays
     * keep what was filled so far. An empty list gives zero-length arrays and leaves the field
     * blank.
     */
    private void populateSocietySpinner() {
        AutoCompleteTextView spnSociety = (AutoCompleteTextView) findViewById(R.id.spnSociety);
        ArrayAdapter autoCompleteAdapter;

        try {
            // Arrays to hold the society names and ids of the user
            societyNames = new String[MyApplication.userData.getJSONArray("SocietiesWithUserEmail").length()];
            societyIds = new Long[MyApplication.userData.getJSONArray("SocietiesWithUserEmail").length()];

            for (int i = 0; i < MyApplication.userData.getJSONArray("SocietiesWithUserEmail").length(); i++) {
                JSONObject society = MyApplication.userData.getJSONArray("SocietiesWithUserEmail").getJSONObject(i);

                societyNames[i] = society.getString("SocietyName");
                // SocietyId is read as a string and then parsed, so "42" becomes 42L.
                societyIds[i]= Long.parseLong(society.getString("SocietyId"));
            }

            if(societyNames.length > 0) {
                autoCompleteAdapter =
                        new ArrayAdapter<String>(SwitchSociety.this, R.layout.spinner, societyNames);
                spnSociety.setAdapter(autoCompleteAdapter);
                // Passing false turns off filtering, so setting the first name does not pop up the
                // suggestion list.
                spnSociety.setText(societyNames[0], false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one GET for the chosen society. onPreExecute shows a modal loading dialog and builds
     * the client on the UI thread, doInBackground performs the request, and onPostExecute applies
     * the answer on the UI thread. requestUrl and requestParams must be set before execute().
     */
    class SocietyValidationTask extends AsyncTask<Void, Void, JSONObject> {
        HttpRequester apiClient;
        public URL requestUrl;
        public HashMap requestParams;

        /**
         * Created with each task, so every validation has its own dialog. Each of the three
         * outcomes in handleSocietyResponse dismisses it.
         */
        LoadingDialog progressDialog = new LoadingDialog(SwitchSociety.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            return requestSociety(params);
        }

        protected JSONObject requestSociety(Void... params) {
            JSONObject jsonResult = null;

            try {
                // Any exception from the request is logged and becomes a null result, which
                // handleSocietyResponse treats like a non-OK status.
                jsonResult = apiClient.requestObject(requestUrl.toString(), "GET", requestParams, null, SwitchSociety.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonResult;
        }

        protected void onPostExecute(JSONObject jsonResult) {
            handleSocietyResponse(jsonResult);
        }

        protected void handleSocietyResponse(JSONObject jsonSocietyResponse) {
            JSONObject jsonSociety;

            try {
                // A failed request leaves no response and is treated like an unknown society
                if(jsonSocietyResponse != null && jsonSocietyResponse.getString("Status").equals("OK")) {
                    jsonSociety = jsonSocietyResponse.getJSONObject("_Society");

                    // Must be set before loadUserFromFile below, which picks the stored user whose
                    // society id equals MyApplication.societyId.
                    MyApplication.societyId = Long.parseLong(jsonSociety.getString("SocietyId"));

                    MyApplication.societyData = jsonSocietyResponse;

                    // Save the society data

                    dataHelper.saveSocietyDefinition(jsonSocietyResponse, SwitchSociety.this);

                    // Load the user of the new society and erase all other cached data.

                    loadUserFromFile(SwitchSociety.this);
                    // Removes the old society's cached files and in-memory data, so none of it
                    // remains after the switch.
                    clearSessionData(SwitchSociety.this);

                    // Navigate back to the main activity

                    finish();
                    // finish() only requests the close, so this activity is still alive when its
                    // dialog is dismissed and MainActivity is started from it.
                    progressDialog.dismiss();

                    Intent intMainActivity = new Intent(SwitchSociety.this, MainActivity.class);
                    startActivity(intMainActivity);
                } else {
                    // Leaves the user on this screen to pick another society.
                    progressDialog.dismiss();

                    dataHelper.showMessageDialog("Details for the selected society could not be found. Select a valid society. " +
                            "Check if internet is working or consult your society's manager if the problem persists.",
                            SwitchSociety.this, "OK, Got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(("Validating Selected Society ..."));
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();

            apiClient = new HttpRequester();
        }
    }

    /**
     * Rebuilds MyApplication.userData for the current society from the internal file USR_LIST.txt.
     * Each line may hold several '#'-separated records of four '~'-separated fields. On a line,
     * the first record whose fourth field equals MyApplication.societyId copies its four fields
     * into userData, overwriting those keys and keeping all others. Example: line
     * "7~A~p1~42#9~B~p2~51" with societyId 51 sets UserId "9", UserName "B", UserPIN "p2" and
     * SocietyId "51".
     */
    public void loadUserFromFile (Context context){
        String[] fileNames = context.fileList();
        Boolean fileExists = false;
        FileInputStream inputStream;

        // Reset the cached user list
        MyApplication.userList = new JSONArray();

        // Check if the file has been created
        for (int i = 0; i < fileNames.length; i++) {
            // Checking the file list first means a missing file just returns, leaving userData
            // untouched, rather than going through the IOException path.
            if (fileNames[i].equals("USR_LIST.txt")) {
                fileExists = true;
                break;
            }
        }

        // Exit if the file has not yet been created
        if (!fileExists) {
            return;
        } else {
            try {
                inputStream = context.openFileInput("USR_LIST.txt");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                JSONArray jsnArrList = new JSONArray();

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String strUser;
                String receiveString;
                String[] strUserFldValue;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Split the line into strUserArray where each element has format
                    // UserId~UserName~UserPIN~SocietyId
                    String[] strUserArray = receiveString.split("#");

                    for (int i = 0; i < strUserArray.length; i++) {
                        strUser = strUserArray[i];
                        strUserFldValue = strUser.split("~");

                        // If this is the current society, take the user data and store it in cache (MyApplication)
                        if (MyApplication.societyId == Long.parseLong(strUserFldValue[3])) {
                            MyApplication.userData.put("UserId", strUserFldValue[0]);
                            MyApplication.userData.put("UserName", strUserFldValue[1]);
                            MyApplication.userData.put("UserPIN", strUserFldValue[2]);
                            MyApplication.userData.put("SocietyId", strUserFldValue[3]);
                            // This break ends only the scan of the current line's records; reading
                            // continues, so a match on a later line overwrites the same keys
                            // again.
                            break;
                        }
                    }
                }

                // Closing the reader also closes the FileInputStream under it.
                inputStreamReader.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and starts one SocietyValidationTask. The new id goes in the URL path, and the
     * current id and the auth token go as request parameters. Example: newSocietyId 42 requests
     * .../api/society/42. If the URL cannot be built, the error is only logged, no dialog appears
     * and nothing changes.
     */
    public void validateSociety(long newSocietyId, long currentSocietyId) {
        SocietyValidationTask societyRequestTask = new SocietyValidationTask();

        // Set the URL to receive society data from server
        try {
            societyRequestTask.requestUrl = new URL("https://api.backend.example/api/society/" + String.valueOf(newSocietyId));
            HashMap requestParams = new HashMap();
            requestParams.put("_SocietyId", String.valueOf(currentSocietyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            societyRequestTask.requestParams = requestParams;
            societyRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes three cached files and sets fourteen MyApplication fields to null. It is called only
     * after the new societyId and societyData are stored, and those two are not among the cleared
     * values.
     */
    private void clearSessionData(Context context) {
        // Get rid of the cached files and in-memory data -- ledgers, ledger groups, settings

        dataHelper.deleteInternalFile(context, "Ledgers.txt");
        dataHelper.deleteInternalFile(context, "LedgerGroups.txt");
        dataHelper.deleteInternalFile(context, "Settings.txt");

        MyApplication.ledgerData = null;
        MyApplication.ledgerGroupData = null;
        MyApplication.settingsData = null;
        MyApplication.memberData = null;
        MyApplication.billData = null;
        MyApplication.receiptData = null;
        MyApplication.paymentData = null;
        MyApplication.journalData = null;
        MyApplication.ledgerReportData = null;
        MyApplication.ledgerGroupReportData = null;
        MyApplication.balanceSheetData = null;
        MyApplication.incomeExpenditureData = null;
        MyApplication.outstandingData = null;
        MyApplication.dashboardData = null;
    }
}
