/*
 * Shows the society's voucher labels in a list. onCreate sends a GET for them, and on an OK status
 * LabelFetchTask builds a JsonListAdapter over the LabelVouchers array and binds it to the list
 * view. The adapter is also kept in the static labelAdapter, which onDestroy clears only if this
 * screen's list still uses it. An authentication failure closes the screen with a toast, and other
 * non-OK statuses show the server message in a dialog.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TableLayout;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelVoucher extends BaseActivity {
    /**
     * Public and static, so it stays reachable while this instance lives; each successful fetch
     * replaces it with a new adapter, and it is cleared when the screen showing it is destroyed.
     */
    public static JsonListAdapter labelAdapter = null;
    ListView labelList;
    long selectedId = 0;
    /**
     * Static, so all instances share one helper.
     */
    static SocietyActivity alertHelper = new SocietyActivity();

    /**
     * Sends only the society id and token as params, with no body. The reply is handled in
     * LabelFetchTask.onPostExecute.
     */
    protected void fetchLabels() {
        URL endpoint;
        try {
            endpoint = new URL("https://api.housing-portal.example/api/labelvoucher");
            HashMap params = new HashMap();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken",String.valueOf(MyApplication.authToken));
            LabelFetchTask labelFetchTask = new LabelFetchTask();
            labelFetchTask.endpoint = endpoint;
            labelFetchTask.params = params;
            labelFetchTask.httpMethod = "GET";
            labelFetchTask.progressMessage = "Getting Voucher Labels...";
            labelFetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller sets endpoint, params, httpMethod and progressMessage before execute. Only GET
     * results are turned into a list.
     */
    public class LabelFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL endpoint;
        public String progressMessage = "";
        public String httpMethod = "GET";
        public HashMap params;
        HttpRequester apiClient;
        LoadingDialog progressDialog = new LoadingDialog(LabelVoucher.this);

        @Override
        protected JSONObject doInBackground(Void... noargs) {
            JSONObject response =
                    apiClient.requestObject(endpoint.toString(), httpMethod, params, null, LabelVoucher.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                // Dismissed first, so every status path closes it.
                progressDialog.dismiss();
                if (jsonObject.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET")) {
                        showLabels(jsonObject);
                    }
                    progressDialog.dismiss();
                } else {
                    if(jsonObject.getString("Status").equals("NOT OK") && jsonObject.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(LabelVoucher.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        TableLayout messageView = (TableLayout) findViewById(R.id.tblMain);
                        alertHelper.showMessageDialog(jsonObject.getString("StatusMessage"), LabelVoucher.this, "OK, got it!", null);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply also closes the dialog before the error is logged.
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created on the UI thread before doInBackground uses it.
            apiClient = new HttpRequester();
        }
    }

    /**
     * Each call builds a new adapter over LabelVouchers and replaces the static one. The adapter
     * is given its row layout, list type, the root view and LabelId as the key for each row's id.
     */
    protected void showLabels(final JSONObject jsonObject) {
        labelList = (ListView) findViewById(R.id.lvLabelVoucher);
        try {
            labelAdapter = new JsonListAdapter(LabelVoucher.this, jsonObject.getJSONArray("LabelVouchers"));
            labelAdapter.layoutName = "activity_labelvoucher_item";
            labelAdapter.listType = "LabelVoucher";
            labelAdapter.headerView = findViewById(android.R.id.content).getRootView();
            labelAdapter.idKey = "LabelId";
            labelList.setAdapter(labelAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Housing Hub");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labelvoucher);

        CrashReporter labelCrash = new CrashReporter(LabelVoucher.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow; onSupportNavigateUp routes it to the back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fetchLabels();
        showWelcome();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume, so the two calls alternate with the screen's pause
        // and resume.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    @Override
    protected void onDestroy() {
        // Compared by identity, so an adapter that another instance has since placed in the static
        // field is left in place.
        if (labelList != null && labelList.getAdapter() == labelAdapter) {
            labelAdapter = null;
        }
        super.onDestroy();
    }
}
