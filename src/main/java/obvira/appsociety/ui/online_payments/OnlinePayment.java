/*
 * Runs an online bill payment screen. The user picks a unit and a collection type, sees the
 * outstanding ledger balance, enters payer details and starts a payment through one of the
 * society's payment modes, while a second tab lists past payments filtered by financial year.
 * Unit, year and collection type lists are built right away from MyApplication's cached society
 * and user JSON. Payment modes, ledger balance, past payments, retries and deletions go through
 * ApiTask, whose handleResponse dispatches on method and tag and posts view setup onto the pager.
 * Picking a unit cascades into loading collection types, which resolves a ledger id and fetches
 * its balance, and into reloading past payments; static fields carry spinners, year arrays, modes,
 * the balance and the list adapter between these steps.
 */
package obvira.appsociety.ui.online_payments;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.OnlinePaymentReview;
import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads MyApplication.societyData, userData, settingsData and authToken throughout, so these must
 * be populated before this screen is created.
 */
public class OnlinePayment extends BaseActivity {

    /**
     * Bound in onCreate before loadUnits runs, because the unit and collection type listeners and
     * every request builder read unitSpinner's current text to find the unit id.
     */
    static AutoCompleteTextView unitSpinner, collectionTypeSpinner;
    static SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Parallel to unitLabels: the id at index i belongs to the label at index i, and each lookup
     * maps the spinner text back to that index with indexOf.
     */
    static Long[] unitIds = null;
    /**
     * Three parallel arrays filled by loadFinancialYears from the society's FinancialYears list; a
     * position picked in the year spinner indexes all of them.
     */
    static String[] financialYearNames = null;
    static Integer[] financialYearIds = null;
    static Boolean[] financialYearIsCurrent = null;
    /**
     * currentYearIndex holds the last year flagged current; being static, it keeps an earlier
     * screen's value when no year in the list is flagged.
     */
    static int currentYearIndex = 0, selectedUnitIndex = 0, selectedTypeIndex = 0;
    /**
     * Balance of the selected ledger, set from the unitledger reply and reset to 0 when no ledger
     * is mapped; setupAmountField shows it rounded to a whole number.
     */
    static double outstandingAmount = 0;
    /**
     * Holds only the modes kept by the Platform check in handleResponse; each payment row's tag is
     * an index into this array.
     */
    static JSONArray paymentModes = new JSONArray();
    /**
     * Replaced by a new adapter on every past payments reply and then bound to the list by
     * setupYearAndPayments.
     */
    public static PaymentsAdapter pastPaymentsAdapter;
    static ArrayAdapter spinnerAdapter;
    long lastPaymentId = 0;

    /**
     * collectionTypeNames and collectionTypeIds are parallel and indexed by the collection type
     * spinner's position.
     */
    String[] collectionTypeNames = null, unitLabels = null;
    Long[] collectionTypeIds = null;
    /**
     * Ledger for the current unit and collection type; 0 means none was found, which blocks both
     * the balance request and every payment mode click.
     */
    long selectedLedgerId = 0;
    ArrayAdapter collectionTypeAdapter, unitAdapter;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;

    /**
     * Runs after each past payments reply, so it rebinds the list to the newest adapter and
     * re-applies the current year filter every time the unit changes.
     */
    private void setupYearAndPayments(){

        final AutoCompleteTextView yearSpinner = (AutoCompleteTextView) findViewById(R.id.spnOnlineYear);
        ListView lvPayments = (ListView) findViewById(R.id.lvpayment);
        lvPayments.setAdapter(pastPaymentsAdapter);
        lvPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The tapped payment is handed over through MyApplication.selectedPayment; the
                // intent itself carries no extras.
                MyApplication.selectedPayment = (JSONObject) pastPaymentsAdapter.getItem(position);
                Intent myIntent = new Intent(view.getContext(), OnlinePaymentReceipt.class);
                startActivity(myIntent);
            }
        });


        // Without loaded years the year spinner gets no adapter and no filter is applied, so the
        // list shows every payment in the adapter.
        if (financialYearNames != null)
            if (financialYearNames.length > 0 ){
                spinnerAdapter = new ArrayAdapter(this, R.layout.spinner, financialYearNames);
                yearSpinner.setAdapter(spinnerAdapter);
                // Click and focus both open the drop-down so the text view behaves like a spinner,
                // and losing focus closes it; the unit and collection type fields repeat this
                // setup.
                yearSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        yearSpinner.showDropDown();
                    }
                });
                yearSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (pastPaymentsAdapter != null){
                            // The position picks the year's FYId, e.g. position 1 with
                            // financialYearIds {5, 6} filters on "6"; the filter then keeps
                            // payments whose FYId text equals it.
                            pastPaymentsAdapter.getFilter().filter(String.valueOf(financialYearIds[position]));
                        }
                    }
                });
                yearSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            yearSpinner.showDropDown();
                        } else {
                            yearSpinner.dismissDropDown();
                        }
                    }
                });
                // Passing false stops the drop-down from being filtered by the shown text, so all
                // years stay listed.
                yearSpinner.setText(financialYearNames[currentYearIndex], false);
                // setText fires no item click, so the listener is called by hand to apply the
                // current year's filter on first display; it ignores its view argument, hence
                // null.
                yearSpinner.getOnItemClickListener().onItemClick(null,null, currentYearIndex, 0);
            }
    }

    /* Fetch Ledger ID for Selected Unit and Collection Type */
    private long findLedgerId(Long UnitId, Long CollectionTypeId){

        // Linear scan of the cached UnitLedgers in which ids are compared as strings, so the Long
        // arguments are turned into text first. The first match's LedgerId is returned, or 0 when
        // nothing matches or the JSON cannot be read.
        long LedgerId = 0;
        try {
            JSONArray unitledger = MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers");
            for (int x = 0; x < unitledger.length(); x++) {
                JSONObject ledger = unitledger.getJSONObject(x);
                if (ledger.getString("UnitId").equals(UnitId.toString())) {
                    if (ledger.getString("CollectionTypeId").equals(CollectionTypeId.toString())) {
                        LedgerId = Long.parseLong(ledger.getString("LedgerId"));
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return LedgerId;
    }

    /* Populate Drop Down for Collection Types */
    private void loadCollectionTypes(){

        // Runs on every unit pick. When the society lists no collection types the arrays keep what
        // they held before, null on the first call, and that null leads to the message dialog
        // below.
        JSONArray list = new JSONArray();
        try {
            if (!MyApplication.societyData.getJSONObject("_Society").isNull("CollectionTypes")){
                if (MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes").length() > 0) {
                    list = MyApplication.societyData.getJSONObject("_Society").getJSONArray("CollectionTypes");
                    collectionTypeNames = new String[list.length()];
                    collectionTypeIds = new Long[list.length()];
                    for (int x = 0; x < list.length(); x++) {
                        collectionTypeNames[x] = list.getJSONObject(x).getString("CollectionTypeDesc");
                        collectionTypeIds[x] = Long.parseLong(list.getJSONObject(x).getString("CollectionTypeId"));
                    }
                }
            }
            if (collectionTypeNames != null && collectionTypeNames.length > 0) {
                collectionTypeAdapter = new ArrayAdapter(this, R.layout.spinner, collectionTypeNames);
                collectionTypeSpinner.setAdapter(collectionTypeAdapter);
                collectionTypeSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectionTypeSpinner.showDropDown();
                    }
                });
                collectionTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The unit id is found by matching the unit spinner's text to its label,
                        // e.g. labels {"A/101", "B/202"} with text "B/202" give index 1 and so
                        // unitIds[1]; the ledger id found, possibly 0, decides what
                        // fetchOutstandingAmount does.
                        selectedLedgerId = findLedgerId(unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())],
                                collectionTypeIds[position]);
                        fetchOutstandingAmount();
                    }
                });
                collectionTypeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            collectionTypeSpinner.showDropDown();
                        } else {
                            collectionTypeSpinner.dismissDropDown();
                        }
                    }
                });
                collectionTypeSpinner.setText(collectionTypeNames[0], false);
                // Selects the first collection type and runs its listener directly, so a ledger
                // and balance are resolved without any user input.
                collectionTypeSpinner.getOnItemClickListener().onItemClick(null,null, 0, 0);
            }
            else {
                dialogHelper.showMessageDialog("No Collection Types could be found for this Society.", this, "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Populate Drop Down for Units */
    private void loadUnits(){

        // Units come from the user's own list when userData has one. When it lacks Units, all
        // society units are offered only if canAccessAllUnits is set; otherwise unitLabels stays
        // null and the no-units message shows.
        try {
            if (MyApplication.userData.isNull("Units")){
                if(MyApplication.canAccessAllUnits) {
                    unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
                    for (int x = 0; x < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); x++) {
                        JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(x);
                        // Labels take the form WingCode/UnitNo, e.g. wing "A" and unit "101" give
                        // "A/101"; indexOf returns the first match, so two units with the same
                        // label both resolve to the first one's id.
                        unitLabels[x] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[x] = Long.parseLong(unit.getString("UnitId"));
                    }
                }
            }
            else {
                // An empty user list also leaves unitLabels null, ending in the same no-units
                // message.
                if (MyApplication.userData.getJSONArray("Units").length() > 0){
                    unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
                    unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
                    for (int x = 0; x< MyApplication.userData.getJSONArray("Units").length();x++){
                        JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(x);
                        unitLabels[x] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
                        unitIds[x] = Long.parseLong(unit.getString("UnitId"));
                    }
                }
            }
            if (unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter(this, R.layout.spinner, unitLabels);
                unitSpinner.setAdapter(unitAdapter);
                unitSpinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unitSpinner.showDropDown();
                    }
                });
                unitSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reloading collection types resolves the ledger and fetches its balance;
                        // the past payments request for the unit follows.
                        loadCollectionTypes();
                        // The request takes its context from the view, so any caller of this
                        // listener has to pass a non-null view.
                        loadPastPayments(view.getContext());
                    }
                });
                unitSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            unitSpinner.showDropDown();
                        } else {
                            unitSpinner.dismissDropDown();
                        }
                    }
                });
                unitSpinner.setText(unitLabels[0], false);
                // The spinner itself is passed as the view because the listener calls
                // view.getContext(); this first call starts the whole chain of lookups for unit 0.
                unitSpinner.getOnItemClickListener().onItemClick(null,unitSpinner, 0, 0);
            }
            else {
                dialogHelper.showMessageDialog("No Units mapped to this user could be found.", this, "OK, got it!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Outstanding Amount to be Paid */
    private void setupAmountField(){
        // Called from the unitledger reply once the pager is laid out; txtAmount lives in the Pay
        // Now tab and is found through the activity.
        final TextView amount = (TextView) findViewById(R.id.txtAmount);

        TextInputLayout til = (TextInputLayout) findViewById(R.id.tilAmount);
        // Pattern "#" with US symbols prints the balance as a plain integer with no grouping,
        // rounding half-even, e.g. 1234.56 shows as 1235.
        final DecimalFormat df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US));
        amount.setText(df.format(outstandingAmount));

        // The end icon opens a dialog to change the amount; each call sets a fresh listener,
        // replacing the one set for the previous balance.
        til.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                AlertDialog.Builder alert;
                AlertDialog dialog;
                LinearLayout parent;
                LayoutInflater inflater;
                View confirmPaymentDialog;

                alert = new AlertDialog.Builder(view.getContext());
                inflater = (LayoutInflater) view.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                parent = null;
                // Inflated with no parent, and its amount field starts from the current balance,
                // not from any value typed earlier.
                confirmPaymentDialog = (LinearLayout) inflater.inflate(R.layout.activity_onlinepayment_fragment_pay_amount_dialog,
                        parent);
                TextInputEditText txtAmount = (TextInputEditText)confirmPaymentDialog.findViewById(R.id.txtAmount);
                txtAmount.setText(df.format(outstandingAmount));
                alert.setPositiveButton("OK, proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(!txtAmount.getText().toString().equals("")) {
                            // Only amounts above 100 are copied into the amount field, written as
                            // String.valueOf of a double, e.g. "250" becomes "250.0"; blank or
                            // smaller entries leave it unchanged. The builder's buttons close the
                            // dialog after the listener returns.
                            if (Double.parseDouble(txtAmount.getText().toString()) > 100) {
                                amount.setText(String.valueOf(Double.parseDouble(txtAmount.getText().toString())));
                                dialog.dismiss();
                            }
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = alert.create();
                dialog.setTitle("Confirm Payment");
                dialog.setView(confirmPaymentDialog);
                dialog.show();
            }
        });

    }

    private boolean isNegativeNumber(String text) {
        try {
            // True only for text that parses to a number below zero, e.g. "-5"; text that does not
            // parse, such as "98 76", gives false, so this check never stops a non-numeric entry.
            return Double.parseDouble(text) < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected void showPaymentModes(){

        // Runs once the filtered modes arrive; each mode gets one inflated row appended to
        // llpmtmodes, and existing children are not removed first.
        if (paymentModes.length() > 0) {
            final LinearLayout llPaymentModes = (LinearLayout) this.findViewById(R.id.llpmtmodes);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            for (int x = 0; x < paymentModes.length(); x++) {
                JSONObject mode = null;
                try {
                    mode = paymentModes.getJSONObject(x);
                    View layout = layoutInflater.inflate(R.layout.activity_onlinepayment_fragment_pay_item, null);
                    final TextView description = (TextView) layout.findViewById(R.id.txtPmtMode);
                    TextView pmtMode1Rem = (TextView) layout.findViewById(R.id.txtPmtModeRemarks1);
                    TextView pmtMode2Rem = (TextView) layout.findViewById(R.id.txtPmtModeRemarks2);
                    TextView partnerCode = (TextView) layout.findViewById(R.id.txtPartnerCode);

                    description.setText(mode.getString("PmtModeDescription"));
                    // Two partner codes get their own logo and scale type; any other code keeps
                    // the layout's default image.
                    if (mode.getString("PartnerCode").equals("GOOGLE PAY")){
                        ImageView logo = (ImageView) layout.findViewById(R.id.imgLogo);
                        logo.setImageResource(R.drawable.ic_google_pay_mark_800_gray);
                        logo.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else if (mode.getString("PartnerCode").equals("RAZOR PAY")){
                        ImageView logo = (ImageView) layout.findViewById(R.id.imgLogo);
                        logo.setImageResource(R.drawable.ic_razorpay_glyph);
                        logo.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    partnerCode.setText(mode.getString("PartnerCode"));
                    pmtMode1Rem.setText(mode.getString("PmtModeRemarks1"));
                    pmtMode2Rem.setText(mode.getString("PmtModeRemarks2"));
                    // The row's index is kept as its tag so the click handler can fetch the
                    // matching mode from paymentModes.
                    layout.setTag(x);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Checks run in order: a ledger must exist, then mobile at least 10
                            // characters, name at least 3, email at least 4, and mobile not
                            // parsing as negative. The first failure shows its message and passes
                            // the offending field to the dialog helper.
                            if (selectedLedgerId > 0){
                                JSONObject mode = null;
                                try {
                                    mode = paymentModes.getJSONObject(Integer.parseInt(view.getTag().toString()));
                                    EditText txtPayerName = (EditText) findViewById(R.id.txtName);
                                    EditText txtPayerEmail = (EditText) findViewById(R.id.txtEmail);
                                    EditText txtPayerMobile = (EditText) findViewById(R.id.txtMobile);
                                    if (txtPayerMobile.getText().length() < 10){
                                        dialogHelper.showMessageDialog("Enter 10-digit mobile number", view.getContext(), "Got it",
                                                txtPayerMobile);
                                    }
                                    else if (txtPayerName.getText().length() < 3){
                                        dialogHelper.showMessageDialog("Enter a valid Payer Name", view.getContext(), "Got it",
                                                txtPayerName);
                                    }
                                    else if (txtPayerEmail.getText().length() < 4){
                                        dialogHelper.showMessageDialog("Enter a valid Payer Email Address", view.getContext(), "Got it",
                                                txtPayerEmail);
                                    }
                                    else {

                                        if (isNegativeNumber(String.valueOf(txtPayerMobile.getText()))) {
                                            dialogHelper.showMessageDialog("Enter Payer Mobile Number", view.getContext(), "Got it",
                                                    txtPayerMobile);
                                        } else {
                                            // Dispatch is by PartnerCode; each of the three
                                            // handlers applies the same minimum amount before
                                            // initiatePayment, and a code matching none of them
                                            // does nothing.
                                            if (mode.getString("PartnerCode").equals("GOOGLE PAY")) {
                                                payGooglePay(mode);
                                            }
                                            if (mode.getString("PartnerCode").equals("RAZOR PAY")){
                                                payRazorPay(mode);
                                            }
                                            if (mode.getString("PartnerCode").equals("PAYU")){
                                                payPayU(mode);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                dialogHelper.showMessageDialog("There is no Ledger mapped for this collection type for your Unit. " +
                                        "Cannot proceed with payment.", OnlinePayment.this, "OK, got it!", null);
                            }
                        }
                    });
                    llPaymentModes.addView(layout);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void deletePayment(Context context, long BillPayId, int ListPosition){

        try {
            // The payment id goes in the path, while the society id and auth token travel in the
            // parameter map.
            String apiUrl = "https://api.residents-portal.example/api/billpay/" + BillPayId;
            URL Url = new URL(apiUrl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiTask task = new ApiTask();
            task.url = Url;
            task.params = params;
            task.method = "DELETE";
            task.message = "Deleting Payment...";
            task.context = context;
            // handleResponse has no DELETE branch, so an OK reply only closes the loading dialog,
            // while an error reply still shows its StatusMessage.
            task.tag = "deletepayment";
            task.listPosition = ListPosition;
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* Get Past Payments for a Unit */
    protected void loadPastPayments(Context context){

        try {
            // Resolves the selected unit's id from the spinner text, as the other lookups do, and
            // asks for that unit's payments by UnitId.
            String apiUrl = "https://api.residents-portal.example/api/billpay/" + unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())];
            URL Url = new URL(apiUrl);
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_IdType","UnitId");
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiTask task = new ApiTask();
            task.url = Url;
            task.params = params;
            task.method = "GET";
            task.message = "Getting Past Payments...";
            task.context = context;
            // The pastpayments reply replaces pastPaymentsAdapter and posts setupYearAndPayments.
            task.tag = "pastpayments";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* Populate Payment Modes for a Society */
    protected void fetchPaymentModes(){

        try {
            String apiUrl = "https://api.residents-portal.example/api/paymentmode";
            URL Url = new URL(apiUrl);
            HashMap<String, String> params = new HashMap<>();
            // _SocietyId and _GetSocietyId both carry the same society id.
            params.put("_SocietyId",String.valueOf(MyApplication.societyId));
            params.put("_GetSocietyId",String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            ApiTask task = new ApiTask();
            task.url = Url;
            task.params = params;
            task.method = "GET";
            task.message = "Getting Payment Modes...";
            // No context is set on this task; its reply keeps modes by Platform and then posts
            // showPaymentModes.
            task.tag = "paymentmodes";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /* Outstanding Amount to be Paid */
    protected void fetchOutstandingAmount(){

        // Only a resolved ledger is queried; the unitledger reply stores the ledger in
        // MyApplication.unitLedger, sets outstandingAmount and posts setupAmountField.
        if (selectedLedgerId > 0){
            try {
                String apiUrl = "https://api.residents-portal.example/api/ledger/" + selectedLedgerId;
                URL Url = new URL(apiUrl);
                HashMap<String, String> params = new HashMap<>();
                params.put("_SocietyId",String.valueOf(MyApplication.societyId));
                params.put("_AuthToken", String.valueOf(MyApplication.authToken));
                params.put("_IdType","LedgerId");

                ApiTask task = new ApiTask();
                task.url = Url;
                task.params = params;
                task.method = "GET";
                task.message = "Getting Outstanding Amount...";
                task.tag = "unitledger";
                task.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        else {
            // No request is sent on this path, so the amount field is not refreshed and keeps what
            // it last showed.
            outstandingAmount = 0;
            dialogHelper.showMessageDialog("There is no Ledger mapped for this collection type for your Unit. Cannot proceed with payment.",
                    this, "OK, got it!", null);
        }
    }

    /* Get List of Financial Years running in the Society */
    protected void loadFinancialYears() {
        try {
            // The three arrays are sized from FinancialYears before the loop, so a JSON error
            // partway through leaves the later entries null.
            financialYearNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            financialYearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            financialYearIsCurrent = new Boolean[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int x = 0; x < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); x++) {
                JSONObject fy = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(x);
                financialYearNames[x] = fy.getString("FYShortDesc");
                financialYearIds[x] = Integer.parseInt(fy.getString("FYId"));
                // IsCurrent is compared as the string "true"; when several years match, the last
                // one becomes currentYearIndex.
                if (fy.getString("IsCurrent").equals("true")) {
                    financialYearIsCurrent[x] = true;
                    currentYearIndex = x;
                } else {
                    financialYearIsCurrent[x] = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Initiate a Payment for the selected Unit */
    protected void initiatePayment(Context context, JSONObject Mode){

        try {
        // The auth token goes both in the query string and in the parameter map.
        String apiUrl = "https://api.residents-portal.example/api/billpay?_AuthToken=" + MyApplication.authToken;
        URL Url = new URL(apiUrl);
        HashMap<String, String> params = new HashMap<>();

        // SocietyActivity.randomString(6) supplies the RefNo sent with this payment.
        String refNo = SocietyActivity.randomString(6);

        final TextView amount = (TextView) findViewById(R.id.txtAmount);
        final EditText txtPayerName = (EditText) findViewById(R.id.txtName);
        EditText txtPayerEmail = (EditText) findViewById(R.id.txtEmail);
        EditText txtPayerMobile = (EditText) findViewById(R.id.txtMobile);
        params.put("_AuthToken", String.valueOf(MyApplication.authToken));
        JSONObject body = new JSONObject();
        body.put("SocietyId", MyApplication.societyId);
        // Payer fields and the amount are read from the Pay Now tab's views at this moment, so an
        // amount edited in the dialog is what gets sent.
        body.put("UnitId", unitIds[Arrays.asList(unitLabels).indexOf(unitSpinner.getText().toString())]);
        body.put("UserId", MyApplication.userData.getString("UserId"));
        // FYId comes from MyApplication.currentFinancialYear, not from the year chosen to filter
        // past payments.
        body.put("FYId", MyApplication.currentFinancialYear.getString("FYId"));
        body.put("PmtModeId", Mode.getString("PmtModeId"));
        body.put("PmtMode", Mode.getString("PmtMode"));
        body.put("PmtModeDesc", Mode.getString("PmtModeDescription"));
        body.put("RefNo", refNo);
        body.put("PayerName", txtPayerName.getText());
        body.put("PayerMobile", txtPayerMobile.getText());
        body.put("PayerEmail", txtPayerEmail.getText());
        // Amount is sent as the field's text, e.g. "1235" from the rounded balance or "250.0"
        // after an edit in the dialog.
        body.put("Amount", amount.getText());

        ApiTask task = new ApiTask();
        task.url = Url;
        task.params = params;
        task.method = "POST";
        task.message = "Initiating Payment...";
        task.body = body;
        task.context = context;
        // An OK reply is stored in MyApplication.selectedPayment, the review screen opens and this
        // screen finishes.
        task.tag = "initiatepayment";
        task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }


    protected void setupPager(){

        // Builds the Pay Now and Past Payments tabs, and the tab layout takes its titles from
        // getPageTitle. viewPager has to be set before any ApiTask reply arrives, since
        // handleResponse posts its UI work to it.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void setupLinks(){

        // Each link opens a URL from string resources with ACTION_VIEW, so the system picks the
        // app that shows it.
        TextView txtContactUs = findViewById(R.id.txtContactUs);
        txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contactusurl)));
                startActivity(i);
            }
        });

        TextView txtAboutUs = findViewById(R.id.txtAboutUs);
        txtAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.aboutusurl)));
                startActivity(i);
            }
        });

        TextView txtRefund = findViewById(R.id.txtRefund);
        txtRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.termsurl)));
                startActivity(i);
            }
        });

    }

    /**
     * Parses the amount field and starts the payment only at 100 or above, so an amount of exactly
     * 100 passes; payPayU and payRazorPay apply the same rule.
     */
    protected void payGooglePay(final JSONObject mode){

            final TextView amount = (TextView) findViewById(R.id.txtAmount);
            if (Double.parseDouble(amount.getText().toString()) >= 100){
                initiatePayment(this, mode);
            }
            else {
                dialogHelper.showMessageDialog("Payment amount should be greater than Rs. 100/-.", this, "OK, got it!", null);
            }
    }

    protected void payPayU(final JSONObject mode){

        final TextView amount = (TextView) findViewById(R.id.txtAmount);
        if (Double.parseDouble(amount.getText().toString()) >= 100){
            initiatePayment(this, mode);
        }
        else {
            dialogHelper.showMessageDialog("Payment amount should be greater than Rs. 100/-.", this, "OK, got it!", null);
        }
    }


    protected void payRazorPay(final JSONObject mode){

        final TextView amount = (TextView) findViewById(R.id.txtAmount);
        if (Double.parseDouble(amount.getText().toString()) >= 100){
            initiatePayment(this, mode);
        }
        else {
            dialogHelper.showMessageDialog("Payment amount should be greater than Rs. 100/-.", this, "OK, got it!", null);
        }
    }

    protected void retryPayment(Context context, long billPayId, int listPosition){

        try {
        String apiUrl = "https://api.residents-portal.example/api/billpay/" + billPayId;
        URL url = new URL(apiUrl);
        HashMap<String, String> params = new HashMap<>();
        // _idType BillPayIdCheckStatus asks for the payment's current status, and listPosition is
        // kept so a changed payment can update that row in place.
        params.put("_idType","BillPayIdCheckStatus");
        params.put("_SocietyId",String.valueOf(MyApplication.societyId));
        params.put("_AuthToken", String.valueOf(MyApplication.authToken));

        ApiTask task = new ApiTask();
        task.url = url;
        task.params = params;
        task.method = "GET";
        task.message = "Checking Transaction Status...";
        task.context = context;
        // A reply whose payment is still NEW reopens the review screen and finishes this one; any
        // other status updates the list row.
        task.tag = "retrypayment";
        task.listPosition = listPosition;
        task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    protected void showWelcome(){
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        // Falls back to a generic greeting when no society data is cached; otherwise it uses the
        // society's short name.
        if (MyApplication.societyData == null){
            txtWelcome.setText("Welcome to Resident Hub");
        }
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // For this request code the returned intent's Status extra is shown in a message dialog.
        if (requestCode == 123) {
            dialogHelper.showMessageDialog(returnIntent.getStringExtra("Status"), this, "OK, got it!", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepayment);
        MyApplication.onlinePaymentOpened = true;
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The static spinners must be bound before loadUnits, whose first selection reads
        // unitSpinner's text.
        unitSpinner = (AutoCompleteTextView) findViewById(R.id.spnUnit);
        collectionTypeSpinner = findViewById(R.id.spnCollectionType);

        setupLinks();
        setupPager();
        // fetchPaymentModes runs in the background, while loadFinancialYears and loadUnits work
        // from cached JSON at once; loadUnits in turn starts the ledger and past payments
        // requests.
        fetchPaymentModes();
        loadFinancialYears();
        loadUnits();
        showWelcome();

        // Keeps the soft keyboard hidden when the window first gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        // A newer screen may have bound the shared spinners already; only this screen's are let go.
        if (unitSpinner == findViewById(R.id.spnUnit)) {
            unitSpinner = null;
            collectionTypeSpinner = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Builds each tab's view. Section 1 is Pay Now and section 2 is Past Payments, and their
     * widgets are then driven by the activity through findViewById.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The section number travels in the fragment arguments, so it survives when the system
         * recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, String tag) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Any section number other than 1 or 2 yields an empty View.
            View rootView = new View(container.getContext());
            if (getArguments().getInt("section_number") == 1) {
                OnlinePayment op = new OnlinePayment();
                rootView = createPayView(container);
            }
            if (getArguments().getInt("section_number") == 2) {
                rootView = createPastView(container);
            }
            return rootView;
        }

        protected View createPastView(ViewGroup container){
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.activity_onlinepayment_fragment_past, container, false);

            return rootView;
        }

        protected View createPayView(ViewGroup container){

            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.activity_onlinepayment_fragment_pay, container, false);


            TextView txtAmount;
            EditText txtPayerName, txtPayerEmail, txtPayerMobile;

            txtAmount = (TextView) rootView.findViewById(R.id.txtAmount);
            txtPayerName = (EditText) rootView.findViewById(R.id.txtName);
            txtPayerEmail= (EditText) rootView.findViewById(R.id.txtEmail);
            txtPayerMobile= (EditText) rootView.findViewById(R.id.txtMobile);

            try {
                // Prefills payer fields from userData. A missing key stops at that field, so
                // without UserMobile, for example, the name is set but mobile and email stay
                // empty.
                txtPayerName.setText(MyApplication.userData.getString("UserName"));
                txtPayerMobile.setText(MyApplication.userData.getString("UserMobile"));
                txtPayerEmail.setText(MyApplication.userData.getString("UserEmail"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;

        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 become section numbers 1 and 2.
            return PlaceholderFragment.newInstance(position + 1, getPageTitle(position).toString());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Pay Now";
                case 1:
                    return "Past Payments";
            }
            // Positions past the two tabs have no title.
            return null;
        }

    }

    /**
     * Handles one request per instance: callers set url, params, method, message and tag, and
     * optionally body, context and listPosition, then call execute once. The tag picks how
     * handleResponse treats the reply.
     */
    public class ApiTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        HttpRequester api;
        public String message, method, tag;
        public JSONObject body;
        public Context context;
        public int listPosition;
        LoadingDialog loadingDialog;

        /**
         * The loading dialog is created on the calling thread and tied to this activity; the
         * defaults give a GET with an empty message and tag.
         */
        public ApiTask(){
            loadingDialog = new LoadingDialog(OnlinePayment.this);
            message = "";
            method = "GET";
            tag = "";
            listPosition = 0;
        }

        protected JSONObject requestInBackground(Void... urls) {
            // Runs off the main thread; the request helper it uses is created in onPreExecute,
            // which always runs before this.
            return api.requestObject(url.toString(), method, params, body, context);
        }

        protected void handleResponse(JSONObject result) {
            try {
                // The dialog closes before any branch runs, so every outcome below leaves the
                // screen usable.
                loadingDialog.dismiss();
                if (result.getString("Status").equals("OK")){
                    if (method.equals("GET")){
                        if (tag.equals("unitledger")){
                            // Only the first ledger in the reply is used; e.g. a Balance of
                            // "1500.75" sets outstandingAmount to 1500.75 and the field shows
                            // 1501.
                            JSONObject unitledger = result.getJSONArray("Ledgers").getJSONObject(0);
                            MyApplication.unitLedger = unitledger;
                            outstandingAmount = Double.parseDouble(unitledger.getString("Balance"));
                            // The tabs' views exist only once the pager has been laid out; a posted call runs after that.
                            viewPager.post(OnlinePayment.this::setupAmountField);
                        }
                        if (tag.equals("pastpayments")){
                            // A reply without BillPayments still gets a fresh adapter over null,
                            // which reports zero rows, so the previous unit's payments disappear.
                            if (!result.isNull("BillPayments")) {
                                MyApplication.pastPayments = result;
                                pastPaymentsAdapter =
                                        new PaymentsAdapter(context, MyApplication.pastPayments.getJSONArray("BillPayments"));
                            }
                            else {
                                pastPaymentsAdapter = new PaymentsAdapter(context, null);
                            }
                            viewPager.post(OnlinePayment.this::setupYearAndPayments);
                        }
                        if (tag.equals("bankcodes")){
                            // Stores the returned BankCodes inside the cached society data.
                            MyApplication.societyData.getJSONObject("_Society").put("BankCodes",
                                    result.getJSONArray("BankCodes"));
                        }
                        if (tag.equals("retrypayment")){
                            // The whole reply becomes the selected payment, and the first
                            // BillPayments entry decides the next step.
                            MyApplication.selectedPayment = result;
                            if (result.getString("Status").equals("OK")){
                                JSONObject billPayment = result.getJSONArray("BillPayments").getJSONObject(0);
                                if (billPayment.getString("Status").equals("NEW")){
                                    MyApplication.selectedPayment = result;
                                    Intent myIntent = new Intent(context, OnlinePaymentReview.class);
                                    startActivity(myIntent);
                                    finish();
                                }
                                else {
                                    // Copies the refreshed fields into the row at the stored
                                    // position of the displayed list.
                                    pastPaymentsAdapter.updatePayment(listPosition, billPayment);
                                    pastPaymentsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        if (tag.equals("paymentmodes")) {
                            if (result.getString("Status").equals("OK")){
                                paymentModes = result.getJSONArray("PaymentModes");
                                JSONArray newPaymentModes = new JSONArray();
                                for (int x =0; x<paymentModes.length();x++) {
                                    JSONObject mode = paymentModes.getJSONObject(x);
                                    // Keeps only modes whose Platform text contains a lowercase
                                    // "m"; the kept array replaces paymentModes before the rows
                                    // are built.
                                    if (mode.getString("Platform").contains("m")) {
                                        newPaymentModes.put(mode);
                                    }
                                }
                                paymentModes = newPaymentModes;
                                viewPager.post(OnlinePayment.this::showPaymentModes);
                            }
                        }

                    }
                    if (method.equals("POST")){
                        if (tag.equals("initiatepayment")){
                            MyApplication.selectedPayment = result;
                            Intent myIntent = new Intent(context, OnlinePaymentReview.class);
                            startActivity(myIntent);
                            finish();
                        }
                    }
                }
                else {
                    // An expired login closes the screen with a toast; any other failure shows the
                    // server's StatusMessage in a dialog.
                    if (result.getString("Status").equals("NOT OK") &&
                            result.getString("StatusMessage").equals("Authentication Failed")){
                        Toast.makeText(OnlinePayment.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        dialogHelper.showMessageDialog(result.getString("StatusMessage"), OnlinePayment.this, "OK, got it!", null);
                    }
                }
            }
            catch (JSONException e) {
                // A reply missing expected keys only closes the dialog and logs; nothing is shown
                // to the user.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... urls) {
            return requestInBackground(urls);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the request starts and not cancelable, so the user
            // waits for the reply.
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            api = new HttpRequester();
        }
    }

    /**
     * Keeps the full list in payments and the year-filtered subset in displayedPayments. Both
     * start as the same array, and row positions always refer to displayedPayments.
     */
    public class PaymentsAdapter extends BaseAdapter implements Filterable {

        private final Context context;
        private JSONArray payments;
        private JSONArray displayedPayments;

        private PaymentFilter filter;

        public PaymentsAdapter(Context context, JSONArray payments) {
            this.payments = payments;
            this.displayedPayments = payments;
            this.context = context;
        }

        public void removePayment(long BillPayId){
            // Rebuilds both arrays without any entry whose BillPayId text equals the given id, so
            // the row leaves the current view and every later filter; the caller then calls
            // notifyDataSetChanged.
            JSONArray newList = new JSONArray();
            JSONArray newPayments = new JSONArray();
            try {
                for (int x = 0; x < displayedPayments.length(); x++) {
                    if (!displayedPayments.getJSONObject(x).getString("BillPayId").equals(String.valueOf(BillPayId))){
                        newList.put(displayedPayments.get(x));
                    }
                }
                for (int x = 0; x < payments.length(); x++) {
                    if (!payments.getJSONObject(x).getString("BillPayId").equals(String.valueOf(BillPayId))){
                        newPayments.put(payments.get(x));
                    }
                }
                this.displayedPayments = newList;
                this.payments = newPayments;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void updatePayment(int position, JSONObject payment){
            try {
                // Only keys already on the row are refreshed, each stored as a string, and then
                // the two entity arrays are copied as arrays. A key missing from the new payment
                // throws and ends the loop, leaving the keys before it updated.
                Iterator<String> keys = displayedPayments.getJSONObject(position).keys();
                while(keys.hasNext()){
                    String key  = keys.next();
                    displayedPayments.getJSONObject(position).put(key, payment.getString(key));
                }
                displayedPayments.getJSONObject(position).put("RPPaymentEntities", payment.getJSONArray("RPPaymentEntities"));
                displayedPayments.getJSONObject(position).put("GPPaymentEntities", payment.getJSONArray("GPPaymentEntities"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // A null list, as built for a unit without payments, counts as empty.
            return displayedPayments == null ? 0 : displayedPayments.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns an empty JSONObject when the position cannot be read.
            JSONObject item = new JSONObject();
            try {
                item = displayedPayments.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            JSONObject item = new JSONObject();
            long id = 0;
            try {
                // The id is parsed from PmtId and is 0 when that key is missing.
                id = Long.parseLong(displayedPayments.getJSONObject(position).getString("PmtId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; every field and listener below is set again
            // for the new position.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_onlinepayment_item, null);
            }

            final TextView dateText = (TextView) convertView.findViewById(R.id.txtTrxnDate);
            final TextView referenceText = (TextView) convertView.findViewById(R.id.txtRefNo);
            final TextView creditText = (TextView) convertView.findViewById(R.id.txtCreditAmount);
            final TextView paymentModeText = (TextView) convertView.findViewById(R.id.txtPaymentMode);
            final TextView statusText = (TextView) convertView.findViewById(R.id.txtTrxnStatus);
            final ImageView imgRetry = (ImageView) convertView.findViewById(R.id.imgRetry);
            final ImageView imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);

            try {
                final JSONObject payment = (JSONObject) getItem(position);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // parse reads a leading year-month-day and ignores anything after it, and the date
                // is shown as day/month/year. A JSON or parse error stops filling the row at that
                // point.
                Date formatdt = sdf.parse(payment.getString("LastUpdatedDate"));
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(formatdt);
                dateText.setText(formattedDate);
                referenceText.setText(payment.getString("RefNo"));
                creditText.setText("Rs. " + payment.getString("Amount"));
                paymentModeText.setText(payment.getString("PmtModeDesc"));
                statusText.setText(payment.getString("Status"));
                imgRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // position is captured at bind time and passed on so the retry reply
                            // can update this row.
                            retryPayment(view.getContext(), Long.parseLong(payment.getString("BillPayId")), position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // Deletion is offered only when MyApplication.canDeletePayments is
                            // set; otherwise a toast explains the refusal.
                            if (MyApplication.canDeletePayments){
                                deletePayment(view.getContext(), Long.parseLong(payment.getString("BillPayId")), position);
                                // The row is removed locally right after the DELETE task is
                                // queued, without waiting for its response.
                                removePayment(Long.parseLong(payment.getString("BillPayId")));
                                pastPaymentsAdapter.notifyDataSetChanged();
                            }
                            else {
                                Toast.makeText(view.getContext(), "You cannot delete this payment record",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                // Successful payments show green and hide retry and delete. INVISIBLE keeps the
                // icons' space, so row layout does not shift between statuses.
                if (payment.getString("Status").equals("SUCCESSFUL")) {
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.colorgreen));
                    imgRetry.setVisibility(View.INVISIBLE);
                    imgDelete.setVisibility(View.INVISIBLE);
                } else {
                    statusText.setTextColor(ContextCompat.getColor(context, R.color.colorred));
                    imgRetry.setVisibility(View.VISIBLE);
                    imgDelete.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /* Filters payments by Financial Year; pass the Financial Year ID as the constraint */
        @Override
        public Filter getFilter() {
            // One filter is created lazily and reused for every year change.
            if(filter==null)
                filter=new PaymentFilter();
            return filter;
        }

        public class PaymentFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                JSONArray filteredData = new JSONArray();

                // Filters from the full list each time, so picking another year does not narrow an
                // earlier result; e.g. FYIds "3", "4", "3" with constraint "3" give two rows. An
                // empty or null constraint shows all payments.
                if(constraint != null && constraint.toString().length() > 0) {
                    try {
                        for (int x = 0; x < payments.length(); x++) {
                            JSONObject item = payments.getJSONObject(x);
                            String financialYear = item.getString("FYId");
                            if (financialYear.equals(constraint.toString())) {
                                filteredData.put(item);
                            }
                        }

                        results.count = filteredData.length();
                        results.values = filteredData;
                    } catch(JSONException e) {
                        // On a JSON error values stays null, so publishResults sets a null list,
                        // which getCount treats as empty.
                        e.printStackTrace();
                    }
                } else {
                    results.count = payments.length();
                    results.values = payments;
                }
                return results;

            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Runs on the main thread after filtering, where swapping displayedPayments and
                // notifying the list view is allowed.
                displayedPayments = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
