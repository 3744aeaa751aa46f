/*
 * Lets the user pick a new status for one request and posts it to the server. onCreate reads the
 * request index, wires the buttons and calls loadStatuses, which fills the spinner and the
 * parallel statusIds array from the cached society data. The change button builds a JSON body.
 * changeStatus adds the society id and auth token and runs a StatusChangeTask. That task blocks
 * the screen with a progress dialog and sends the request through HttpRequester on a background
 * thread. On success it writes the returned status into the list entry at the same index and
 * closes the screen.
 */
package obvira.appsociety;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Screen for changing one request's status. The request is the entry at "position" in
 * Request.requestAdapter, and the same index is used again when the reply arrives.
 */
public class RequestStatus extends Activity {

    /**
     * Used only by StatusChangeTask to show the server's error message.
     */
    SocietyActivity dialogs = new SocietyActivity();
    public int position = 0;
    /**
     * Parallel to the spinner entries: spinner position i maps to statusIds[i]. It stays null
     * until loadStatuses allocates it, and the change button checks for that.
     */
    Long[] statusIds = null;

    private void loadStatuses() {
        Spinner spinner = (Spinner) findViewById(R.id.spnStatus);
        String[] statusList;

        try {
            // With zero statuses the spinner gets no adapter, so it has no selection and the
            // change button's guard returns early.
            int statusCount = MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length();
            statusList = new String[statusCount];
            // Sized like statusList so that spinner positions and ids line up index for index.
            statusIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length()];
            JSONObject oJo;

            for (int o = 0; o < MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").length(); o++) {
                oJo = MyApplication.societyData.getJSONObject("_Society").getJSONArray("StatusRequests").getJSONObject(o);
                statusList[o] = oJo.getString("RequestStatus");
                // The id arrives as a string and is parsed into a Long for the request body.
                statusIds[o] = Long.parseLong(oJo.getString("RequestStatusId"));
            }
            if (statusCount > 0) {
                ArrayAdapter adapter = new ArrayAdapter(RequestStatus.this, R.layout.spinner, statusList);
                spinner.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void changeStatus(JSONObject requestStatus) {
        String host = getResources().getString(R.string.baseapiurl);
        URL obj;
        try {
            // The base URL is joined directly to "requeststatus", so it must end with a separator;
            // with society id 12 the query becomes "?_SocietyId=12&_AuthToken=..." followed by the
            // token.
            obj = new URL(host + "requeststatus" + "?_SocietyId=" + String.valueOf(MyApplication.societyId) + "&_AuthToken=" + MyApplication.authToken);
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("_SocietyId", String.valueOf(MyApplication.societyId));
            p.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // A new task is built for every call because an AsyncTask instance can be executed
            // only once.
            StatusChangeTask s = new StatusChangeTask();
            s.url = obj;
            s.params = p;
            s.body = requestStatus;
            s.progressMessage = "Changing Request Status...";
            s.method = "POST";
            s.execute();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_status);

        CrashReporter activityHelper = new CrashReporter(this);

        Intent i = getIntent();
        // Defaults to 0 when the extra is missing; the same index is read again in onPostExecute.
        position = i.getIntExtra("position", 0);

        Button btnChange = (Button) findViewById(R.id.btnChange);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner spinner = (Spinner) findViewById(R.id.spnStatus);
                // Returns when statuses never loaded or the spinner has no valid selection; an
                // empty spinner reports position -1.
                if (statusIds == null || spinner.getSelectedItemPosition() < 0 || spinner.getSelectedItemPosition() >= statusIds.length) {
                    return;
                }
                EditText txtRemarks = (EditText) findViewById(R.id.txtStatusRemarks);
                JSONObject statusChange = new JSONObject();
                try {
                    statusChange.put("UserRequestId", ((JSONObject) Request.requestAdapter.getItem(position)).getString("UserRequestId"));
                    statusChange.put("StatusId", statusIds[spinner.getSelectedItemPosition()]);
                    statusChange.put("UserId", MyApplication.userData.getString("UserId"));
                    statusChange.put("Remarks", txtRemarks.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                changeStatus(statusChange);
            }
        });

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadStatuses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume, so the application's visibility flag follows this
        // screen.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    /**
     * The caller must set url, params, body, method and progressMessage before execute(), because
     * the callbacks read them.
     */
    class StatusChangeTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap<String, String> params;
        public JSONObject body;
        public String progressMessage = "";
        public String method = "GET";

        /**
         * Created with the activity as context when the task object is constructed, before
         * onPreExecute shows it.
         */
        ProgressDialog progressDialog = new ProgressDialog(RequestStatus.this);
        HttpRequester api;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the UI thread; the returned object is handed to onPostExecute on the UI
            // thread.
            JSONObject response = api.requestObject(url.toString(), method, params, body, RequestStatus.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject post) {
            try {
                progressDialog.dismiss();

                // Success requires a POST and a Status of "OK"; the first element of the reply's
                // RequestStatuses is taken as the new status.
                if (method.equals("POST") && post.getString("Status").equals("OK")) {
                    // Mirror the new status into the request list entry
                    JSONObject userRequest = (JSONObject) Request.requestAdapter.getItem(position);
                    userRequest.put("LastStatus", post.getJSONArray("RequestStatuses").getJSONObject(0).getString("Status"));
                    userRequest.put("LastStatusColor", post.getJSONArray("RequestStatuses").getJSONObject(0).getString("StatusColor"));
                    // Appends the new status to the entry's own status history before the adapter
                    // entry is replaced.
                    userRequest.getJSONArray("RequestStatuses").put(post.getJSONArray("RequestStatuses").getJSONObject(0));
                    Request.requestAdapter.updateItem(position, userRequest);

                    progressDialog.dismiss();
                    RequestStatus.this.finish();
                } else {
                    // An authentication failure closes the screen with a toast. Any other failure
                    // shows the server's message and leaves the screen open so the user can try
                    // again.
                    if (post.getString("Status").equals("NOT OK") && post.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(getApplicationContext(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        RequestStatus.this.finish();
                    } else {
                        dialogs.showMessageDialog(post.getString("StatusMessage"), RequestStatus.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                // The dialog cannot be cancelled by the user, so it must be dismissed here when
                // the reply cannot be parsed.
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            // Touches and Back cannot dismiss the dialog, which keeps the user on the screen until
            // the reply arrives.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The requester is created on the UI thread before doInBackground uses it.
            api = new HttpRequester();
        }
    }
}
