/*
 * Shows a member's ledger entries for one unit ledger and financial year, and can download that
 * ledger as a PDF report. Start-up reads an optional selected unit id, fills the unit-ledger
 * dropdown from the cached settings, and fires its click listener by hand. That fills the
 * financial-year dropdown and fires its own listener, which starts a background GET whose result
 * fills the list through a shared JsonListAdapter. The download menu item reuses the last loaded
 * result and the financial year shown in its dropdown to build a POST body. LedgerRequestTask runs
 * both requests and routes each result by its method and action.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLedgerView extends BaseActivity {

    /**
     * Static so code outside this activity can reach the current list adapter; onDestroy clears it
     * only when this instance created it.
     */
    public static JsonListAdapter ledgerDetailsAdapter;
    /**
     * Shared helper for message dialogs, index lookup and opening the downloaded PDF; static so
     * the inner task can use it through the class name.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();
    ListView ledgerDetailsList;
    ArrayAdapter fyAdapter; // Financial Years
    ArrayAdapter unitAdapter; // Units
    long ledgerId = 0;
    JSONObject loadedLedgerViewData = null;
    /**
     * Parallel arrays indexed by financial-year position, rebuilt by loadFinancialYears; fyIds
     * below follows the same index.
     */
    String[] fyShortDescs = null, fyDateFrom = null, fyDateTo = null; //Financial Year
    Integer[] fyIds = null;
    /**
     * Parallel arrays indexed by unit-ledger position, filled by loadUnits from the settings'
     * UnitLedgers entries.
     */
    String[] unitLabels = null, ledgerNames = null, ownerNames = null;
    Long[] unitIds = null, ledgerIds = null;
    /**
     * Unit requested by the caller through the SelectedUnitId extra; 0 when none was passed.
     * selectedUnitIndex is its position, defaulting to the first entry.
     */
    long selectedUnitId = 0;
    int selectedUnitIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ledger_view);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The extra is a string, so it is parsed to a long; without it selectedUnitId stays 0 and
        // no unit usually matches, leaving the first ledger selected.
        if (intent.getStringExtra("SelectedUnitId") != null)
            selectedUnitId = Long.parseLong(intent.getStringExtra("SelectedUnitId"));
        // Loading units starts the chain that selects a ledger, then a financial year, then
        // requests the ledger rows.
        loadUnits();
        showWelcomeMessage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ledger_view, menu);

        // Tints the download icon white so it stands out on the toolbar.
        Drawable icon = menu.findItem(R.id.action_download).getIcon();
        icon.setTint(Color.WHITE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);
        int idx;
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        if (id == R.id.action_download) {
            // loadedLedgerViewData is null before the first load finishes and again while any
            // reload runs, because loadLedgerData clears it.
            if (loadedLedgerViewData == null) {
                dialogHelper.showMessageDialog("Ledger details are not loaded yet.", this, "OK, got it!", null);
                return super.onOptionsItemSelected(item);
            }

            JSONObject bodyParams = new JSONObject();
            try {
                bodyParams.put("SocietyId", MyApplication.societyId);
                bodyParams.put("PDFInputType", "ledgerreport");
                JSONObject ledgerReportInputData = new JSONObject();
                ledgerReportInputData.put("SocietyId", MyApplication.societyId);
                // The ledger id comes from this screen's last successful GetLedgerViewData result
                // stored in loadedLedgerViewData, always its first ledger. A download therefore
                // needs a ledger load to have succeeded first.
                ledgerReportInputData.put("LedgerId", loadedLedgerViewData.getJSONArray("Ledgers").getJSONObject(0).getString("LedgerId"));
                // The year is found by matching the dropdown's visible text against fyShortDescs,
                // so its id and dates come from the same position in the parallel arrays.
                idx = Arrays.asList(fyShortDescs).indexOf(spnFY.getText().toString());
                ledgerReportInputData.put("FYId", fyIds[idx]);
                // Parsing and re-formatting with the same pattern normalises the date. For
                // example, "2023-4-1" becomes "2023-04-01", and "2023-04-01T00:00:00" becomes
                // "2023-04-01", because parse stops after the date part.
                ledgerReportInputData.put("DateFrom", dbFormat.format(dbFormat.parse(fyDateFrom[idx])));
                ledgerReportInputData.put("DateTo", dbFormat.format(dbFormat.parse(fyDateTo[idx])));
                bodyParams.put("_LedgerReportInput", ledgerReportInputData);
                // Spaces and slashes are removed from the ledger name so it is usable as a file
                // name. For example, "A/101 Maint" gives "LedgerReport-A101Maint.pdf".
                downloadPdf(bodyParams, "LedgerReport-" + loadedLedgerViewData.getJSONArray("Ledgers").getJSONObject(0).getString("LedgerName").replace(" ", "").replace("/", "") + ".pdf", this);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call builds a new year listener bound to the ledgerId parameter, so later year picks
     * reload the ledger chosen most recently.
     */
    private void loadFinancialYears(long ledgerId) {
        AutoCompleteTextView spnFY = findViewById(R.id.spnFY);

        try {

            // All four arrays share the length of the society's FinancialYears array, so one
            // position names a single year everywhere.
            fyShortDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject dataObj = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyShortDescs[i] = dataObj.getString("FYShortDesc");
                fyIds[i] = Integer.parseInt(dataObj.getString("FYId"));
                fyDateFrom[i] = dataObj.getString("DateFrom");
                fyDateTo[i] = dataObj.getString("DateTo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (fyShortDescs.length > 0) {
            fyAdapter = new ArrayAdapter(this, R.layout.spinner, fyShortDescs);
            spnFY.setAdapter(fyAdapter);
            // The listener reads the same position from fyDateFrom and fyDateTo, so the request
            // covers exactly that year's range.
            spnFY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadLedgerData(ledgerId, fyDateFrom[position], fyDateTo[position]);
                }
            });

            try {
                // Passing false to setText shows the current year without filtering the dropdown.
                // setText alone does not trigger the item listener.
                spnFY.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Invokes the listener by hand with the current year's position so ledger data loads
            // without user action. The parent and view are null because the listener ignores them.
            spnFY.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyShortDescs).indexOf(spnFY.getText().toString()), 0);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Compares against this activity's root view so that a newer instance's adapter is left in
        // place; only an adapter this screen created is released.
        if (ledgerDetailsAdapter != null && ledgerDetailsAdapter.headerView == this.findViewById(android.R.id.content).getRootView())
            ledgerDetailsAdapter = null;
        super.onDestroy();
    }

    protected void downloadPdf(JSONObject bodyParams, String fileName, Context context) {
        try {
            // The auth token and society id go both into the query string and into the params map
            // handed to the requester.
            String urlStr = "https://api.ledgerhost.example/api/pdf" + "?" + "_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + MyApplication.societyId;
            URL url = new URL(urlStr);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            LedgerRequestTask apiTask = new LedgerRequestTask();
            apiTask.url = url;
            apiTask.params = params;
            apiTask.method = "POST";
            // The "Download" action makes doInBackground fetch a file saved under fileName,
            // instead of parsing a JSON reply.
            apiTask.action = "Download";
            apiTask.fileName = fileName;
            apiTask.body = bodyParams;

            apiTask.loadingMessage = "Downloading Ledger...";
            apiTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void loadLedgerData(Long ledgerId, String fromDate, String toDate) {
        try {
            // The ledger id is a path segment. _IdType marks it as a LedgerId, and the dates limit
            // the rows returned.
            String urlStr = "https://api.ledgerhost.example/api/ledger" + "/" + String.valueOf(ledgerId);
            URL url = new URL(urlStr);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "LedgerId");
            params.put("_DateFrom", fromDate);
            params.put("_DateTo", toDate);

            LedgerRequestTask apiTask = new LedgerRequestTask();
            apiTask.url = url;
            apiTask.params = params;
            apiTask.method = "GET";
            apiTask.action = "GetLedgerViewData";

            apiTask.loadingMessage = "Getting Ledger Details...";
            // Cleared before the request so the download item refuses to run until this load
            // succeeds; if the load fails it stays null.
            loadedLedgerViewData = null;
            apiTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void showLedgerDetails(JSONObject ledgerData) {

        ledgerDetailsList = findViewById(R.id.lvLedgerDetails);
        try {
            // Only the LedgerDetails rows inside LedgerReportDetails are listed. The adapter is
            // told which row layout, list type and id key to use, and the header view that
            // onDestroy later compares.
            ledgerDetailsAdapter = new JsonListAdapter(this, ledgerData.getJSONObject("LedgerReportDetails").getJSONArray("LedgerDetails"));

            ledgerDetailsAdapter.layoutName = "activity_ledger_view_item";
            ledgerDetailsAdapter.listType = "MyLedgerView";
            ledgerDetailsAdapter.headerView = this.findViewById(android.R.id.content).getRootView();
            ledgerDetailsAdapter.idKey = "LedgerDetailId";
            ledgerDetailsList.setAdapter(ledgerDetailsAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void loadUnits() {

        try {
            // settingsData is filled elsewhere and may still be null just after start-up; then
            // only a dialog is shown and no dropdowns are set up.
            if (MyApplication.settingsData == null) {
                dialogHelper.showMessageDialog("Still retrieving settings. Please try after a few seconds.", this, "OK, got it!", null);
            } else {
                // Units are read only when UnitLedgers exists, is not JSON null and has at least
                // one entry; otherwise ledgerNames keeps its earlier value and the check below
                // decides.
                if (MyApplication.settingsData.getJSONObject("UnitLedgerMessage").has("UnitLedgers") &&
                        !MyApplication.settingsData.getJSONObject("UnitLedgerMessage").isNull("UnitLedgers") &&
                        MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers").length() > 0) {

                    int numUnits = MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers").length();
                    unitLabels = new String[numUnits];
                    unitIds = new Long[numUnits];
                    ledgerNames = new String[numUnits];
                    ledgerIds = new Long[numUnits];
                    ownerNames = new String[numUnits];
                    for (int i = 0; i < numUnits; i++) {
                        JSONObject dataObj = MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers").getJSONObject(i);
                        ledgerNames[i] = dataObj.getString("LedgerName");
                        ledgerIds[i] = Long.parseLong(dataObj.getString("LedgerId"));
                        unitIds[i] = Long.parseLong(dataObj.getString("UnitId"));
                        // Unboxes the parsed Long for the comparison; the last matching entry wins
                        // and the default index stays 0.
                        if (unitIds[i] == selectedUnitId)
                            selectedUnitIndex = i;
                        unitLabels[i] = dataObj.getString("WingCode") + "/" + dataObj.getString("UnitNo");
                        // The owner text is found by matching this entry's UnitId in the society's
                        // Units array and reading PresentOwnerText at the returned index.
                        int idx = dialogHelper.findIndexByValue(MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units"), "UnitId", dataObj.getString("UnitId"));
                        ownerNames[i] = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(idx).getString("PresentOwnerText");
                    }

                }

                if (ledgerNames != null && ledgerNames.length > 0) {
                    unitAdapter = new ArrayAdapter(this, R.layout.spinner, ledgerNames);
                    AutoCompleteTextView spnUnitLedger = findViewById(R.id.spnUnitLedger);
                    // Picking a ledger reloads the financial years for that ledger id, which in
                    // turn reloads the rows, and shows the unit's present owner.
                    spnUnitLedger.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            loadFinancialYears(ledgerIds[position]);

                            TextView txtPresentOwner = findViewById(R.id.txtPresentOwner);
                            txtPresentOwner.setText(ownerNames[position]);
                        }
                    });

                    spnUnitLedger.setAdapter(unitAdapter);

                    // Shows the preselected ledger name, then fires the listener by hand, since
                    // setText does not trigger item clicks.
                    spnUnitLedger.setText(ledgerNames[selectedUnitIndex], false);
                    spnUnitLedger.getOnItemClickListener().onItemClick(null, null, selectedUnitIndex, 0);

                } else {
                    dialogHelper.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcomeMessage() {
        TextView tv = findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null) {
            tv.setText("Welcome to AppSociety");
        } else {
            try {
                tv.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner class, so results can update this activity's fields and views. Callers set the public
     * fields before execute; action and method together decide how doInBackground requests and how
     * handleResult reacts.
     */
    public class LedgerRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public String loadingMessage = "";
        public String method = "GET";
        public String action = "";
        public String fileName = "";
        public URL url;
        public HashMap params;
        public JSONObject body;
        HttpRequester apiClient;
        /**
         * The loading dialog is created with the task, bound to the activity.
         */
        LoadingDialog loadingDialog = new LoadingDialog(MyLedgerView.this);

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Both branches return a JSONObject carrying a Status field, which handleResult reads.
            if (this.action.equals("Download"))
                return apiClient.fetchFile(url.toString(), method, params, this.body, MyLedgerView.this, fileName);
            else
                return apiClient.requestObject(url.toString(), method, params, this.body, MyLedgerView.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The blocking dialog appears on the UI thread before the background work and cannot
            // be cancelled by the user.
            this.loadingDialog.setMessage(loadingMessage);
            this.loadingDialog.showDialog();
            this.loadingDialog.setCancelable(false);
            super.onPreExecute();
            // The requester is created here so it exists before doInBackground uses it.
            this.apiClient = new HttpRequester();
        }

        protected void handleResult(JSONObject result) {
            try {
                // Dismissed first so the dialog closes whatever the status is.
                this.loadingDialog.dismiss();

                // On "OK", the GET for ledger data updates the stored results and list, and the
                // POST download opens the saved file; other method and action pairs do nothing.
                if (result.getString("Status").equals("OK")) {
                    if (this.method.equals("GET") && this.action.equals("GetLedgerViewData")) {
                        // The result is also kept application-wide, while loadedLedgerViewData
                        // marks this screen's own last success for the download.
                        MyApplication.ledgerViewData = result;
                        loadedLedgerViewData = result;
                        showLedgerDetails(result.getJSONArray("Ledgers").getJSONObject(0));
                    }
                    if (this.method.equals("POST") && this.action.equals("Download")) {
                        MyLedgerView.dialogHelper.openPdf(MyLedgerView.this, fileName);
                        this.loadingDialog.dismiss();
                    }
                } else {
                    // An authentication failure closes the screen, since every later request would
                    // send the same token; any other failure shows the server's StatusMessage.
                    if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(MyLedgerView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        TableLayout tl = (TableLayout) findViewById(R.id.tblMain);
                        MyLedgerView.dialogHelper.showMessageDialog(result.getString("StatusMessage"), MyLedgerView.this, "OK, got it!", null);

                    }
                }
            } catch (JSONException e) {
                // A missing Status or StatusMessage field lands here, so the dialog is dismissed
                // before the error is logged.
                this.loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
