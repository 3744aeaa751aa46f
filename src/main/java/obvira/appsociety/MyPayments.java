/*
 * Shows the signed-in user's unit payments for a housing society and lets them add, edit, delete
 * or open attachments for a payment. onCreate calls loadUnits, which picks the first unit and runs
 * loadUnitPayments; that starts a PaymentRequestTask whose onPostExecute passes the response to
 * showPayments. showPayments builds a fresh paymentAdapter and then calls loadFinancialYears,
 * which filters that adapter by the current financial year. Picking another unit repeats the
 * fetch, and picking another year only refilters the list. Much state is kept in static
 * MyApplication fields (society, user and payment data, selectedItem, formMode, selectedFyIndex),
 * which the details and attachment screens read.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPayments extends BaseActivity  {

    /**
     * Static and replaced on every showPayments call; the year dropdown's listener filters
     * whichever adapter is here at that moment.
     */
    public static JsonListAdapter paymentAdapter;
    /**
     * Records the id of the view the last context menu was opened on.
     */
    long contextViewId = 0;
    /**
     * Shared by all instances; used for permission checks on "UP", message dialogs and re-checking
     * authentication.
     */
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Parallel to the other finYear arrays: index i in each refers to entry i of the society's
     * FinancialYears, so a dropdown position maps straight to finYearIds[i].
     */
    String[] finYearDescs = null;
    String[] finYearDateFroms = null;
    String[] finYearDateTos = null;
    Integer[] finYearIds = null;

    ArrayAdapter finYearAdapter;
    ListView paymentList;

    ArrayAdapter unitAdapter;

    /**
     * Parallel to unitIds. A label is found again with indexOf to get its id, so two units sharing
     * a label both resolve to the first one's id.
     */
    String[] unitLabels = null;
    Long[] unitIds = null;

    /**
     * Sends a DELETE for one payment id with the society id and auth token. onPostExecute only
     * acts on OK responses for GET, so a successful delete just closes the loading dialog; a
     * failure shows the server's StatusMessage.
     */
    private void deletePayment(Long PaymentId)
    {
        try {
            // Same path as loadUnitPayments, but without _IdType, so the trailing id is a payment
            // id, not a unit id.
            String jUrl = "https://api.housingportal.example/api/unitpayment/"+PaymentId;

            URL url = new URL(jUrl);
            HashMap Params = new HashMap<>();
            Params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            Params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PaymentRequestTask s = new PaymentRequestTask();
            s.url = url;
            s.params = Params;
            s.httpMethod = "DELETE";
            s.paymentId = PaymentId;
            s.message = "Deleting Payment ...";
            s.execute();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the four year arrays from societyData._Society.FinancialYears, with FYId parsed from a
     * string. It then wires the year dropdown and applies the current year's filter at once. A
     * JSON error is only printed, leaving whatever was already filled in.
     */
    private void loadFinancialYears()
    {
        AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        try {
            finYearDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            finYearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            finYearDateFroms = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            finYearDateTos = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int f = 0; f<MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); f++)
            {
                JSONObject financialyear = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(f);
                finYearDescs[f] = financialyear.getString("FYShortDesc");
                finYearIds[f] = Integer.parseInt(financialyear.getString("FYId"));
                finYearDateFroms[f] = financialyear.getString("DateFrom");
                finYearDateTos[f] = financialyear.getString("DateTo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no financial years, the dropdown gets no adapter and the payment list is left
        // unfiltered.
        if(finYearDescs != null && finYearDescs.length > 0) {
            finYearAdapter = new ArrayAdapter(this, R.layout.spinner, finYearDescs);
            spinner.setAdapter(finYearAdapter);

            spinner.setOnClickListener(new AdapterView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinner.showDropDown();
                }
            });

            spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // filterType is set before every filter call; the filter text is the year id,
                    // so choosing position 2 filters by String.valueOf(finYearIds[2]).
                    paymentAdapter.filterType = "MyPayments";
                    paymentAdapter.getFilter().filter(String.valueOf(finYearIds[i]));
                }
            });

            // Focus opens the suggestion list and losing focus closes it, so the field acts like a
            // spinner.
            spinner.setOnFocusChangeListener(new AdapterView.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b)
                        spinner.showDropDown();
                    else
                        spinner.dismissDropDown();
                }
            });

            try {
                // Passing false sets the text without running the dropdown's own suggestion
                // filter. The text is then looked up with indexOf in finYearDescs, so it must
                // equal one FYShortDesc exactly.
                spinner.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Filter the list by the financial year now shown in the field
            spinner.getOnItemClickListener().onItemClick(null, null, Arrays.asList(finYearDescs).indexOf(spinner.getText().toString()),0);
        }
    }

    /**
     * Requires add permission on "UP". It sets formMode 1 and passes the selected unit's id, or ""
     * when the unit field is empty. The chosen year's index goes into
     * MyApplication.selectedFyIndex before the details screen starts.
     */
    private void onAddPaymentClicked(View v){
        AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
        if(helper.canAdd("UP")) {
            MyApplication.formMode = 1;
            Intent oIntent = new Intent(this, MyPaymentsDetails.class);
            AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
            String selectedUnitIdText = spnUnit.getText().toString();
            // An empty unit field sends an empty string instead of doing a label lookup.
            if (selectedUnitIdText.equals(""))
                oIntent.putExtra("SelectedUnitId", "");
            else
                oIntent.putExtra("SelectedUnitId", String.valueOf(unitIds[Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString())]));
            // indexOf gives -1 when the field's text matches no year description.
            MyApplication.selectedFyIndex = Arrays.asList(finYearDescs).indexOf(spinner.getText().toString());
            startActivity(oIntent);        }
        else{
            Toast.makeText(this,"You don't have permissions to add unit payment", Toast.LENGTH_LONG).show();
        }
    }

    private void setupAddButton()
    {
        // Captures the activity so the lambda can call the private handler.
        final MyPayments pendingPayments = this;
        ExtendedFloatingActionButton fab = findViewById(R.id.add_payment_fab);
        fab.setOnClickListener((v) -> pendingPayments.onAddPaymentClicked(v));
    }

    /**
     * GETs the payments for one unit. _IdType=UnitId makes the shared unitpayment/{id} path treat
     * the id as a unit, and action "getpaymentdata" is the value onPostExecute checks before
     * storing and showing the result.
     */
    protected void loadUnitPayments(long unitId)
    {
        try{

            String jUrl = "https://api.housingportal.example/api/unitpayment/"+unitId;

            URL url = new URL(jUrl);
            HashMap Params = new HashMap<>();
            Params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            Params.put("_IdType", "UnitId");
            Params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            MyPayments.PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = Params;
            paymentRequestTask.httpMethod = "GET";
            paymentRequestTask.action = "getpaymentdata";
            paymentRequestTask.message = "Getting Payment...";
            paymentRequestTask.execute();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses an empty array when paymentData is null or has a null UnitPayments, so the list is
     * cleared rather than left stale. The adapter must be assigned before loadFinancialYears,
     * because that method immediately filters paymentAdapter.
     */
    protected void showPayments(JSONObject paymentData) {
        paymentList = (ListView) findViewById(R.id.lvpayment);

        JSONArray _paymentJsonArray = new JSONArray();

        try {
            if(!(paymentData == null)) {
                if(!paymentData.isNull("UnitPayments"))
                    _paymentJsonArray = paymentData.getJSONArray("UnitPayments");
            }
            paymentAdapter = new JsonListAdapter(this, _paymentJsonArray);
            paymentAdapter.layoutName = "activity_listview_item_status";
            paymentAdapter.listType = "MyPayments";
            // Gives the adapter the activity's root view.
            paymentAdapter.headerView = findViewById(android.R.id.content).getRootView();
            paymentAdapter.idKey = "PaymentId";
            paymentList.setAdapter(paymentAdapter);
            loadFinancialYears();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on every load; a long press on a row then goes to onCreateContextMenu.
        registerForContextMenu(paymentList);
        updateWelcome();
    }

    /**
     * Builds the unit dropdown, then auto-selects the first unit, which starts the first payment
     * fetch. When no units are found, only a message is shown and no request is made.
     */
    protected void loadUnits() {

        try {
            // Units on the user come first. Society units are used only when the user's Units is
            // null and canAccessAllUnits is set. An empty user Units array leaves unitLabels null
            // and leads to the message below.
            if (!MyApplication.userData.isNull("Units")) {
                if (MyApplication.userData.getJSONArray("Units").length() > 0) {

                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];

                    for (int f = 0; f < MyApplication.userData.getJSONArray("Units").length(); f++) {
                        JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(f);
                        // Label is "WingCode/UnitNo", so wing "B" and unit "204" become "B/204".
                        unitLabels[f] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[f] = Long.parseLong(unit.getString("UnitId"));
                    }
                }
            } else if (MyApplication.canAccessAllUnits) {

                unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];

                for (int f = 0; f < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); f++) {
                    JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(f);
                    unitLabels[f] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                    unitIds[f] = Long.parseLong(unit.getString("UnitId"));
                }
            }

            // Reached with unitLabels still null when user Units exists but is empty, or when it
            // is null and canAccessAllUnits is false.
            if (unitLabels != null && unitLabels.length > 0) {

                unitAdapter = new ArrayAdapter(MyPayments.this, R.layout.spinner, unitLabels);

                AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
                spinner.setAdapter(unitAdapter);

                spinner.setOnClickListener(new AdapterView.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        spinner.showDropDown();
                    }
                });

                spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            android.view.View view, int position, long id) {
                        // Each pick starts a new GET, and its response rebuilds the whole list
                        // through showPayments.
                        loadUnitPayments(unitIds[position]);
                    }
                });

                spinner.setOnFocusChangeListener(new AdapterView.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if(b)
                            spinner.showDropDown();
                        else
                            spinner.dismissDropDown();
                    }
                });

                // Select the first unit and load its payments
                spinner.setText(unitLabels[0], false);
                // The listener reads only the position, so null views are enough; position 0 loads
                // payments for unitIds[0].
                spinner.getOnItemClickListener().onItemClick(null,null,0,0);

            } else {
                helper.showMessageDialog("No Units mapped to this user could be found.", MyPayments.this, "OK, got it!", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate and again after every payment load; falls back to a generic greeting
     * when no society data is loaded.
     */
    protected void updateWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Housing Portal");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the menu title, which must match the strings added in onCreateContextMenu. The
     * payment acted on is MyApplication.selectedItem, set when the menu opened; info.position is
     * used only as the Edit extra.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            JSONObject currentVisitor = MyApplication.selectedItem;
            AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.spnFY);
            String msg = "Press OK if you want to proceed with deletion or Cancel to return back.";
            if (item.getTitle().equals("Delete")) {
                if(currentVisitor.has("PaymentId")) {
                    long paymentId = Long.parseLong(currentVisitor.getString("PaymentId"));
                    int pos = info.position;
                    // Status "1" is checked again here, although the menu only offers Delete for
                    // that status.
                    if(MyApplication.selectedItem.getString("PmtStatusId").equals("1")) {
                        AlertDialog.Builder dlgDelete = new AlertDialog.Builder(this);
                        dlgDelete.setTitle("Confirm Deletion");
                        dlgDelete.setMessage(msg);

                        dlgDelete.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface obj, int choice) {
                                obj.dismiss();
                            }
                        });

                        // Setting a positive button makes the dialog create it, so getButton below
                        // can find it after show().
                        dlgDelete.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface obj, int choice) {

                            }
                        });

                        AlertDialog alertDialog = dlgDelete.create();
                        alertDialog.show();
                        // The OK action is bound after show() so it can delete this payment
                        Button btnOK = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        // Replacing the button's click listener stops the dialog from closing
                        // itself, so this handler dismisses it. The row is removed locally right
                        // after the request starts, without waiting for the server's reply.
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePayment(paymentId);
                                paymentAdapter.removeItem(paymentId);
                                alertDialog.dismiss();
                            }
                        }
                        );
                    }
                    else{
                        helper.showMessageDialog("A captured Payment can't be deleted.", MyPayments.this, "OK, Got It!", null);
                    }
                }
            }
            // Mirrors the add path with formMode 2, plus the row position, so the details screen
            // opens in edit mode for the chosen year and unit.
            if (item.getTitle().equals("Edit")) {
                MyApplication.formMode = 2;
                MyApplication.selectedFyIndex = Arrays.asList(finYearDescs).indexOf(spinner.getText().toString());
                Intent oIntent = new Intent(this, MyPaymentsDetails.class);
                // This is the position in the adapter's current, possibly filtered, list.
                oIntent.putExtra("pos",info.position);
                AutoCompleteTextView spnUnit = findViewById(R.id.spnUnit);
                String selectedUnitIdText = spnUnit.getText().toString();
                if (selectedUnitIdText.equals(""))
                    oIntent.putExtra("SelectedUnitId", "");
                else
                    oIntent.putExtra("SelectedUnitId", String.valueOf(unitIds[Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString())]));
                startActivity(oIntent);
            }

            // Passes the payment id through MyApplication and the status as an int; the menu
            // offers this for statuses "1" and "2".
            if(item.getTitle().equals("Attachments"))
            {
                try {
                    MyApplication.attachmentSource = "unitpayment";
                    MyApplication.attachmentSourceId = Long.parseLong(MyApplication.selectedItem.getString("PaymentId"));
                    Intent oIntent = new Intent(this, Attachment.class);
                    oIntent.putExtra("SOURCE","myunitpayment");
                    oIntent.putExtra("STATUS",Integer.parseInt(MyApplication.selectedItem.getString("PmtStatusId")));
                    startActivity(oIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the superclass result even after handling a title here.
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: the layout must be set before loadUnits looks up the dropdowns and starts the
     * first fetch, and before the toolbar and button are found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payment);
        // Constructed for its side effect on this activity; the instance is not kept.
        new CrashReporter(MyPayments.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadUnits();
        updateWelcome();
        setupAddButton();
    }

    /**
     * Saves the long-pressed row into MyApplication.selectedItem for onContextItemSelected. The
     * header turns PaymentDate from yyyy-MM-dd into dd/MM/yyyy. Status "1" adds Edit and
     * Attachments with edit permission and Delete with delete permission; status "2" adds only
     * Attachments; any other status gets a header only.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                MyApplication.selectedItem = (JSONObject) paymentAdapter.getItem(info.position);
                DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                DateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                // If the date fails to parse, the ParseException skips every menu item below as
                // well as contextViewId.
                menu.setHeaderTitle(MyApplication.selectedItem.getString("UserModeDesc") + " dtd. " + toFormat.format(fromFormat.parse(MyApplication.selectedItem.getString("PaymentDate"))));

                if(MyApplication.selectedItem.getString("PmtStatusId").equals("1")) {
                    if (helper.canEdit("UP")) {
                        menu.add("Edit");
                        menu.add("Attachments");
                    }
                    if (helper.canDelete("UP")) {
                        menu.add("Delete");
                    }
                }
                else if(MyApplication.selectedItem.getString("PmtStatusId").equals("2")) {
                    menu.add("Attachments");
                }
                contextViewId = v.getId();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume, so the app-wide flag follows whether this screen is
        // in the foreground.
        MyApplication.markNotVisible();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-checks authentication each time the activity comes back from being stopped.
        helper.checkAuthentication(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }

    /**
     * Callers set url, params, httpMethod and action before execute(). onPreExecute shows a dialog
     * that cannot be cancelled and creates the client; doInBackground sends the request off the UI
     * thread; onPostExecute closes the dialog and branches on the response's Status. An AsyncTask
     * instance can only be executed once, so every request uses a new task.
     */
    public class PaymentRequestTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester apiClient;
        public String message = "";
        public HashMap params;
        public URL url;
        public long paymentId = 0;
        public int counter = 0;
        public String httpMethod = "GET";
        public String action = "";

        /**
         * Created with the task, so the dialog belongs to the activity that started the request.
         */
        LoadingDialog dlgLoading = new LoadingDialog(MyPayments.this);

        @Override
        protected JSONObject doInBackground(Void... params) {
            // this.params is the request map field, not the unused varargs parameter with the same
            // name.
            return apiClient.requestObject(url.toString(),httpMethod,this.params,null,MyPayments.this);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
                try {
                    dlgLoading.dismiss();
                    // Only an OK reply to a GET tagged "getpaymentdata" is stored in
                    // MyApplication.paymentData and displayed; other OK replies only close the
                    // dialog.
                    if (response.getString("Status").equals("OK")) {
                        if(httpMethod.equals("GET")) {
                            if(action.equals("getpaymentdata")) {
                                MyApplication.paymentData = response;
                                showPayments(response);
                            }
                        }
                    } else if (response.getString("Status").equals("NOT OK")
                            && response.getString("StatusMessage").equals("Authentication Failed")) {
                        Toast.makeText(MyPayments.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        TableLayout tblRoot = (TableLayout) findViewById(R.id.tblMain);
                        // Any other failure shows the server's StatusMessage to the user.
                        helper.showMessageDialog(response.getString("StatusMessage"), MyPayments.this, "OK, got it!", null);
                    }
                } catch (JSONException e) {
                    dlgLoading.dismiss();
                    e.printStackTrace();
                }
        }

        @Override
        protected void onPreExecute() {
            dlgLoading.setMessage(message);
            dlgLoading.showDialog();
            // Not cancelable, so the user cannot dismiss the dialog while the request is running.
            dlgLoading.setCancelable(false);
            super.onPreExecute();
            // Built on the UI thread before doInBackground runs, so apiClient is set when the
            // background call uses it.
            apiClient = new HttpRequester();
        }
    }

}
