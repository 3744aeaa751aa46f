/*
 * Shows one voucher of the society's books for adding or editing: a main ledger is chosen in the
 * top dropdown and the other ledgers appear as line items in a table, and the result is sent to
 * the server. onCreate reads the voucher type, rules and mode from MyApplication and builds the
 * ledger, group, label and financial-year arrays from cached JSON. In edit mode it fetches the
 * voucher through RequestTask, whose result flows into showVoucher and then populateLineItems. The
 * Add Ledger dialog appends entries to voucherDetails, each row's amount edits write back into
 * that array, and updateTotals sums the rows into totalDebitView. saveVoucher validates the form,
 * adds a main-ledger entry carrying that total on the opposite side, and submitVoucher sends it;
 * on success RequestTask updates the list adapter in Voucher and closes the screen.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps several groups of parallel arrays (names, labels, ids) whose entries belong together by
 * index, so each group must be rebuilt together whenever its source list changes.
 */
public class VoucherDetailsStd extends BaseActivity {

    /**
     * Used for message dialogs, reading the "other settings" values, and findIndexByValue lookups
     * into JSON arrays.
     */
    SocietyActivity helper = new SocietyActivity();

    /**
     * In add mode this is a fresh object. In edit mode onPostExecute replaces it with the object
     * fetched from the server, so any keys that object already had go back with the PUT.
     * saveVoucher fills in the edited fields on top of them.
     */
    JSONObject voucher = new JSONObject();
    /**
     * voucherDetails holds only the line items. The main ledger's entry is filtered out in
     * showVoucher and is added only to the copy that saveVoucher sends. voucherLabels is passed
     * back to the server unchanged.
     */
    JSONArray voucherDetails = new JSONArray(), voucherLabels= new JSONArray();

    /**
     * Built by loadLedgers for the Add Ledger dialog, with a trailing "Select Ledger" entry at the
     * last index.
     */
    String[] dialogLedgerNames = null, dialogLedgerLabels = null;
    /**
     * Built by loadLedgersByType for the main dropdown, in the same order as filteredLedgers, so
     * an index into ledgerLabels is also an index into filteredLedgers.
     */
    String[] ledgerNames = null, ledgerLabels = null;
    /**
     * Raw maps from an Integer list position to a ledger id string. ledgerIdMap follows
     * ledgerLabels and dialogIdMap follows dialogLedgerLabels. They are never cleared, so keys
     * beyond the current list length can keep ids from an earlier, longer list.
     */
    HashMap ledgerIdMap = new HashMap<>();
    HashMap dialogIdMap = new HashMap<>();

    /**
     * Aligned by index with groupIds and filled by loadLedgerGroups from the cached ledger groups.
     */
    String[] groupNames = null;
    Long[] groupIds = null;

    /**
     * Shows the sum of all row amounts as text. saveVoucher reads that same text both to check
     * that amounts were entered and as the main ledger's amount.
     */
    TextView totalDebitView;

    /**
     * Stay null when no labels are cached, because loadLabels allocates them only for a non-empty
     * list.
     */
    String[] labelNames = null;
    Long[] labelIds = null;

    /**
     * Reassigned by both ledger loaders to the cached "Ledgers" array each time they run.
     */
    JSONArray ledgerArray = new JSONArray();

    //Financial yEar details
    String[] yearStartDates = null, yearEndDates = null;
    /**
     * Aligned with yearStartDates and yearEndDates. yearIndex picks the year that sets the
     * earliest pickable voucher date and the FYId that is saved.
     */
    Integer[] yearIds = null;
    int yearIndex=0;

    /**
     * voucherRules holds a string such as "Cash-Dr;". Most checks test it with contains("Dr"),
     * contains("Cr"), contains("Bank") or contains("Cash"), and setupLedgerDefaults matches the
     * whole string in a switch.
     */
    long voucherTypeId = 0;
    String voucherRules = "";
    /**
     * A value of 0 means the matching default setting was empty. defaultLedgerId stays 0 unless
     * the rules name Bank or Cash and a default for that kind is configured.
     */
    long cashLedgerId = 0, bankLedgerId = 0,
            bankGroupId = 0, defaultLedgerId = 0;

    /**
     * Built in onCreate as the voucher type name plus " Details" and used as the activity title.
     */
    String screenTitle = "";


    //Variables used for editing voucher
    int editPosition = 0;

    /**
     * The ledgers offered in the main dropdown. showVoucher uses them to decide which fetched
     * entry is the main ledger.
     */
    JSONArray filteredLedgers = new JSONArray();


    /**
     * Fills three index-aligned arrays from the society's "FinancialYears" list: start date, end
     * date and id. A JSON error stops the loop and leaves the later slots null.
     */
    private void loadFinancialYears() {
        try {
            // The arrays are sized before the loop from the same list length, so index i in each
            // one refers to the same year.
            yearStartDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            yearEndDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            yearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for(int i = 0; i < MyApplication.societyData.getJSONObject("_Society").
                    getJSONArray("FinancialYears").length(); i++) {
                JSONObject fy = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears")
                        .getJSONObject(i);
                yearStartDates[i] = fy.getString("DateFrom");
                yearEndDates[i] = fy.getString("DateTo");
                // getString returns the value as text whether the JSON holds a number or a string,
                // and the text is then parsed to an int.
                yearIds[i] = Integer.parseInt((fy.getString("FYId")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the amounts table from voucherDetails, one inflated row per entry. Entries whose
     * LedgerId equals the defaultLedgerId argument get no row; this parameter shadows the field of
     * the same name. The row's ledger id lives in a hidden text view, which the delete button
     * reads back.
     */
    protected void populateLineItems(String validators, long defaultLedgerId) {

        final TableLayout tableLayout = (TableLayout) findViewById(R.id.tblAmounts);
        // Needed because this runs again after every ledger is added, and without it rows would be
        // duplicated.
        tableLayout.removeAllViews();

        for(int i =0; i< voucherDetails.length(); i++) {

            final TableRow row = (TableRow) getLayoutInflater()
                    .inflate(R.layout.activity_voucher_details_std_item, null);

            // The tag starts as the entry's index in voucherDetails, which is how the amount
            // watcher finds the entry to update.
            row.setTag(i);

            TextView txtLedgerName = (TextView) row.findViewById(R.id.txtLedgerName);
            final TextView txtLedgerId = (TextView) row.findViewById(R.id.txtLedgerId);
            final EditText txtAmount = (EditText) row.findViewById(R.id.txtAmount);
            txtAmount.setTag(i);
            // Fires for programmatic setText calls as well as typing, so the initial display and
            // the "0.0" normalisation below also write back into voucherDetails.
            txtAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The tag holds the row's index in voucherDetails (set again after a delete).
                    int indx = (int) txtAmount.getTag();

                    //Update the voucherDetails object amount to new value
                    for (int v = 0; v < voucherDetails.length(); v++)
                        if (v == indx) {
                            try {
                                // The amount is stored on the side opposite to the rules, matching
                                // how it is displayed. With "Cash-Dr;" the text goes to the
                                // entry's Cr key; with "Bank-Cr;" it goes to Dr. Rules containing
                                // both words would write both keys.
                                if (voucherRules.contains("Dr"))
                                    voucherDetails.getJSONObject(v).put("Cr", txtAmount.getText());
                                if (voucherRules.contains("Cr"))
                                    voucherDetails.getJSONObject(v).put("Dr", txtAmount.getText());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    // Totals are recomputed on every change, so the footer follows each keystroke.
                    updateTotals();
                }
            });

            try {
                JSONObject vDetail = voucherDetails.getJSONObject(i);

                //Exclude the default ledger eg EbPayable/BankPayable...

                if(!vDetail.getString("LedgerId").equals(String.valueOf(defaultLedgerId))){

                    txtLedgerId.setText(vDetail.getString("LedgerId"));

                    txtLedgerName.setText(vDetail.getString("LedgerName"));

                    //Cr Ledgers of voucher should display debit amounts on voucher
                    //and vice versa
                    if(voucherRules.contains("Cr"))
                        if(vDetail.getString("Dr").equals(""))
                            txtAmount.setText("0");
                        else
                            txtAmount.setText(vDetail.getString("Dr"));

                    if(voucherRules.contains("Dr"))
                        if(vDetail.getString("Cr").equals(""))
                            txtAmount.setText("0");
                        else
                            txtAmount.setText(vDetail.getString("Cr"));


                    // Normalises the shown amount through a double, so "150" is displayed as
                    // "150.0" and "0" as "0.0".
                    double d = Double.parseDouble(txtAmount.getText().toString());
                    txtAmount.setText(String.valueOf(d));

                    ImageView btnDel = (ImageView) row.findViewById(R.id.btnDel);
                    btnDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deleting rebuilds voucherDetails without this row's ledger, removes
                            // the row, then re-tags the remaining rows so the amount watchers keep
                            // pointing at valid indexes.
                            try {

                                JSONArray tempDetails = new JSONArray();
                                // Every entry with this ledger id is dropped, including any
                                // duplicates, and the order of the others is kept.
                                for(int i = 0; i< voucherDetails.length() ;i++) {
                                    JSONObject li = voucherDetails.getJSONObject(i);
                                    if(Long.parseLong(li.getString("LedgerId")) !=
                                            Long.parseLong(txtLedgerId.getText().toString()))
                                        tempDetails.put(li);
                                }

                                voucherDetails = tempDetails;

                                // v is the delete icon; its parent's parent is the TableRow that
                                // is removed.
                                tableLayout.removeView((TableRow) v.getParent().getParent());
                                // Resets both the row tag and the amount field tag to the row's
                                // new table position, so index-based updates keep working after
                                // the list has shrunk.
                                for (int k = 0; k < tableLayout.getChildCount(); k++) {
                                    tableLayout.getChildAt(k).setTag(k);
                                    tableLayout.getChildAt(k).findViewById(R.id.txtAmount).setTag(k);
                                }
                                updateTotals();

                            } catch (JSONException e) {

                                e.printStackTrace();
                            }

                        }
                    });

                    tableLayout.addView(row);
                    // Called once per added row; the total after the last call covers every row.
                    updateTotals();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // With no entries a plain text row tagged "No" is shown in place of amount rows.
        if (voucherDetails.length()==0) {

            final TableRow row = new TableRow(VoucherDetailsStd.this);
            row.setTag("No");
            row.setPadding(10, 10, 10, 10);
            final TextView content = new TextView(VoucherDetailsStd.this, null, 0, R.style.StyleButton_Register);
            content.setText("No Line items for this voucher");

            row.addView(content);

            tableLayout.addView(row);

        }

    }

    /**
     * Requests a single voucher by its VoucherId for the edit screen, passing the society, the
     * auth token and a one-day date window. The response is handled asynchronously in
     * RequestTask.onPostExecute, which then calls showVoucher.
     */
    protected void loadVoucher() {
        try {
            String url_ = "https://api.ledgerbook.example/api/voucher/" +
                    MyApplication.selectedVoucher.getString("VoucherId");

            URL url = new URL(url_);
            HashMap parameters = new HashMap();
            parameters.put("_IdType","VoucherId");
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));

            SimpleDateFormat df_out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // DateFormat.parse reads only as much of the text as the pattern needs, so a trailing
            // time part after the day is ignored and the value sent is just "yyyy-MM-dd".
            Date fdate = df_out.parse(MyApplication.selectedVoucher.getString("VoucherDate"));
            String fdate_ = df_out.format(fdate);

            // DateFrom and DateTo are the same day, limiting the query to the voucher's own date.
            parameters.put("_DateFrom",fdate_);
            parameters.put("_DateTo",fdate_);

            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = parameters;
            requestTask.method = "GET";
            requestTask.message = "Getting Voucher Data...";
            requestTask.execute();

        } catch (MalformedURLException | JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies a fetched voucher into the form fields, converting its dates from "yyyy-MM-dd" to
     * "dd/MM/yyyy". It then splits its entries: the one whose ledger is in filteredLedgers becomes
     * the main-ledger selection, and the rest become voucherDetails and are drawn as line items.
     */
    protected void showVoucher(JSONObject  voucherObject) {

        EditText txtNarration = (EditText) findViewById(R.id.txtNarration);
        EditText txtInstNo = (EditText) findViewById(R.id.txtInstNo);
        EditText txtInstDrawn = (EditText) findViewById(R.id.txtInstDrawn);
        TextView txtVoucherDate = (TextView) findViewById(R.id.txtVoucherDate);
        TextView txtVoucherNo = (TextView) findViewById(R.id.txtVoucherNo);
        TextView txtInstDate = (TextView) findViewById(R.id.txtInstDate);
        AutoCompleteTextView  spnLedger = (AutoCompleteTextView) findViewById(R.id.spnLedger);

        try {

            txtVoucherNo.setText(voucherObject.getString("VoucherNo"));
            txtNarration.setText(voucherObject.getString("Narration"));
            txtInstDrawn.setText(voucherObject.getString("InstrumentDrawn"));
            txtInstNo.setText(voucherObject.getString("InstrumentNo"));

            SimpleDateFormat df_in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat df_out = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            // For example, a VoucherDate that parses as the 5th of March is shown as "05/03/"
            // followed by the year.
            Date vdate = df_in.parse(voucherObject.getString("VoucherDate"));
            String vdate_ = df_out.format(vdate);
            txtVoucherDate.setText(vdate_);

            //Test date year if less than 1 dont show
            Calendar cal = Calendar.getInstance();
            // A JSON or parse error here skips everything that follows, including loading the line
            // items.
            cal.setTime(df_in.parse(voucherObject.getString("InstrumentDate")));

            // A placeholder instrument date whose year is 1 or less leaves the instrument date
            // field blank.
            if(cal.get(Calendar.YEAR) > 1){
                Date instdate = df_in.parse(voucherObject.getString("InstrumentDate"));
                String instdate_ = df_out.format(instdate);
                txtInstDate.setText(instdate_);
            }

            // The fetched arrays replace the current ones; voucherDetails is filtered again just
            // below.
            voucherDetails = voucherObject.getJSONArray("VoucherDetails");
            voucherLabels = voucherObject.getJSONArray("VoucherLabels");

            JSONArray toRemove = new JSONArray();
            for(int i = 0; i < voucherDetails.length(); i++) {
                JSONObject detail = voucherDetails.getJSONObject(i);

                // A non-negative position means the entry's ledger is one of the main dropdown's
                // ledgers; the loop below then finds that same index to choose the matching label.
                int ledgerPos = helper.findIndexByValue(filteredLedgers, "LedgerId",detail.getString("LedgerId"));
                if(ledgerPos >= 0) {
                    int ledgerIdx = 0;
                    for(int l = 0; l < filteredLedgers.length(); l++) {
                        JSONObject fledger = filteredLedgers.getJSONObject(l);
                        if (fledger.getString("LedgerId").equals(detail.getString("LedgerId"))){
                            ledgerIdx = l;
                            break;
                        }
                    }
                    // Passing false to setText keeps the dropdown from filtering or opening while
                    // the text is set.
                    spnLedger.setText(ledgerLabels[ledgerIdx], false);
                } else {
                    toRemove.put(detail); // kept as a line item of the voucher screen
                }
            }
            // From here voucherDetails holds only the entries that are not the main ledger, which
            // is the form saveVoucher expects.
            voucherDetails = toRemove;

            // The field defaultLedgerId is passed, so an entry for the default bank or cash ledger
            // still in the list gets no row.
            populateLineItems("", defaultLedgerId);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a dialog for picking a ledger group, a ledger in that group and an amount, and appends
     * the chosen entry to voucherDetails after validation. If ledgers are not cached, only a
     * message is shown.
     */
    protected void showAddLedgerDialog(View v) {

        Button btnAddLedger = (Button) findViewById(R.id.btnAddLedger);

        try {
            // Both guards show the same message, covering a missing "Ledgers" key and a null value
            // for it.
            if(!MyApplication.ledgerData.has("Ledgers")) {

                String msg = "Cannot get Ledgers. Go to Accounts -> " +
                        "Ledgers first to get the list of and then return.";
                String[] buttons = new String[]{"OK, Got it!"};

                helper.showMessageDialog(
                        msg,
                        VoucherDetailsStd.this,
                        buttons[0],
                        btnAddLedger);

            }  else {

                if (MyApplication.ledgerData.getJSONArray("Ledgers")==null) {

                    String msg = "Cannot get Ledgers. Go to Accounts -> " +
                            "Ledgers first to get the list of and then return.";
                    String[] buttons = new String[]{"OK, Got it!"};

                    helper.showMessageDialog(
                            msg,
                            VoucherDetailsStd.this,
                            buttons[0],
                            btnAddLedger);

                } else {

                    // The parent is passed only for layout parameters; attachToRoot is false
                    // because the dialog takes the view.
                    View itemView = getLayoutInflater().
                            inflate(R.layout.activity_voucher_details_std_item_entry,
                                    (ViewGroup) findViewById(R.id.tblDrCr), false);

                    final AutoCompleteTextView mainLedger = (AutoCompleteTextView) findViewById(R.id.spnLedger);

                    final AutoCompleteTextView spnLedger = (AutoCompleteTextView) itemView.
                            findViewById(R.id.spnLedger);
                    final AutoCompleteTextView spnDialogLedgerGroups = (AutoCompleteTextView) itemView.
                            findViewById(R.id.spnLedgerGroup);
                    final EditText txtEntryAmount = (EditText) itemView.findViewById(R.id.txtAmount);

                    ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(
                            VoucherDetailsStd.this, R.layout.spinner, groupNames);

                    // A group picked from the list reloads the dialog ledgers for that group and
                    // preselects the first of them.
                    spnDialogLedgerGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> dapdt, View view, int position, long l) {

                            // groupIds and groupNames share indexes, so the clicked name's index in
                            // groupNames gives the group id.
                            loadLedgers(groupIds[Arrays.asList(groupNames).indexOf((String) spnDialogLedgerGroups.getAdapter().getItem(position))]);

                            ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(
                                    VoucherDetailsStd.this, R.layout.spinner, dialogLedgerLabels);

                            spnLedger.setAdapter(dAdapter);
                            // The first label is the group's first ledger, or "Select Ledger" when
                            // the group has no ledgers, because loadLedgers always adds that entry
                            // last.
                            spnLedger.setText(dialogLedgerLabels[0],false);


                        }
                    });

                    spnDialogLedgerGroups.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        // The text must equal one of groupNames exactly, because indexOf gives -1
                        // for any other text, which is ignored.
                        int groupPos = Arrays.asList(groupNames).indexOf(editable.toString());
                        if (groupPos < 0) return;
                        loadLedgers(groupIds[groupPos]);

                        ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(
                                VoucherDetailsStd.this, R.layout.spinner, dialogLedgerLabels);

                        spnLedger.setAdapter(dAdapter);
                        spnLedger.setText(dialogLedgerLabels[0],false);

                        }
                    });

                    // The text watcher is registered before this setText, so setting the first
                    // group name fires it and the dialog opens with that group's ledgers loaded.
                    spnDialogLedgerGroups.setAdapter(dAdapter);
                    spnDialogLedgerGroups.setText(groupNames[0],false);

                    // dialogLedgerNames is built by loadLedgers, which onCreate calls before this
                    // dialog can be opened.
                    if(dialogLedgerNames.length > 0) {

                        final AlertDialog dialog_addLedger = new AlertDialog.Builder(this)
                                .setTitle("Add Ledger")
                                .setView(itemView)

                                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                                    // The real Add handler is set on the button after show, so
                                    // that a failed check can return without closing the dialog.
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //Do nothing here, override later
                                    }
                                })


                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.dismiss();
                                    }
                                })


                                .create();

                        dialog_addLedger.show();

                        // getButton returns the button only after show. Replacing its listener
                        // stops the dialog's automatic dismiss, so the dialog stays open when a
                        // check fails.
                        final Button dialogue_Add = dialog_addLedger.getButton(AlertDialog.BUTTON_POSITIVE);
                        dialogue_Add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                //Dr rules record a receipt, otherwise a payment

                                String receiptPayment = voucherRules.contains("Dr") ?
                                        "receipt" : "payment";

                                try {

                                // The text must match one of the current dialog labels exactly; a
                                // partly typed or edited label is rejected. Because of this check,
                                // the label lookups further down always find an index of 0 or
                                // more.
                                if(spnLedger.getText().toString().equals("Select Ledger")
                                        || !Arrays.asList(dialogLedgerLabels).contains(spnLedger.getText().toString())){

                                    String msg = "Select a Ledger to record the " + receiptPayment + ".";
                                    String[] buttons = new String[]{"OK, Got it!"};

                                    helper.showMessageDialog(
                                            msg,
                                            VoucherDetailsStd.this,
                                            buttons[0],
                                            spnLedger);

                                    return;
                                }

                                else if(txtEntryAmount.getText().toString().trim().equals("")){

                                    // Reached when the amount is blank or only spaces. The
                                    // amount's format is not checked here.
                                    String msg = "Enter an amount for this " + receiptPayment + ".";
                                    String[] buttons = new String[]{"OK, Got it!"};

                                    helper.showMessageDialog(
                                            msg,
                                            VoucherDetailsStd.this,
                                            buttons[0],
                                            txtEntryAmount);

                                    return;
                                }

                                else if (Objects.equals(dialogIdMap.get(Arrays.asList(dialogLedgerLabels).indexOf(spnLedger.getText().toString())),
                                        ledgerIdMap.get(Arrays.asList(ledgerLabels).indexOf(mainLedger.getText().toString()))))

                                {
                                    // Reached when the chosen dialog ledger's id equals the main
                                    // dropdown ledger's id, both found through their position
                                    // maps. If the main text is not an exact label, its id lookup
                                    // gives null and the check does not match.
                                    String msg = "Can't record " + receiptPayment + " in the same ledger.";
                                    String[] buttons = new String[]{"OK, Got it!"};

                                    helper.showMessageDialog(
                                            msg,
                                            VoucherDetailsStd.this,
                                            buttons[0],
                                            spnLedger);

                                    return;
                                }

                                else if (helper.findIndexByValue(voucherDetails,
                                        "LedgerId", (String) dialogIdMap.get(Arrays.asList(
                                                dialogLedgerLabels).indexOf(spnLedger.getText().toString()))) >= 0) {

                                    // Reached when voucherDetails already has an entry with the
                                    // chosen ledger's id, found by helper.findIndexByValue.
                                    String msg = "This Ledger has already been added to the voucher.";
                                    String[] buttons = new String[]{"OK, Got it!"};

                                    helper.showMessageDialog(
                                            msg,
                                            VoucherDetailsStd.this,
                                            buttons[0],
                                            null);

                                    return;
                                }

                                // The new entry has the same keys the line items use: LedgerId,
                                // LedgerName, Dr and Cr.
                                JSONObject ledgerDetail = new JSONObject();

                                // The id comes from dialogIdMap by label position, so it is stored
                                // as a string.
                                ledgerDetail.put("LedgerId", dialogIdMap.get(Arrays.asList(
                                        dialogLedgerLabels).indexOf(spnLedger.getText().toString())));

                                ledgerDetail.put("LedgerName",
                                        dialogLedgerNames[Arrays.asList(dialogLedgerLabels)
                                        .indexOf(spnLedger.getText().toString())]);

                                // As with the line items, Dr rules put the typed amount on the Cr
                                // side and Cr rules put it on the Dr side, with the other side
                                // "0".
                                if (voucherRules.contains("Dr")) {
                                    ledgerDetail.put("Dr", "0");
                                    ledgerDetail.put("Cr", txtEntryAmount.getText());
                                }

                                if (voucherRules.contains("Cr")) {
                                    ledgerDetail.put("Dr", txtEntryAmount.getText());
                                    ledgerDetail.put("Cr", "0");
                                }


                                voucherDetails.put(ledgerDetail);

                                // The table is redrawn leaving out the default bank or cash
                                // ledger, chosen by the rules; with rules naming neither, the
                                // table is not redrawn here.
                                if(voucherRules.contains("Bank")) populateLineItems("", bankLedgerId);
                                if(voucherRules.contains("Cash")) populateLineItems("", cashLedgerId);

                                // Dismissed only after the entry is stored, so any JSON error
                                // leaves the dialog open.
                                dialog_addLedger.dismiss();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            }
                        });

                    } else {

                        // Shown when the dialog ledger list is empty.
                        String msg = "Cannot get Ledgers or Ledgers not created. " +
                                "Go to Accounts -> Ledgers to fetch or check the list of ledgers and return. " +
                                "If the problem persists contact your Society manager/admin.";

                        String[] buttons = new String[]{"OK, Got it!"};

                        helper.showMessageDialog(
                                msg,
                                VoucherDetailsStd.this,
                                buttons[0],
                                null);

                    }

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }

    /**
     * Fills groupNames and groupIds from the cached "LedgerGroups", with name and id at the same
     * index so the dialog can turn a chosen name into an id.
     */
    protected void loadLedgerGroups() {

        try {
            groupNames = new String[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length()];
            groupIds = new Long[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length()];

            for(int i = 0; i < MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length(); i++ ) {
                JSONObject group = MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").getJSONObject(i);

                groupNames[i] = group.getString("LedgerGroupDesc");
                // The id is read as text and parsed to a long.
                groupIds[i] = Long.parseLong(group.getString("LedgerGroupId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the narration, the total amount, and the instrument number and date for types 8 and
     * 6, stopping at the first failure with a message. It then fills the voucher object, adds the
     * main-ledger entry and hands the voucher to submitVoucher.
     */
    protected void saveVoucher() {

        EditText txtNarration = (EditText) findViewById(R.id.txtNarration);
        TextView txtVoucherDate = (TextView) findViewById(R.id.txtVoucherDate);
        TextView txtInstDate = (TextView) findViewById(R.id.txtInstDate);
        EditText txtInstNo = (EditText) findViewById(R.id.txtInstNo);
        EditText txtInstDrawn = (EditText) findViewById(R.id.txtInstDrawn);

        String msg = "";
        String[] buttons = new String[0];

        //Check for valid Narration
        if (txtNarration.getText().toString().trim().equals("")){

            // The first check to fail shows its message and returns, so later checks do not run.
            msg = "Enter narration for this Voucher (150 chars)";
            buttons = new String[]{"OK, Got it!"};

            helper.showMessageDialog(
                    msg,
                    VoucherDetailsStd.this,
                    buttons[0],
                    txtNarration);

            return;

        }

        //Check for ledger amounts
        if (totalDebitView.getText().toString().equals("") ||
                totalDebitView.getText().toString().equals("0.0")){

            // Both checks compare text, so they depend on the exact string updateTotals writes
            // ("0.0" when there is no amount).
            msg = "Please enter Ledger Amounts.";
            buttons = new String[]{"OK, Got it!"};

            helper.showMessageDialog(
                    msg,
                    VoucherDetailsStd.this,
                    buttons[0],
                    txtNarration);

            return;

        }

        //Instrument No/Date are required for voucher types 8 and 6
        if ((voucherTypeId==8 || voucherTypeId==6) &&
                (txtInstNo.getText().toString().equals("") ||
                txtInstDate.getText().toString().equals(""))){

            msg = "Please provide Instrument No/Date.";
            buttons = new String[]{"OK, Got it!"};

            helper.showMessageDialog(
                    msg,
                    VoucherDetailsStd.this,
                    buttons[0],
                    txtInstNo);

            return;

        }

        // Mode 2 (edit) sets only UpdatedBy; mode 1 (add) sets both CreatedBy and UpdatedBy to the
        // current user.
        try{
            //If EDITING the voucher update it
            if(MyApplication.voucherMode == 2) {
                voucher.put("UpdatedBy", MyApplication.userData.getString("UserId"));
            }

            if(MyApplication.voucherMode ==1) {
                voucher.put("CreatedBy",MyApplication.userData.getString("UserId"));
                voucher.put("UpdatedBy", MyApplication.userData.getString("UserId"));
            }

            voucher.put("VoucherTypeId", voucherTypeId);
            voucher.put("SocietyId", MyApplication.societyId);
            voucher.put("Narration", txtNarration.getText().toString());
            voucher.put("InstrumentDrawn", txtInstDrawn.getText().toString());
            // The date fields show "dd/MM/yyyy" and the server gets "yyyy-MM-dd". For example,
            // "05/03/" followed by a year becomes that year followed by "-03-05".
            SimpleDateFormat df_in = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            SimpleDateFormat df_out = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date vdate = df_in.parse(txtVoucherDate.getText().toString());
            String vdate_ = df_out.format(vdate);
            voucher.put("VoucherDate", vdate_);
            // The financial year id comes from the year selected in MyApplication, not from the
            // voucher date.
            voucher.put("FYId", yearIds[yearIndex]);

            // The instrument date is sent only with an instrument number; without a number both
            // keys are sent as empty strings.
            if (!txtInstNo.getText().toString().trim().equals("")){
                voucher.put("InstrumentNo",txtInstNo.getText().toString());
                if(!txtInstDate.getText().toString().equals(""))
                    voucher.put("InstrumentDate",
                            df_out.format(df_in.parse(txtInstDate.getText().toString())));
            }

            else {
                voucher.put("InstrumentNo","");
                voucher.put("InstrumentDate","");

            }


            JSONObject voucherDetail = new JSONObject();
            AutoCompleteTextView  spnLedger = (AutoCompleteTextView) findViewById(R.id.spnLedger);
            // The main dropdown text must be one of the current labels exactly, or the save stops
            // with a message.
            int ledgerPos = Arrays.asList(ledgerLabels).indexOf(spnLedger.getText().toString());
            if (ledgerPos < 0) {
                msg = "Select a Ledger for this Voucher.";
                buttons = new String[]{"OK, Got it!"};

                helper.showMessageDialog(
                        msg,
                        VoucherDetailsStd.this,
                        buttons[0],
                        spnLedger);

                return;
            }
            // The id is a string taken from ledgerIdMap at the label's position, and the name
            // comes from the aligned ledgerNames.
            voucherDetail.put("LedgerId",ledgerIdMap.get(ledgerPos));
            voucherDetail.put("LedgerName", ledgerNames[ledgerPos]);

            // The main ledger takes the whole total on the side opposite the line items. For
            // example, with "Cash-Dr;" and line items of 100 and 50 on Cr, the total text is
            // "150.0" and the main ledger gets Dr "150.0" and Cr "0", so the voucher balances.
            if (voucherRules.contains("Dr")){
                voucherDetail.put("Cr", "0");
                voucherDetail.put("Dr", totalDebitView.getText());
            }

            if (voucherRules.contains("Cr")){
                voucherDetail.put("Cr", totalDebitView.getText() );
                voucherDetail.put("Dr", "0");
            }

            // A copy is sent so voucherDetails keeps only line items, and saving again does not
            // add a second main-ledger entry.
            JSONArray allDetails = new JSONArray();
            for (int i = 0; i < voucherDetails.length(); i++)
                allDetails.put(voucherDetails.get(i));
            allDetails.put(voucherDetail);
            voucher.put("VoucherDetails", allDetails);
            voucher.put("VoucherLabels", voucherLabels);

            // Any JSON or date parse error above skips the submit, and no message is shown.
            submitVoucher(voucher);

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the filled voucher as the request body through a new RequestTask, with POST in add
     * mode (1) and PUT in edit mode (2). The auth token goes both in the URL query and in the
     * parameters.
     */
    protected void submitVoucher(JSONObject   voucher) {
        try {

            String url_ = "https://api.ledgerbook.example/api/voucher?_AuthToken=" + MyApplication.authToken;

            URL url = new URL(url_);
            HashMap parameters = new HashMap();
            parameters.put("_SocietyId", String.valueOf(MyApplication.societyId));
            parameters.put("_AuthToken", String.valueOf(MyApplication.authToken));

            RequestTask requestTask = new RequestTask();
            requestTask.url = url;
            requestTask.params = parameters;
            requestTask.body = voucher;
            requestTask.message = "Saving Voucher...";
            //POST when adding, PUT when editing
            if(MyApplication.voucherMode == 1) requestTask.method = "POST";
            if(MyApplication.voucherMode == 2) requestTask.method = "PUT";

            requestTask.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs one HTTP call off the UI thread while a loading dialog blocks the screen, then handles
     * the reply on the UI thread. The caller sets url, params, body, method and message before
     * execute. As with any AsyncTask, an instance runs only once, so each call site creates a new
     * one.
     */
    class RequestTask extends AsyncTask<Void, Void,JSONObject> {

        public URL url;
        public HashMap params;
        public JSONObject body;
        public String method = "GET";
        public String message = "";

        HttpRequester requester;
        /**
         * Created with the activity as its context when the task object is constructed.
         */
        LoadingDialog loadingDialog = new LoadingDialog(VoucherDetailsStd.this);

        @Override
        protected void onPreExecute() {

            // The message is set before showing, and cancelling is turned off so the dialog cannot
            // be dismissed while the request runs.
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {

            // Runs on a worker thread using the requester made in onPreExecute; the activity is
            // passed along with the request details.
            return requester.requestObject(url.toString(), method, params, body ,VoucherDetailsStd.this);

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)  {

            try{
                loadingDialog.dismiss();
                // The reply must carry a "Status" key; any other status falls through to the
                // checks below.
                if (jsonObject.getString("Status").equals("OK")) {

                    if(method.equals("GET")) {
                        loadingDialog.dismiss();
                        // The first element of the reply's "Vouchers" array is used for both
                        // reading and saving.
                        voucher = jsonObject.getJSONArray("Vouchers").getJSONObject(0);
                        // The assignment inside the argument also stores the fetched voucher in
                        // MyApplication.selectedVoucher before it is shown.
                        showVoucher(MyApplication.selectedVoucher = voucher);
                    }

                    if(method.equals("PUT") || method.equals("POST")) {

                        //After successfully saving, go back to Vouchers!
                        voucher = jsonObject.getJSONArray("Vouchers").getJSONObject(0);

                        if (method.equals("PUT")) {
                            // editPosition comes from the "pos" extra in onCreate, so the list row
                            // that opened this screen is the one replaced; a POST appends a new
                            // row.
                            Voucher.voucherAdapter.updateItem(editPosition, voucher);
                        }
                        if (method.equals("POST")) { Voucher.voucherAdapter.addItem(voucher); }
                        Voucher.voucherAdapter.notifyDataSetChanged();

                        loadingDialog.dismiss();
                        // The activity closes only after the list adapter has been updated.
                        finish();

                    }

                }
                else if(jsonObject.getString("Status").equals("NOT OK")
                        && (jsonObject.getString("StatusMessage")).equals("Authentication Failed")) {
                    // An authentication failure ends the screen with a toast instead of a dialog,
                    // since the token cannot be renewed here.
                    String msg = "Authentication code expired, please restart the app.";
                    Toast.makeText(VoucherDetailsStd.this, msg, Toast.LENGTH_LONG).show();
                    finish();
                }
                else {
                    //Show the server's status message for any other failure
                    helper.showMessageDialog(jsonObject.getString("StatusMessage"), VoucherDetailsStd.this, "OK, got it!", null);
                }
            }

            catch (JSONException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets the voucher date to today if it is empty and wires the end icons of both date fields to
     * date pickers. The voucher date can be picked only between the selected financial year's
     * start and today; the instrument date has no limits.
     */
    protected void setupDatePickers() {
        TextInputLayout dteVcr, dteIns;
        dteVcr = (TextInputLayout) findViewById(R.id.dteVcr);
        dteIns = (TextInputLayout) findViewById(R.id.dteIns);
        TextView txtVoucherDate = (TextView) findViewById(R.id.txtVoucherDate);
        final TextView txtInstDate = (TextView) findViewById(R.id.txtInstDate);

        // This starts as now, is used for the default date text, and then becomes the financial
        // year start that serves as the earliest pickable date.
        final Calendar startCalendar = Calendar.getInstance();

        if(txtVoucherDate.getText().toString().equals("")) {
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtVoucherDate.setText(df.format(startCalendar.getTime()));
        }

        //Set min DatePicker value from the chosen Financial Year
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // yearStartDates must already be loaded, which is why onCreate calls
            // loadFinancialYears first. A parse failure leaves the calendar at today, so today
            // becomes the earliest date as well.
            startCalendar.setTime(df.parse(yearStartDates[yearIndex]));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Set it to today, user not allowed to enter a voucher for future
        final Calendar endCalendar = Calendar.getInstance();

        // Copied into a final local so the anonymous listener can use it.
        final TextView finalTxtVoucherDate = txtVoucherDate;

        dteVcr.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on the date already in the
                // field.
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dd = new DatePickerDialog(VoucherDetailsStd.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // Day and month are padded to two digits, and the zero-based month is
                        // raised by one. For example, dayOfMonth 5 and monthOfYear 2 give "05/03/"
                        // followed by the year.
                        String dayStr = dayOfMonth +"";
                        if(String.valueOf(dayOfMonth).length() < 2 ) dayStr = "0" + dayStr;
                        String monthStr = monthOfYear + 1 +"";
                        if(String.valueOf(monthOfYear + 1).length() < 2 ) monthStr = "0" + monthStr;
                        finalTxtVoucherDate.setText(dayStr + "/" + monthStr + "/" + year);


                    }
                }, y, m, d);
                dd.show();
                // The limits are set on the picker after show; both calendars were fixed when this
                // method ran, not when the icon is tapped.
                dd.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
                dd.getDatePicker().setMinDate(startCalendar.getTimeInMillis());

            }
        });

        final TextView finalTxtInstDate = txtInstDate;
        dteIns.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dd_ins = new DatePickerDialog(VoucherDetailsStd.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        String dayStr = dayOfMonth +"";
                        if(String.valueOf(dayOfMonth).length() < 2 ) dayStr = "0" + dayStr;
                        String monthStr = monthOfYear + 1 +"";
                        if(String.valueOf(monthOfYear + 1).length() < 2 ) monthStr = "0" + monthStr;
                        finalTxtInstDate.setText(dayStr + "/" + monthStr + "/" + year);


                    }
                }, y, m, d);
                // No minimum or maximum is set, so any instrument date can be picked.
                dd_ins.show();
            }
        });

    }

    /**
     * Copies the cached labels into aligned labelIds and labelNames arrays. When the cache is null
     * or empty the arrays are not touched.
     */
    protected void loadLabels() {
        try {
            JSONArray lb = MyApplication.labels;
            if (lb != null)
                if (lb.length()>0) {
                    JSONArray labels = lb;
                    labelNames = new String[labels.length()];
                    labelIds = new Long[labels.length()];
                    for(int i = 0; i<labels.length(); i++) {
                        JSONObject l = labels.getJSONObject(i);
                        // The id is read as text and parsed to a long.
                        labelIds[i] = Long.parseLong(l.getString("LabelId"));
                        labelNames[i] = l.getString("LabelName");
                    }
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the main dropdown. Group 0 keeps only the default ledger, and any other group keeps
     * that group's ledgers. It builds filteredLedgers, ledgerNames, ledgerLabels and ledgerIdMap
     * in one order, and in add mode preselects the default ledger.
     */
    protected void loadLedgersByType(long ledgerGroupId) {
        try {

            ledgerArray = MyApplication.ledgerData.getJSONArray("Ledgers");

            filteredLedgers = new JSONArray();

            // Group 0 comes from setupLedgerDefaults for cash rules, or when no default bank group
            // is set, leaving at most the one default ledger.
            if (ledgerGroupId==0) {

                //If Cash Voucher, we need only the Cash and nothing else
                for(int i = 0; i < MyApplication.ledgerData.getJSONArray("Ledgers")
                        .length(); i++) {

                    JSONObject ledger = MyApplication.ledgerData.getJSONArray("Ledgers")
                            .getJSONObject(i);

                    if (ledger.getString("LedgerId")
                            .equals(String.valueOf(defaultLedgerId)))
                        filteredLedgers.put(ledger);
                }

            }
            else {

                for(int i = 0; i < MyApplication.ledgerData.getJSONArray("Ledgers")
                        .length(); i++) {

                    JSONObject ledger = MyApplication.ledgerData.getJSONArray("Ledgers")
                            .getJSONObject(i);

                    if (ledger.getString("LedgerGroupId")
                            .equals(String.valueOf(ledgerGroupId)))
                        filteredLedgers.put(ledger);

                }

            }


            ledgerNames = new String[filteredLedgers.length()];
            ledgerLabels = new String[filteredLedgers.length()];

            for (int i=0; i<filteredLedgers.length(); i++){

                JSONObject ledger = filteredLedgers.getJSONObject(i);

                SimpleDateFormat df_in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat df_out = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                // Positive balances are labelled Dr and all others Cr, with the sign dropped. For
                // example, "2500.5" gives "2500.5 Dr", "-1500" gives "1500.0 Cr" and "0" gives
                // "0.0 Cr".
                String balance = Double.parseDouble(ledger.getString("Balance")) > 0 ?
                        Math.abs(Double.parseDouble(ledger.getString("Balance"))) + " Dr":
                        Math.abs(Double.parseDouble(ledger.getString("Balance"))) + " Cr";

            // BalanceDate is shown as "dd/MM/yyyy"; an unparseable value throws ParseException and
            // stops the whole loop.
            String balanceDate = df_out.format(df_in.parse(ledger.getString("BalanceDate")));
            String ledgerLabel = ledger.getString("LedgerName")
                    + " - Rs. " + balance
                    + " (" + balanceDate + ")";

            ledgerLabels[i] = ledgerLabel;
            ledgerNames[i] = ledger.getString("LedgerName");
            // The key is the list position, matching the label's index in ledgerLabels.
            ledgerIdMap.put(i, ledger.getString("LedgerId"));

            }

            AutoCompleteTextView spnLedger = (AutoCompleteTextView) findViewById(R.id.spnLedger);

            ArrayAdapter<String> dAdapter = new ArrayAdapter<>(
                    VoucherDetailsStd.this, R.layout.spinner, ledgerLabels);

            // Replacing the adapter does not change the text already in the field.
            spnLedger.setAdapter(dAdapter);

            //If its an Add screen, select the default ledger
            if (MyApplication.voucherMode==1) {

                //Search the list for the ledgerId
                int ledgerIdx = 0;
                // If the default ledger is not in the list, ledgerIdx stays 0 and the first ledger
                // is selected.
                for (int i = 0; i < filteredLedgers.length(); i++) {

                    JSONObject ledger = filteredLedgers.getJSONObject(i);

                    if (ledger.getString("LedgerId").equals(String.valueOf(defaultLedgerId))) {
                        ledgerIdx = i;
                        break;
                    }

                }

                // With an empty list nothing is selected and the field keeps its current text.
                if (ledgerLabels.length > 0)
                    spnLedger.setText(ledgerLabels[ledgerIdx], false);
            }

        } catch (JSONException | ParseException e) {

            e.printStackTrace();

        }

    }


    /**
     * Shows the society's short name in the welcome line, or a generic greeting when no society
     * data is cached.
     */
    protected void showWelcome() {
        final TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData==null){ txtWelcome.setText("Welcome to App Society"); }
        else {

            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData
                        .getJSONObject("_Society").getString("SocietyShortName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Reads the default bank group, bank ledger and cash ledger settings, picks defaultLedgerId
     * from the rules, and sets the ledger caption, amount caption and hint. It ends by loading the
     * main ledger list through loadLedgersByType, so every value it sets is in place before that
     * list is built.
     */
    protected void setupLedgerDefaults() {

        TextInputLayout til;
        TextView lblLedger, lblAmountType;
        String hint = "";

        // An empty setting is taken as 0; any other text is parsed as a long.
        String strBankGrp =  helper.getOtherSetting("DEFAULT_BANK_GRP");

        if (strBankGrp.equals("")) { bankGroupId = 0;}
            else { bankGroupId = Long.parseLong(strBankGrp);}

        String strBankId =   helper.getOtherSetting( "DEFAULT_BANK_LEDGERID");

        if (strBankId.equals("")) { bankLedgerId = 0;}
            else { bankLedgerId = Long.parseLong(strBankId);}

        String strCashId =   helper.getOtherSetting("DEFAULT_CASH_LEDGERID");

        if (strCashId.equals("")) {cashLedgerId = 0;}
            else {cashLedgerId = Long.parseLong(strCashId);}

        //assign based on the rules of the voucher type
        if (bankLedgerId > 0) if (voucherRules.contains("Bank"))
            defaultLedgerId = bankLedgerId;

        // The cash check runs after the bank check, so if the rules named both, the cash ledger
        // would become the default.
        if (cashLedgerId>0) if (voucherRules.contains("Cash"))
            defaultLedgerId = cashLedgerId;

        //Labels and hint based on the voucher rules

        til = (TextInputLayout) findViewById(R.id.tilLedger);
        lblLedger = (TextView) findViewById(R.id.lblLedger);
        lblAmountType = (TextView) findViewById(R.id.lblAmountType);

        final TextView lblLedger_ = lblLedger;
        final TextView lblAmountType_ = lblAmountType;

        // Only these four exact strings set captions and a hint; any other rules leave the
        // captions unchanged, the hint empty and bankGroupId as read from settings.
        switch(voucherRules) {
            case "Cash-Dr;":
                lblLedger_.setText("Received From");
                lblAmountType_.setText("Amount (Rs.)");
                // Clearing the group makes loadLedgersByType offer only the default cash ledger.
                bankGroupId = 0;
                hint = "Cash Ledger" ;
                break;

            case "Cash-Cr;":
                lblLedger_.setText("Paid to");
                lblAmountType_.setText("Amount (Rs.)");
                bankGroupId = 0;
                hint = "Cash Ledger";
                break;

            // Bank rules keep the configured bank group, so every ledger in that group is offered,
            // with the default bank ledger preselected in add mode.
            case "Bank-Cr;":
                lblLedger_.setText("Paid to");
                lblAmountType_.setText("Amount (Rs.)");
                hint = "Bank Ledger";
                break;

            case "Bank-Dr;":
                lblLedger_.setText("Received From");
                lblAmountType_.setText("Amount (Rs.)");
                hint = "Bank Ledger";
                break;

        }

        til.setHint(hint);
        // bankGroupId is passed as the group filter, which the cash cases set to 0 above.
        loadLedgersByType(bankGroupId);

    }

    /**
     * Builds the Add Ledger dialog list. Group 0 means every cached ledger, and any other group
     * means only that group's ledgers. The arrays are sized one larger so that "Select Ledger"
     * with id "0" always sits at the last index.
     */
    protected void loadLedgers(long ledgerGroupId) {
        try {

            ledgerArray = MyApplication.ledgerData.getJSONArray("Ledgers");

            JSONArray temp = new JSONArray();

            if (ledgerGroupId == 0) {
               temp = MyApplication.ledgerData.getJSONArray("Ledgers");
            }
            else {

                for(int i = 0; i < MyApplication.ledgerData.getJSONArray("Ledgers")
                        .length(); i++) {

                    JSONObject ledger = MyApplication.ledgerData.getJSONArray("Ledgers")
                            .getJSONObject(i);

                    if (ledger.getString("LedgerGroupId")
                            .equals(String.valueOf(ledgerGroupId)))
                        temp.put(ledger);
                }

            }


            // The extra slot holds the "Select Ledger" placeholder, so an empty group still gives
            // arrays of length 1.
            dialogLedgerNames = new String[temp.length() + 1];
            dialogLedgerLabels = new String[temp.length() + 1];

            for (int i=0; i<temp.length(); i++) {

                JSONObject ledger = temp.getJSONObject(i);

                SimpleDateFormat df_in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat df_out = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                // Same balance label as the main list. For example, "-1500" gives "1500.0 Cr".
                String balance = Double.parseDouble(ledger.getString("Balance")) > 0 ?
                        Math.abs(Double.parseDouble(ledger.getString("Balance"))) + " Dr":
                        Math.abs(Double.parseDouble(ledger.getString("Balance"))) + " Cr";

                String balanceDate = df_out.format(df_in.parse(ledger.getString("BalanceDate")));
                String ledgerLabel = ledger.getString("LedgerName")
                        + " - Rs. " + balance
                        + " (" + balanceDate + ")";

                dialogLedgerLabels[i] = ledgerLabel;
                dialogLedgerNames[i] = ledger.getString("LedgerName");
                // The key is the position in dialogLedgerLabels, which is how the dialog turns a
                // chosen label back into an id.
                dialogIdMap.put(i, ledger.getString("LedgerId"));

            }

            dialogLedgerLabels[temp.length()] = "Select Ledger";
            dialogLedgerNames[temp.length()] = "Select Ledger";
            // The placeholder's id "0" is never added to voucherDetails, because the Add handler
            // rejects the "Select Ledger" text first.
            dialogIdMap.put(temp.length(),"0");

        } catch (JSONException | ParseException e) {

            e.printStackTrace();

        }

    }

    /**
     * Adds up the amount field of every row in the table and writes the sum to totalDebitView.
     * Blank or unparseable fields count as 0. For example, "100", "" and "." give "100.0".
     */
    protected void updateTotals() {

        double totalDebit = 0;
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tblAmounts);

        if(tableLayout.getChildCount()>0)
            for(int i = 0; i < tableLayout.getChildCount(); i++) {

                TableRow row = (TableRow) tableLayout.getChildAt(i);
                // Every child is expected to be an amount row with a txtAmount field.
                EditText txtAmount = (EditText) row.findViewById(R.id.txtAmount);

                double d = 0;

                if (txtAmount.getText().toString().equals("")) d = 0;
                else try {
                    d = Double.parseDouble(txtAmount.getText().toString());
                } catch (NumberFormatException e) {
                    d = 0; // a lone "." or "-" while the amount is being typed
                }

                totalDebit = totalDebit + d;

            }

        else totalDebit = 0;

        // String.valueOf on a double always has a decimal part, so no amount gives "0.0", which is
        // the text saveVoucher checks for.
        totalDebitView.setText(String.valueOf(totalDebit));

    }

    /**
     * Reads the voucher type, rules, year and mode from MyApplication, wires the Save, Cancel and
     * Add Ledger buttons, and loads the cached lists in an order the later steps depend on. In
     * edit mode it then starts fetching the voucher; in add mode it starts with empty voucher
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_details_std);

        // Used by setupDatePickers for the earliest date and by saveVoucher for FYId.
        yearIndex = MyApplication.financialYearIndex;

        voucherTypeId = MyApplication.voucherTypeId;
        voucherRules = MyApplication.voucherLedgerFilter;

        screenTitle = MyApplication.voucherTypeName + " Details";
        setTitle(screenTitle);

        //NOT a new VOUCHER so show the voucher details
        if(MyApplication.voucherMode==2) {
            // The list position of the voucher being edited, used when the saved voucher replaces
            // its row.
            editPosition = getIntent().getIntExtra("pos",0);
        }

        //エラーレポーターを登録する
        new CrashReporter(this);

        //ツールバーを設定する
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Wire up save button
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVoucher();
            }
        });

        //Wire up cancel button
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        //Show the Add Ledger Dialog
        Button btnAddLedger = (Button) findViewById(R.id.btnAddLedger);
        btnAddLedger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddLedgerDialog(view);
            }
        });

        // setupLedgerDefaults must run first, because it sets defaultLedgerId and builds the main
        // ledger list. loadLedgers(0) fills the dialog arrays with all ledgers, and the group and
        // label arrays are loaded before any dialog can use them.
        setupLedgerDefaults();
        loadLedgers(0);
        loadLabels();
        loadLedgerGroups();
        // Must come before setupDatePickers, which reads yearStartDates at yearIndex.
        loadFinancialYears();

        setupDatePickers();

        // Assigned before the edit-mode fetch starts; updateTotals, reached from populateLineItems
        // when the reply arrives, writes to it.
        totalDebitView = (TextView) findViewById(R.id.txtTotalAmount);

        //In EDIT mode, load the voucher up
        if(MyApplication.voucherMode == 2) loadVoucher();

        else if(MyApplication.voucherMode == 1) {
            // Add mode resets the voucher and both arrays, so nothing from an earlier voucher can
            // be saved.
            voucher = new JSONObject();
            voucherDetails = new JSONArray();
            voucherLabels = new JSONArray();
        }

        showWelcome();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

}
