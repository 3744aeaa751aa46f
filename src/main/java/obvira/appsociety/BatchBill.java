/*
 * Loads one bill batch from the server, lists its bills and sends follow-up requests for them, all
 * through the inner BillRequestTask. Each request method fills the task's public fields (URL,
 * params, body, HTTP method, action tag, progress text) and calls execute. The task shows a
 * loading dialog, runs the HTTP call off the main thread, then handleResult routes the reply by
 * HTTP method and action tag. A successful batch GET replaces MyApplication.selectedBatch and
 * calls showBills, which builds the static billAdapter. A successful PUT patches one row of that
 * adapter and writes its items back into selectedBatch, which the menu handlers read later.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the bills of the batch held in MyApplication.selectedBatch. It reloads the batch from
 * the server on create. Tapping a row opens BillDetails, a long press can regenerate one bill, and
 * the options menu emails PDF reports.
 */
public class BatchBill extends BaseActivity {
    /**
     * Set by showBills, so it stays null until the first batch reply has been handled; onDestroy
     * checks it before clearing billAdapter.
     */
    ListView billList;
    long contextViewId = 0;
    /**
     * Static, so every BatchBill instance and its tasks share one helper for permission checks,
     * settings and message dialogs.
     */
    static SocietyActivity appUtils = new SocietyActivity();

    /**
     * Sends the whole bill object back as the PUT body. The row position is carried on the task so
     * that handleBillUpdate can replace the same row once the server returns the regenerated bill.
     */
    private void regenerateBill(JSONObject billData, int position) {
        try {
            // The token is sent both in the query string and in the params map.
            String urlString = "https://api.portal.example/api/bill?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            BillRequestTask task = new BillRequestTask();
            task.url = url;
            task.params = params;
            task.body = billData;
            task.method = "PUT";
            task.progressMessage = "Regenerating Bill...";
            task.action = "Regenerate";
            task.position = position;
            // AsyncTask.execute must be called on the main thread, and each task instance can run
            // only once, so every request builds a new task.
            task.execute();
        } catch (MalformedURLException e) {
            // A malformed URL only prints the stack trace, so neither the dialog nor the request
            // appears.
            e.printStackTrace();
        }
    }

    /**
     * Needs selectedBatch to hold a BillBatchId. If it is missing, the JSONException is only
     * printed and no request or progress dialog appears.
     */
    protected void loadBatch() {
        try {
            // The batch id goes into the path, while society, token and the id type travel in
            // params.
            String url = "https://api.portal.example/api/billbatch/" + MyApplication.selectedBatch.getString("BillBatchId");
            URL requestUrl = new URL(url);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "BillBatchById");
            BillRequestTask task = new BillRequestTask();
            task.url = requestUrl;
            task.params = params;
            task.method = "GET";
            // handleResult matches on this tag; a GET with any other tag does nothing beyond
            // closing the dialog.
            task.action = "GetBatchBillData";
            task.progressMessage = "Getting bills for this batch...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other requests, params stays empty, so the society and user ids reach the server
     * only inside requestData, which onOptionsItemSelected builds; the token goes in the query
     * string.
     */
    protected void sendReport(JSONObject requestData) {
        try {
            String urlString = "https://api.portal.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<>();
            BillRequestTask task = new BillRequestTask();
            task.url = url;
            task.params = params;
            task.method = "POST";
            task.action = "EmailReport";
            task.body = requestData;
            task.progressMessage = "Sending Email...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All fields must be set before execute(), since onPreExecute reads progressMessage and
     * doInBackground reads url, method, params and body.
     */
    public class BillRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public JSONObject body;
        public String progressMessage = "";
        public String method = "GET";
        public String action = "";
        /**
         * Created with the task, so it is bound to the BatchBill instance that built the task.
         */
        LoadingDialog mDialog = new LoadingDialog(BatchBill.this);
        HttpRequester api;
        /**
         * Row index in billAdapter used for PUT results; it stays 0 for GET and POST requests.
         */
        int position = 0;

        @Override
        protected void onPreExecute() {
            mDialog.setMessage(progressMessage);
            mDialog.showDialog();
            // Not cancelable, so the user cannot close it while the request is pending;
            // handleResult dismisses it on both the normal path and the JSON-error path.
            mDialog.setCancelable(false);
            super.onPreExecute();
            // The requester is built here on the main thread and then used from doInBackground.
            this.api = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs on a worker thread; body is null for the batch GET. The returned object is
            // delivered to onPostExecute on the main thread.
            return this.api.requestObject(this.url.toString(), this.method, this.params, body, BatchBill.this);
        }

        /**
         * Dismisses the dialog first, then branches on Status. For OK it matches method and
         * action: GET with GetBatchBillData refreshes the batch, POST with EmailReport shows the
         * server's message, and any PUT goes to handleBillUpdate. Status NOT OK with StatusMessage
         * Authentication Failed closes the screen, and any other status shows StatusMessage.
         * Example: {Status: "NOT OK", StatusMessage: "No bills"} reaches the last branch and shows
         * "No bills".
         */
        protected void handleResult(JSONObject json) {
            try {
                mDialog.dismiss();
                if (json.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {
                        if (this.action.equals("GetBatchBillData")) {
                            // The whole reply is kept in MyApplication.billBatchResult, while only
                            // the first entry of BillBatches becomes the selected batch.
                            MyApplication.billBatchResult = json;
                            // Replacing selectedBatch means later menu actions use the server's
                            // fresh copy, including its BillStatusId and Bills array.
                            MyApplication.selectedBatch = json.getJSONArray("BillBatches").getJSONObject(0);
                            showBills(MyApplication.selectedBatch);
                        }
                    }
                    if (this.method.equals("POST")) {
                        if (this.action.equals("EmailReport")) {
                            BatchBill.appUtils.showMessageDialog(json.getString("StatusMessage"),BatchBill.this,"OK, got it!",null);
                        }
                    }
                    if (this.method.equals("PUT")) {
                        // The action tag is passed on so that handleBillUpdate can pick the
                        // completion message.
                        handleBillUpdate(json, this.action, position);
                    }
                } else if (json.getString("Status").equals("NOT OK")
                        && json.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(BatchBill.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Finishing returns the user to the previous screen instead of staying on a
                    // screen whose token no longer works.
                    finish();
                } else {
                    TableLayout tl = (TableLayout) findViewById(R.id.tblMain);
                    BatchBill.appUtils.showMessageDialog(json.getString("StatusMessage"), BatchBill.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                // A reply without Status or StatusMessage ends up here; the dialog is still closed
                // so that the screen is not left blocked.
                mDialog.dismiss();
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            handleResult(json);
        }
    }

    /**
     * Binds the Bills array of the given batch to the list and stores the adapter in the static
     * billAdapter, which the context menu, handleBillUpdate and onDestroy all use. Each batch
     * reload calls it again, which replaces the adapter and the listeners.
     */
    protected void showBills(JSONObject report) {

        this.billList = (ListView) findViewById(R.id.lvBatchBill);
        JsonListAdapter adapter = null;
        try {
            adapter = new JsonListAdapter(this, report.getJSONArray("Bills"));
            BatchBill.billAdapter = adapter;
            billAdapter.layoutName = "activity_listview_item_status";
            billAdapter.listType = "BatchBill";
            View headerView = findViewById(android.R.id.content).getRootView();
            billAdapter.headerView = headerView;
            billAdapter.idKey = "BillId";
            this.billList.setAdapter(adapter);
            this.billList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped bill is handed to BillDetails through
                    // MyApplication.billData, not through the intent.
                    MyApplication.billData = (JSONObject) billList.getAdapter().getItem(position);
                    Intent intent = new Intent(BatchBill.this, BillDetails.class);
                    BatchBill.this.startActivity(intent);
                }
            });
            // Registering the list makes a long press on a row call onCreateContextMenu, with that
            // row's position in AdapterContextMenuInfo.
            registerForContextMenu(billList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first bill in the PUT reply, swaps it into the row at position, then copies the
     * adapter's filteredItems back into selectedBatch under Bills. Example: regenerating the bill
     * at position 3 replaces row 3 and then shows the regeneration message.
     */
    protected void handleBillUpdate(JSONObject json, String action, int position) {
        try {
            JSONObject newBillData = json.getJSONArray("Bills").getJSONObject(0);
            billAdapter.updateItem(position, newBillData);
            // Keeps selectedBatch's Bills in step with the adapter, so later report requests built
            // from selectedBatch see the updated bill.
            MyApplication.selectedBatch.put("Bills", billAdapter.filteredItems);
            if (action.equals("Regenerate")) {
                appUtils.showMessageDialog("Bill Regeneration is complete.", BatchBill.this, "OK, got it!", null);
            }
            if (action.equals("RemoveInterest")) {
                appUtils.showMessageDialog("Interest for this bill has been removed. To recalculate Interest again, regenerate the bill. Scroll to the bottom to view the revised bill. ", BatchBill.this,
                        "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it outlives this activity instance; onDestroy clears it only while this
     * instance's list still uses it.
     */
    public static JsonListAdapter billAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_bill);
        new CrashReporter(this);
        Toolbar actionbarPanel = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionbarPanel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // loadBatch is asynchronous, so the list stays empty until the reply reaches showBills,
        // while showWelcome runs at once.
        loadBatch();
        showWelcome();
    }

    protected void showWelcome() {
        TextView tv = (TextView) findViewById(R.id.txtWelcome);
        // With no society data loaded, a fixed greeting is used. Otherwise the short name from
        // _Society is shown, and if that field is missing the text is left as it is.
        if (MyApplication.societyData == null) {
            tv.setText("Welcome to Estate Hub");
        } else {
            try {
                tv.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The long-pressed bill is stored in MyApplication.billData so that
            // onContextItemSelected can read it after the menu closes.
            MyApplication.billData = (JSONObject) billAdapter.getItem(info.position);
            String autoGenerateBill = appUtils.getOtherSetting("REGENERATE_BILL");
            menu.setHeaderTitle(MyApplication.billData.getString("WingCode") + "/" + MyApplication.billData.getString("UnitNo") + " : " + MyApplication.billData.getString("VoucherNo"));
            // The regenerate item appears only if the user can add or edit BB and the
            // REGENERATE_BILL setting is "1"; otherwise the menu shows only its header title.
            if (appUtils.canAdd("BB") || appUtils.canEdit("BB")) {
                if (autoGenerateBill.equals("1")) {
                    menu.add("Regenerate Bill");
                }
            }
            contextViewId = v.getId();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item was added by title with no id, so it is matched by its title text below.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        JSONObject localobj = MyApplication.billData;
        if (item.getTitle().equals("Regenerate Bill")) {
            // A bill without a BillId is not sent for regeneration.
            if (localobj.has("BillId")) {
                regenerateBill(localobj, info.position);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bill_batch_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Batch report: it is sent only when BillStatusId is "4" and the user can post BB;
        // otherwise a message dialog is shown.
        if (id == R.id.action_bill_batch) {
            try {
                JSONObject requestData = new JSONObject();
                if (MyApplication.selectedBatch.getString("BillStatusId").equals("4") && appUtils.canPost("BB")) {
                    requestData.put("SocietyId", MyApplication.societyId);
                    requestData.put("PDFInputType", "billbatch");
                    // The report is emailed to the logged-in user's address taken from
                    // MyApplication.userData.
                    requestData.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                    requestData.put("FileSuffix", "billbatch");
                    requestData.put("UserId", MyApplication.userData.getString("UserId"));
                    JSONObject input = new JSONObject();
                    input.put("PDFInputType", "billbatch");
                    input.put("SocietyId", MyApplication.societyId);
                    input.put("MonthName", MyApplication.selectedBatch.getString("MonthName"));
                    input.put("QuarterDescription", MyApplication.selectedBatch.getString("QuarterDescription"));
                    input.put("FYShortDesc", MyApplication.selectedBatch.getString("FYShortDesc"));
                    input.put("FYLongDesc", MyApplication.selectedBatch.getString("FYLongDesc"));
                    input.put("BillBatchId", MyApplication.selectedBatch.getString("BillBatchId"));
                    requestData.put("_BillReportInput", input);
                    sendReport(requestData);
                } else {
                    appUtils.showMessageDialog("Bills are not posted or you don't have permission.", BatchBill.this,"OK, Got It!",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // All-bills report: it collects the UnitId of every bill into BillUnits, so a batch with
        // three bills gives three {UnitId} objects.
        if (id == R.id.action_all_bills) {
            try {
                if (appUtils.canView("BB")) {
                    JSONObject requestData = new JSONObject();
                    JSONArray units = new JSONArray();
                    // Reads from selectedBatch, which handleResult and handleBillUpdate keep
                    // current, not from the adapter.
                    for (int i = 0; i < MyApplication.selectedBatch.getJSONArray("Bills").length(); i++) {
                        JSONObject unitData = new JSONObject();
                        unitData.put("UnitId", MyApplication.selectedBatch.getJSONArray("Bills").getJSONObject(i).getString("UnitId"));
                        units.put(unitData);
                    }
                    requestData.put("SocietyId", MyApplication.societyId);
                    requestData.put("PDFInputType", "bills");
                    requestData.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                    requestData.put("FileSuffix", "bills");
                    requestData.put("UserId", MyApplication.userData.getString("UserId"));
                    JSONObject input = new JSONObject();
                    input.put("PDFInputType", "bills");
                    input.put("SocietyId", MyApplication.societyId);
                    input.put("BillBatchId", MyApplication.selectedBatch.getString("BillBatchId"));
                    // EmailBillBatch is sent as the string "false", not as a JSON boolean.
                    input.put("EmailBillBatch", "false");
                    input.put("BillUnits", units);
                    requestData.put("_BillReportInput", input);
                    sendReport(requestData);
                } else {
                    appUtils.showMessageDialog("Bills are not posted or you don't have permission.", BatchBill.this,"OK, Got It!",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Compares by reference, so a newer BatchBill that has already set its own adapter keeps
        // it.
        if (billList != null && billList.getAdapter() == billAdapter) {
            billAdapter = null;
        }
        super.onDestroy();
    }

}
