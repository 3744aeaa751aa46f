/*
 * Runs the screen where a double-entry voucher is created or edited as header fields plus a table
 * of ledger lines, each with a debit and a credit. Lines live in the voucherDetails JSON array,
 * and text watchers on each row copy edits back into it and refresh the totals. The add-ledger
 * dialog offers ledgers filtered by type from MyApplication.ledgerData, and the header uses
 * financial years from MyApplication.societyData. Saving validates and builds one JSON voucher for
 * an AsyncTask that loads, creates or updates it, then refreshes the voucher list. onCreate must
 * fill ledger, year and total-view state before drawing lines.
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

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates (voucherMode 1) or edits (voucherMode 2) one voucher. Its lines are JSON objects with
 * LedgerId, LedgerName, Dr and Cr, and the total debits must equal the total credits before it is
 * sent.
 */
public class VoucherDetails extends BaseActivity {

    /**
     * Used here only for its message dialogs, its other-settings lookup and its search of a JSON
     * array by key.
     */
    SocietyActivity dialogHelper = new SocietyActivity();

    /**
     * Voucher body sent to the server; in edit mode it starts as the voucher returned by the load
     * request, so fields that saveVoucher does not rewrite keep their server values.
     */
    JSONObject currentVoucher = new JSONObject();
    /**
     * Line items, one JSON object per ledger with LedgerId, LedgerName, Dr and Cr; index i matches
     * the i-th table row, which the row tags rely on.
     */
    JSONArray voucherDetails = new JSONArray();
    /**
     * ledgerNames, ledgerLabels and ledgerIdMap are parallel by position in the list last built by
     * loadLedgersByType, so one dropdown position picks the name, label and id together.
     */
    String[] ledgerNames = null;
    String[] ledgerLabels = null;
    HashMap<Integer, String> ledgerIdMap = new HashMap<>();
    /**
     * Fixed ledger types from initLedgerTypes; the name at index n pairs with the id at index n of
     * ledgerTypeIds.
     */
    String[] ledgerTypeNames = null;
    Integer[] ledgerTypeIds = null;
    /**
     * Holds the full, unfiltered ledger array after each loadLedgersByType call.
     */
    JSONArray ledgers = new JSONArray();

    /**
     * Parallel arrays of financial years from the society data; yearIndex picks the active one for
     * the voucher date picker's lower bound and for the FYId sent on save.
     */
    String[] yearStartDates = null;
    String[] yearEndDates = null;
    Integer[] yearIds = null;
    int yearIndex = 0;
    long voucherTypeId = 0L;
    /**
     * Semicolon-separated cash/bank rules such as Cash-Cr, matched as substrings to choose the
     * default ledger line, which amount field it enables and the default ledger type in the add
     * dialog.
     */
    String voucherRules = "";
    /**
     * Default cash and bank ledger ids from the other settings; 0 means no default, and
     * loadDefaultLedgers only adds a line for a value above 0.
     */
    long cashLedgerId = 0L;
    long bankLedgerId = 0L;

    String screenTitle = "";

    /**
     * Amount that would balance the voucher on each side, set by updateTotals and prefilled into
     * the add-ledger dialog.
     */
    double extraDebit = 0.0;
    double extraCredit = 0.0;

    /**
     * Position of this voucher in the list adapter, read from the pos extra in edit mode and used
     * when the update response replaces that item.
     */
    int editPosition = 0;

    /**
     * Reads FinancialYears from the society data into the three parallel arrays, parsing FYId to
     * an integer; on a JSON error the loop stops and the error is only logged, so any slot not yet
     * filled stays null.
     */
    private void loadFinancialYears() {
        try {
            yearStartDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            yearEndDates = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            yearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject yearObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                yearStartDates[i] = yearObject.getString("DateFrom");
                yearEndDates[i] = yearObject.getString("DateTo");
                yearIds[i] = Integer.parseInt(yearObject.getString("FYId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole table from voucherDetails, one inflated row per line, then adds a
     * placeholder row when there are none. Passing DefaultLedgers clears the amounts and applies
     * the cash/bank rules to decide which side of each default ledger row can be typed; any other
     * action just shows the stored values. Each row, its Dr field and its Cr field carry the
     * line's index as a tag, which the watchers and the delete button read when they fire.
     */
    protected void populateLineItems(String action) {
        TableLayout tbl = findViewById(R.id.tblDrCr);
        // Clearing first means calling this again after an add or a load redraws every line
        // exactly once, with no leftover rows.
        tbl.removeAllViews();

        for (int i = 0; i < voucherDetails.length(); i++) {
            TableRow row = (TableRow) this.getLayoutInflater().inflate(R.layout.activity_voucher_details_item, null);
            row.setTag(i);
            TextView txtLedger = row.findViewById(R.id.txtLedgerName);
            TextView txtLedgerId = row.findViewById(R.id.txtLedgerId);
            EditText txtDr = row.findViewById(R.id.txtDr);
            // Kept in a one-element final array so the anonymous watcher below can read it.
            final EditText[] txtCr = {row.findViewById(R.id.txtCr)};
            // The listeners read these tags when they fire instead of capturing i, so renumbering
            // after a delete keeps each field pointing at its line.
            txtDr.setTag(i);
            txtCr[0].setTag(i);

            txtDr.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Finds the line whose index equals the tag and stores the field's current
                    // text as its Dr value, then refreshes the totals; a tag past the array end
                    // matches nothing and only the totals change.
                    int position = (int) txtDr.getTag();
                    for (int j = 0; j < voucherDetails.length(); j++) {
                        if (j == position) {
                            try {
                                JSONObject line = voucherDetails.getJSONObject(j);
                                line.put("Dr", txtDr.getText());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    updateTotals();
                }
            });

            txtCr[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same as the debit watcher, writing the Cr value of the tagged line.
                    int position = (int) txtCr[0].getTag();
                    for (int j = 0; j < voucherDetails.length(); j++) {
                        if (j == position) {
                            try {
                                JSONObject line = voucherDetails.getJSONObject(j);
                                line.put("Cr", txtCr[0].getText());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    updateTotals();
                }
            });

            // The watchers are attached before these setText calls, so filling the fields also
            // writes them back into the line and recomputes the totals.
            try {
                JSONObject line = voucherDetails.getJSONObject(i);
                txtLedgerId.setText(line.getString("LedgerId"));

                txtLedger.setText(line.getString("LedgerName"));
                // An empty stored amount is shown as 0 so the parse below has a number to work on.
                if (line.getString("Dr").equals("")) {
                    txtDr.setText("0");
                } else {
                    txtDr.setText(line.getString("Dr"));
                }

                if (line.getString("Cr").equals("")) {
                    txtCr[0].setText("0");
                } else {
                    txtCr[0].setText(line.getString("Cr"));
                }

                // Normalizes each amount through double, so a stored 250 shows as 250.0 and an
                // empty value shows as 0.0.
                txtDr.setText(String.valueOf(Double.parseDouble(txtDr.getText().toString())));
                txtCr[0].setText(String.valueOf(Double.parseDouble(txtCr[0].getText().toString())));

                // For the default cash and bank lines both fields start blank, and a rule like
                // Cash-Cr enables only the credit field of the cash ledger row and focuses it;
                // Cash-Dr, Bank-Cr and Bank-Dr work the same way for their side and ledger. Ids
                // are compared as text, so a cashLedgerId of 12 matches a row whose id reads 12.
                if (action.equals("DefaultLedgers")) {
                    txtCr[0].setText("");
                    txtDr.setText("");

                    if (voucherRules.contains("Cash-Cr") && txtLedgerId.getText().toString().equals(String.valueOf(cashLedgerId))) {
                        txtDr.setEnabled(false);
                        txtCr[0].setEnabled(true);
                        txtCr[0].requestFocus();
                    }
                    if (voucherRules.contains("Cash-Dr") && txtLedgerId.getText().toString().equals(String.valueOf(cashLedgerId))) {
                        txtDr.setEnabled(true);
                        txtDr.requestFocus();
                        txtCr[0].setEnabled(false);
                    }

                    if (voucherRules.contains("Bank-Cr") && txtLedgerId.getText().toString().equals(String.valueOf(bankLedgerId))) {
                        txtDr.setEnabled(false);
                        txtCr[0].setEnabled(true);
                        txtCr[0].requestFocus();
                    }
                    if (voucherRules.contains("Bank-Dr") && txtLedgerId.getText().toString().equals(String.valueOf(bankLedgerId))) {
                        txtDr.setEnabled(true);
                        txtDr.requestFocus();
                        txtCr[0].setEnabled(false);
                    }
                }

                ImageView btnDel = row.findViewById(R.id.btnDel);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rebuilds voucherDetails without every line whose LedgerId equals this
                        // row's, removes the row, then renumbers the remaining rows 0, 1, 2 and so
                        // on. Example: deleting the middle of three rows leaves the old third row
                        // tagged 1, and the rebuilt array also holds that ledger at index 1, so
                        // later edits land on the right line.
                        try {
                            //Rebuild the line items without the deleted ledger
                            JSONArray array = new JSONArray();
                            for (int j = 0; j < voucherDetails.length(); j++) {
                                JSONObject item = voucherDetails.getJSONObject(j);
                                if (!(Long.parseLong(item.getString("LedgerId")) == Long.parseLong(txtLedgerId.getText().toString()))) {
                                    array.put(item);
                                }
                            }
                            voucherDetails = array;
                            TableLayout tbl = findViewById(R.id.tblDrCr);
                            // The cast relies on the delete button sitting two levels below its
                            // TableRow in the item layout.
                            TableRow tblRow = (TableRow) v.getParent().getParent();
                            tbl.removeView(tblRow);
                            for (int k = 0; k < tbl.getChildCount(); k++) {
                                tbl.getChildAt(k).setTag(k);
                                tbl.getChildAt(k).findViewById(R.id.txtDr).setTag(k);
                                tbl.getChildAt(k).findViewById(R.id.txtCr).setTag(k);
                            }
                            updateTotals();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Totals are recomputed after each row is added, so they reflect the rows drawn so
                // far.
                tbl.addView(row);
                updateTotals();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The placeholder row is tagged No so saveVoucher and debitsEqualCredits skip it; the next
        // rebuild removes it.
        if (voucherDetails.length() == 0) {
            TableRow row = new TableRow(this);
            row.setTag("No");
            row.setPadding(10, 10, 10, 10);

            TextView tV = new TextView(this, null, 0, R.style.StyleButton_Register);
            tV.setText("No Line items for this voucher");
            row.addView(tV);
            tbl.addView(row);
        }
    }

    /**
     * Asks the server for the voucher selected in the list, passing its id in the path and its
     * date as both ends of the date range. The date is parsed and reformatted with the same
     * yyyy-MM-dd pattern; parsing stops after the date, so a value with a time part is sent as the
     * date alone. The response reaches showVoucher through the task's GET branch.
     */
    protected void loadVoucher() {
        URL url;
        try {
            url = new URL("https://api.housing.example/api/voucher/" + MyApplication.selectedVoucher.getString("VoucherId"));

            HashMap param_voucher = new HashMap();
            param_voucher.put("_IdType", "VoucherId");
            param_voucher.put("_SocietyId", String.valueOf(MyApplication.societyId));
            param_voucher.put("_AuthToken", String.valueOf(MyApplication.authToken));
            DateFormat dfIFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            param_voucher.put("_DateFrom", dfIFrom.format(dfIFrom.parse(MyApplication.selectedVoucher.getString("VoucherDate"))));
            param_voucher.put("_DateTo", dfIFrom.format(dfIFrom.parse(MyApplication.selectedVoucher.getString("VoucherDate"))));

            VoucherRequestTask vrt = new VoucherRequestTask();
            vrt.url = url;
            vrt.params = param_voucher;
            vrt.httpMethod = "GET";
            vrt.progressMessage = "Getting Voucher Data...";

            // execute runs the request on a background thread and returns at once, so nothing
            // after this call sees the result.
            vrt.execute();
        } catch (MalformedURLException | JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header fields from a loaded voucher, converting dates from yyyy-MM-dd to the
     * dd/MM/yyyy display form, then replaces voucherDetails with the voucher's lines and redraws
     * the table.
     */
    protected void showVoucher(JSONObject result) {
        EditText txtNarration = findViewById(R.id.txtNarration);
        EditText txtInstitution = findViewById(R.id.txtInstDrawn);
        EditText txtVoucherReference = findViewById(R.id.txtInstNo);
        TextView dteVoucherDate = findViewById(R.id.txtVoucherDate);
        TextView txtVoucherNo = findViewById(R.id.txtVoucherNo);
        TextView dteInstDate = findViewById(R.id.txtInstDate);

        try {
            txtVoucherNo.setText(result.getString("VoucherNo"));
            txtNarration.setText(result.getString("Narration"));
            txtInstitution.setText(result.getString("InstrumentDrawn"));
            txtVoucherReference.setText(result.getString("InstrumentNo"));
            DateFormat dfIFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat dfITo = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dteVoucherDate.setText(dfITo.format(dfIFrom.parse(result.getString("VoucherDate"))));
            Calendar valCal = Calendar.getInstance();
            valCal.setTime(dfIFrom.parse(result.getString("InstrumentDate")));
            // The instrument date is shown only when its parsed year is above 1, so a year of 1 or
            // less leaves the field empty.
            if (valCal.get(Calendar.YEAR) > 1) {
                dteInstDate.setText(dfITo.format(dfIFrom.parse(result.getString("InstrumentDate"))));
            }
            voucherDetails = result.getJSONArray("VoucherDetails");
            populateLineItems("");
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog to add one ledger line: choosing a ledger type reloads the ledger dropdown
     * with that type's ledgers, then the user picks a ledger and enters amounts. The amounts start
     * as extraDebit and extraCredit, the values that would balance the voucher. A line is added
     * only when a ledger from the current list is chosen, some amount is non-zero and that ledger
     * is not already on the voucher; the table is then redrawn and the dialog closes.
     */
    protected void showAddLedgerDialog(View v) {

        Button btnAddItem = findViewById(R.id.btnAddLedger);

        try {
            // Both checks send the user to the ledger screen, since this screen reads ledgers only
            // from MyApplication.ledgerData.
            if (!MyApplication.ledgerData.has("Ledgers")) {
                dialogHelper.showMessageDialog("Cannot get Ledgers. Go to Accounts -> Ledgers first to get the list of and then return.",
                        VoucherDetails.this, "OK, Got it!", btnAddItem);

            } else if (MyApplication.ledgerData.getJSONArray("Ledgers") == null) {
                dialogHelper.showMessageDialog("Cannot get Ledgers. Go to Accounts -> Ledgers first to get the list of and then return.",
                        VoucherDetails.this, "OK, Got it!", btnAddItem);

            } else {
                final View entryView = this.getLayoutInflater().inflate(R.layout.activity_voucher_details_item_entry, findViewById(R.id.tblDrCr), false);
                final AutoCompleteTextView spnLedgerAC = entryView.findViewById(R.id.spnLedger);
                final AutoCompleteTextView spnLedgerTypeAC = entryView.findViewById(R.id.spnLedgerType);
                final EditText txtDr = entryView.findViewById(R.id.txtDr);
                final EditText txtCr = entryView.findViewById(R.id.txtCr);

                ArrayAdapter adp = new ArrayAdapter(VoucherDetails.this, R.layout.spinner, ledgerTypeNames);
                // Picking a type loads that type's ledgers and resets the ledger field to the
                // first label, or to empty when the type has none.
                spnLedgerTypeAC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        loadLedgersByType(ledgerTypeIds[position]);
                        ArrayAdapter ledgerAdpt = new ArrayAdapter(VoucherDetails.this, R.layout.spinner, ledgerLabels);
                        spnLedgerAC.setAdapter(ledgerAdpt);
                        spnLedgerAC.setText(ledgerLabels.length > 0 ? ledgerLabels[0] : "", false);
                    }
                });
                spnLedgerTypeAC.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The ledger list is reloaded only when the text exactly matches a type
                        // name; partial text returns early and leaves the list as it was.
                        int typeIndex = Arrays.asList(ledgerTypeNames).indexOf(s.toString());
                        if (typeIndex < 0) {
                            return;
                        }
                        loadLedgersByType(ledgerTypeIds[typeIndex]);
                        ArrayAdapter ledgerAdpt = new ArrayAdapter(VoucherDetails.this, R.layout.spinner, ledgerLabels);
                        spnLedgerAC.setAdapter(ledgerAdpt);
                        spnLedgerAC.setText(ledgerLabels.length > 0 ? ledgerLabels[0] : "", false);
                    }
                });
                spnLedgerTypeAC.setAdapter(adp);
                // Assets at index 0 is the default unless the rules hold Cash-Cr, or hold Bank-Cr
                // with neither Cash-Dr nor Bank-Dr: Cash-Dr gives Assets, empty rules give Assets,
                // Cash-Cr gives Expense and Bank-Cr alone gives Expense.
                int ledgTypeId = 0;
                if (!voucherRules.contains("Cash-Cr") && (voucherRules.contains("Cash-Dr")
                        || voucherRules.contains("Bank-Dr") || !voucherRules.contains("Bank-Cr"))) {
                    ledgTypeId = 0;
                } else {
                    ledgTypeId = 3; //Show EXpense ledgers for any expenditure
                }
                // Setting the text fires the watcher above, so the list for the chosen type is
                // loaded before the length check below.
                spnLedgerTypeAC.setText(ledgerTypeNames[ledgTypeId], false);

                // ledgerNames is now the list for the type just set, so a type with no ledgers
                // shows the message instead of the dialog.
                if (ledgerNames.length > 0) {
                    txtDr.setText(String.valueOf(extraDebit));
                    txtCr.setText(String.valueOf(extraCredit));
                    AlertDialog.Builder addLedgerDialog = new AlertDialog.Builder(this);
                    addLedgerDialog.setTitle("Add Ledger");
                    addLedgerDialog.setView(entryView);
                    addLedgerDialog.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    addLedgerDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dlgLedger = addLedgerDialog.create();
                    dlgLedger.show();
                    // Replacing the positive button's listener after show() stops the dialog from
                    // closing on its own, so it stays open when a check fails and closes only
                    // through dlgLedger.dismiss() below.
                    Button btnAdd = dlgLedger.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Checks run in order: no ledger text, both amounts blank, both
                                // amounts zero, ledger text not among the current labels, then a
                                // ledger id already on the voucher.
                                if (spnLedgerAC.getText().toString().equals("")) {
                                    dialogHelper.showMessageDialog("Select a Ledger.", VoucherDetails.this, "OK, Got it!", spnLedgerAC);
                                } else if (txtDr.getText().toString().trim().equals("") && txtCr.getText().toString().trim().equals("")) {
                                    dialogHelper.showMessageDialog("Enter either a Debit amount or Credit amount for this Ledger.", VoucherDetails.this, "OK, Got it!", null);
                                } else if (isZeroAmount(txtDr.getText().toString().trim()) && isZeroAmount(txtCr.getText().toString().trim())) {
                                    dialogHelper.showMessageDialog("Enter either a Debit amount or Credit amount for this Ledger.", VoucherDetails.this, "OK, Got it!", null);
                                } else {
                                    // The dropdown shows labels with balances, so the position is
                                    // found by the full label text and then used to pick the name
                                    // and id.
                                    int position = Arrays.asList(ledgerLabels).indexOf(spnLedgerAC.getText().toString());
                                    if (position < 0) {
                                        dialogHelper.showMessageDialog("Select a Ledger.", VoucherDetails.this, "OK, Got it!", spnLedgerAC);
                                        return;
                                    }
                                    // Duplicates are matched on LedgerId, and a negative result is
                                    // taken to mean the ledger is not yet a line.
                                    int exists = dialogHelper.findIndexByValue(voucherDetails, "LedgerId", (String) ledgerIdMap.get(position));
                                    if (exists < 0) {
                                        JSONObject ledger = (JSONObject) ledgers.get(position);
                                        JSONObject ledger_object = new JSONObject();
                                        ledger_object.put("LedgerId", ledgerIdMap.get(position));
                                        ledger_object.put("LedgerName", ledgerNames[position]);
                                        // Stores the dialog's Dr and Cr text as typed; the redraw
                                        // below shows them normalized through double.
                                        ledger_object.put("Dr", txtDr.getText());
                                        ledger_object.put("Cr", txtCr.getText());
                                        voucherDetails.put(ledger_object);
                                        populateLineItems("");
                                        dlgLedger.dismiss();
                                    } else {
                                        dialogHelper.showMessageDialog("This Ledger has already been added to the voucher.", VoucherDetails.this, "OK, Got it!", null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    dialogHelper.showMessageDialog("Cannot get Ledgers or Ledgers not created. Go to Accounts -> Ledgers to fetch or check the list of ledgers and return. If the problem persists contact your Society manager/admin.",
                            VoucherDetails.this, "OK, Got it!", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed type list; loadLedgersByType compares the ids 1 to 4 as text against each ledger's
     * LedgerTypeId.
     */
    protected void initLedgerTypes() {
        ledgerTypeNames = new String[]{"Assets", "Income", "Liability", "Expense"};
        ledgerTypeIds = new Integer[]{1, 2, 3, 4};
    }

    /**
     * Validates the form, then builds currentVoucher and sends it through submitVoucher. Checks
     * run in order: narration present, totals filled, instrument number and date for voucher types
     * 8 and 6, then debits equal to credits; the first failure shows a message and nothing is
     * sent. In edit mode the lines are rebuilt from the table rows so the PUT carries what is on
     * screen, each with the voucher's id.
     */
    protected void saveVoucher() {

        EditText txtNarration = findViewById(R.id.txtNarration);
        EditText txtInstitution = findViewById(R.id.txtInstDrawn);
        TextView dteVoucherDate = findViewById(R.id.txtVoucherDate);
        TextView dteInstDate = findViewById(R.id.txtInstDate);
        EditText txtVoucherReference = findViewById(R.id.txtInstNo);
        TextView txtTotalDr = findViewById(R.id.txtTotalDr);
        TextView txtTotalCr = findViewById(R.id.txtTotalCr);

        if (txtNarration.getText().toString().trim().equals("")) {
            dialogHelper.showMessageDialog("Enter narration for this Voucher (150 chars)", this, "OK, Got it!", txtNarration);

        } else if ((txtTotalDr.getText().toString().equals("") || txtTotalCr.getText().toString().equals(""))) {

            dialogHelper.showMessageDialog("Please provide Debit/Credit values for Ledgers.", this, "OK, Got it!", txtNarration);

        } else if ((voucherTypeId == 8 || voucherTypeId == 6)
                && (txtVoucherReference.getText().toString().equals("") || dteInstDate.getText().toString().equals(""))) {

            dialogHelper.showMessageDialog("Please provide Instrument No/Date.", this, "OK, Got it!", txtVoucherReference);

        } else if (!debitsEqualCredits()) {

            dialogHelper.showMessageDialog("Debit/Credit values do not match", this, "OK, Got it!", txtNarration);
        } else {
            try {

                if (MyApplication.voucherMode == 2) {
                    //Copy edits from UI to local array before update call
                    TableLayout tbl = findViewById(R.id.tblDrCr);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < tbl.getChildCount(); i++) {

                        JSONObject object = new JSONObject();
                        TableRow row = (TableRow) tbl.getChildAt(i);
                        if (row.getTag().toString().equals("No")) {
                            continue; //Skip blank table
                        }
                        TextView txtLedger = row.findViewById(R.id.txtLedgerName);
                        TextView txtLedgerId = row.findViewById(R.id.txtLedgerId);
                        EditText txtItemDr = row.findViewById(R.id.txtDr);
                        EditText txtItemCr = row.findViewById(R.id.txtCr);
                        // currentVoucher holds the loaded voucher in edit mode, so its VoucherId
                        // is copied onto each line; a JSON error here ends the save with only a
                        // log.
                        object.put("VoucherId", currentVoucher.getString("VoucherId"));
                        object.put("LedgerId", txtLedgerId.getText());
                        object.put("LedgerName", txtLedger.getText());
                        object.put("Dr", txtItemDr.getText());
                        object.put("Cr", txtItemCr.getText());
                        array.put(object);

                    }
                    voucherDetails = array;
                    currentVoucher.put("UpdatedBy", MyApplication.userData.getString("UserId"));
                }
                // A new voucher records the same user as both creator and updater.
                if (MyApplication.voucherMode == 1) {
                    currentVoucher.put("CreatedBy", MyApplication.userData.getString("UserId"));
                    currentVoucher.put("UpdatedBy", MyApplication.userData.getString("UserId"));
                }

                currentVoucher.put("VoucherTypeId", voucherTypeId);
                currentVoucher.put("SocietyId", MyApplication.societyId);
                currentVoucher.put("Narration", txtNarration.getText());
                currentVoucher.put("InstrumentDrawn", txtInstitution.getText());

                // Dates go from the on-screen dd/MM/yyyy form to yyyy-MM-dd for the request.
                DateFormat dfIFrom = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                DateFormat dfITo = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                currentVoucher.put("VoucherDate", dfITo.format(dfIFrom.parse(dteVoucherDate.getText().toString())));
                currentVoucher.put("FYId", yearIds[yearIndex]);

                // With an instrument number but no date, InstrumentDate keeps whatever
                // currentVoucher already holds; with no number both fields are sent empty.
                if (!txtVoucherReference.getText().toString().trim().equals("")) {
                    currentVoucher.put("InstrumentNo", txtVoucherReference.getText().toString());
                    if (!dteInstDate.getText().toString().equals("")) {
                        currentVoucher.put("InstrumentDate", dfITo.format(dfIFrom.parse(dteInstDate.getText().toString())));
                    }
                } else {
                    currentVoucher.put("InstrumentNo", "");
                    currentVoucher.put("InstrumentDate", "");
                }
                currentVoucher.put("VoucherDetails", voucherDetails);
                submitVoucher(currentVoucher);
                // Local state is cleared as soon as the request starts; if the server answers with
                // an error, handleResponse restores both from the request body so the user can
                // correct and resend.
                currentVoucher = new JSONObject();
                voucherDetails = new JSONArray();

            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the voucher as the request body with the auth token in both the query string and the
     * params; mode 1 uses POST and mode 2 PUT, while any other mode keeps the task's default GET,
     * which handleResponse treats as a voucher load.
     */
    protected void submitVoucher(JSONObject vchr) {
        URL url;
        try {
            url = new URL("https://api.housing.example/api/voucher?_AuthToken=" + MyApplication.authToken);

            HashMap params = new HashMap();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            VoucherRequestTask vrt = new VoucherRequestTask();
            vrt.url = url;
            vrt.params = params;
            vrt.requestBody = vchr;
            vrt.progressMessage = "Saving Voucher...";

            if (MyApplication.voucherMode == 1) {
                vrt.httpMethod = "POST";
            }

            if (MyApplication.voucherMode == 2) {
                vrt.httpMethod = "PUT";
            }

            vrt.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults the voucher date to today when empty and wires the end icons of both date fields to
     * date pickers. The voucher picker is limited from the active financial year's start to the
     * moment of setup; the instrument picker has no limits. Both open on today's date and write
     * the choice as dd/MM/yyyy. yearStartDates must be loaded first, as onCreate does.
     */
    protected void setupDatePickers() {

        TextInputLayout dteVcr = findViewById(R.id.dteVcr);
        TextInputLayout dteIns = findViewById(R.id.dteIns);
        TextView txtVoucherDate = findViewById(R.id.txtVoucherDate);
        TextView txtInstDate = findViewById(R.id.txtInstDate);
        Calendar startDate = Calendar.getInstance(); //... from current financial year
        if (txtVoucherDate.getText().toString().equals("")) {
            DateFormat dfIFrom = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            txtVoucherDate.setText(dfIFrom.format(startDate.getTime()));
        }

        DateFormat dfIFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // A parse failure leaves startDate at the current time, which then becomes the
            // earliest date the voucher picker allows.
            startDate.setTime(dfIFrom.parse(yearStartDates[yearIndex]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar endDate = Calendar.getInstance();

        dteVcr.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                final DatePickerDialog datePickerDialog = new DatePickerDialog(VoucherDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, so one is added; day 5 and month index 0
                        // become 05 and 01, giving the dd/MM/yyyy text that saveVoucher parses.
                        String strDay = String.valueOf(dayOfMonth);
                        if (String.valueOf(dayOfMonth).length() < 2) {
                            strDay = "0" + dayOfMonth;
                        }
                        String strMonth = String.valueOf(monthOfYear + 1);
                        if (String.valueOf(monthOfYear + 1).length() < 2) {
                            strMonth = "0" + (monthOfYear + 1);
                        }
                        txtVoucherDate.setText(strDay + "/" + strMonth + "/" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                // endDate was captured when the pickers were set up, so the voucher date cannot be
                // later than that moment.
                datePickerDialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
                datePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
            }
        });

        dteIns.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(VoucherDetails.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Same zero padding as the voucher picker, so the instrument date also
                        // reaches saveVoucher as dd/MM/yyyy.
                        String strDay = String.valueOf(dayOfMonth);
                        if (String.valueOf(dayOfMonth).length() < 2) {
                            strDay = "0" + dayOfMonth;
                        }
                        String strMonth = String.valueOf(monthOfYear + 1);
                        if (String.valueOf(monthOfYear + 1).length() < 2) {
                            strMonth = "0" + (monthOfYear + 1);
                        }
                        txtInstDate.setText(strDay + "/" + strMonth + "/" + year);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
    }

    /**
     * For a new voucher, adds the default bank or cash ledger as a zero line according to
     * voucherRules, then draws the table in DefaultLedgers mode. The ids come from the
     * DEFAULT_BANK_LEDGERID and DEFAULT_CASH_LEDGERID settings, with an empty setting meaning 0.
     */
    protected void loadDefaultLedgers() {
        String bankLId = dialogHelper.getOtherSetting("DEFAULT_BANK_LEDGERID");
        if (bankLId.equals("")) {
            bankLedgerId = 0L;
        } else {
            bankLedgerId = Long.parseLong(bankLId);
        }

        String cashLId = dialogHelper.getOtherSetting("DEFAULT_CASH_LEDGERID");
        if (cashLId.equals("")) {
            cashLedgerId = 0L;
        } else {
            cashLedgerId = Long.parseLong(cashLId);
        }

        // Each non-empty rule's text before the first dash sets one flag and clears the other, so
        // the last Cash or Bank rule decides: Cash-Cr;Bank-Dr adds only the bank line, and at most
        // one default line is added.
        boolean hasBank = false;
        boolean hasCash = false;
        String[] cashBank = voucherRules.split(";");
        for (int i = 0; i < cashBank.length; i++) {
            if (!cashBank[i].equals("")) {
                String[] rules = cashBank[i].split("-");
                for (int j = 0; j < rules.length; j++) {
                    switch (rules[0]) {
                        case "Cash": {
                            hasBank = false;
                            hasCash = true;
                            break;
                        }
                        case "Bank": {
                            hasBank = true;
                            hasCash = false;
                            break;
                        }
                    }
                }
            }
        }
        if (hasBank && bankLedgerId > 0) {
            JSONObject ledger = new JSONObject();
            try {
                ledger.put("LedgerId", bankLedgerId);
                String bId = String.valueOf(bankLedgerId);
                int i = -1;
                // The name is found by searching ledgerIdMap values for the id as text; when the
                // id is not among the loaded ledgers no line is added.
                for (Map.Entry<Integer, String> entry : ledgerIdMap.entrySet()) {
                    if (bId.equals(entry.getValue())) {
                        i = entry.getKey();
                        break;
                    }
                }

                if (i >= 0) {
                    ledger.put("LedgerName", ledgerNames[i]);
                    ledger.put("Dr", "0.0");
                    ledger.put("Cr", "0.0");
                    voucherDetails.put(ledger);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (hasCash && cashLedgerId > 0) {
            JSONObject ledger = new JSONObject();
            try {
                ledger.put("LedgerId", cashLedgerId);
                String cId = String.valueOf(cashLedgerId);
                int i = -1;
                for (Map.Entry<Integer, String> entry : ledgerIdMap.entrySet()) {
                    if (cId.equals(entry.getValue())) {
                        i = entry.getKey();
                        break;
                    }
                }

                if (i >= 0) {
                    ledger.put("LedgerName", ledgerNames[i]);
                    ledger.put("Dr", "0.0");
                    ledger.put("Cr", "0.0");
                    voucherDetails.put(ledger);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        populateLineItems("DefaultLedgers"); // Passing value for these 2 default ledgers
    }

    /**
     * Shows the society's short name in the greeting, or a generic greeting when no society data
     * is loaded.
     */
    protected void showWelcome() {
        TextView txtUserName = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtUserName.setText("Welcome to App Society");
        } else {
            try {
                txtUserName.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the parallel ledgerNames, ledgerLabels and ledgerIdMap from MyApplication.ledgerData,
     * keeping only ledgers whose LedgerTypeId equals type as text, or all of them when type is 0.
     * A JSON or date error stops the build midway with only a log.
     */
    protected void loadLedgersByType(long type) {
        try {
            ledgers = MyApplication.ledgerData.getJSONArray("Ledgers");

            JSONArray filteredArr = new JSONArray();

            if (type == 0) {
                filteredArr = MyApplication.ledgerData.getJSONArray("Ledgers");
            } else {

                for (int i = 0; i < MyApplication.ledgerData.getJSONArray("Ledgers").length(); i++) {
                    JSONObject chkObj = MyApplication.ledgerData.getJSONArray("Ledgers").getJSONObject(i);
                    if (chkObj.getString("LedgerTypeId").equals(String.valueOf(type))) {
                        filteredArr.put(chkObj);
                    }
                }
            }
            ledgerNames = new String[filteredArr.length()];
            ledgerLabels = new String[filteredArr.length()];
            //Get balance dates for each ledger and show to user
            for (int i = 0; i < filteredArr.length(); i++) {
                // Each label reads name - Rs. balance (date): a positive Balance shows its value
                // with Dr, zero or negative shows its absolute value with Cr, so -1200 gives
                // 1200.0 Cr and 500 gives 500.0 Dr; BalanceDate is shown as dd/MM/yyyy.
                JSONObject ledgObj = filteredArr.getJSONObject(i);
                DateFormat dfIFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                DateFormat dfITo = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

                //Show absolute values with Cr or Dr labels
                String balance = Double.parseDouble(ledgObj.getString("Balance")) > 0 ? Math.abs(Double.parseDouble(ledgObj.getString("Balance"))) + " Dr" : Math.abs(Double.parseDouble(ledgObj.getString("Balance"))) + " Cr";
                String balDate = dfITo.format(dfIFrom.parse(ledgObj.getString("BalanceDate")));
                String descr = ledgObj.getString("LedgerName") + " - Rs. " + balance + " (" + balDate + ")";
                ledgerLabels[i] = descr;
                ledgerNames[i] = ledgObj.getString("LedgerName");
                // Ids are kept as strings, which is also how lines added through the dialog store
                // LedgerId.
                ledgerIdMap.put(i, ledgObj.getString("LedgerId"));
            }
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the Dr and Cr fields of every table row, counting empty or unparsable text as 0, and
     * shows both totals. It then sets the smaller side's extra amount to the shortfall and zeroes
     * the other: Dr 1000 against Cr 400 gives extraCredit 600 and extraDebit 0. Equal totals leave
     * both at the total, so 500 and 500 prefill 500 on each side. These double sums serve display
     * only; debitsEqualCredits decides balance on save.
     */
    protected void updateTotals() {
        //Sum the debits and credits of all rows
        TableLayout tbl = findViewById(R.id.tblDrCr);
        if (tbl.getChildCount() > 0) {
            double totalDr = 0.0;
            double totalCr = 0.0;
            for (int i = 0; i < tbl.getChildCount(); i++) {
                TableRow row = (TableRow) tbl.getChildAt(i);
                EditText txtDrL = row.findViewById(R.id.txtDr);
                EditText txtCrL = row.findViewById(R.id.txtCr);
                double dr = txtDrL.getText().toString().equals("") ? 0 : parseAmountOrZero(txtDrL.getText().toString());
                double cr = txtCrL.getText().toString().equals("") ? 0 : parseAmountOrZero(txtCrL.getText().toString());
                totalDr += dr;
                totalCr += cr;
            }
            extraDebit = totalDr;
            extraCredit = totalCr;
            if (totalDr > totalCr) {
                extraCredit = Math.abs(totalDr - totalCr);
                extraDebit = 0;
            } else if (totalCr > totalDr) {
                extraDebit = Math.abs(totalCr - totalDr);
                extraCredit = 0;
            }
            // totalDebitView and totalCreditView are assigned in onCreate before any line is
            // drawn, which this relies on.
            totalDebitView.setText(String.valueOf(totalDr));
            totalCreditView.setText(String.valueOf(totalCr));
        } else {
            totalDebitView.setText("0.0");
            totalCreditView.setText("0.0");
        }
    }

    /**
     * Returns the parsed value, or 0 for text such as 12a that is not a number.
     */
    private double parseAmountOrZero(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns true only for text that parses to zero; text that does not parse counts as non-zero.
     */
    private boolean isZeroAmount(String text) {
        try {
            return Double.parseDouble(text) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Parses the trimmed text as an exact decimal; empty or non-numeric text counts as zero.
     */
    private BigDecimal toAmount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Sums every non-placeholder row in BigDecimal and compares with compareTo, which ignores
     * scale: 250.0 against 250 counts as equal, and 0.1 plus 0.2 against 0.3 balances exactly,
     * where double addition would give 0.30000000000000004.
     */
    private boolean debitsEqualCredits() {
        TableLayout tbl = findViewById(R.id.tblDrCr);
        BigDecimal totalDr = BigDecimal.ZERO;
        BigDecimal totalCr = BigDecimal.ZERO;
        for (int i = 0; i < tbl.getChildCount(); i++) {
            View row = tbl.getChildAt(i);
            if ("No".equals(row.getTag())) {
                continue;
            }
            EditText txtDrL = row.findViewById(R.id.txtDr);
            EditText txtCrL = row.findViewById(R.id.txtCr);
            totalDr = totalDr.add(toAmount(txtDrL.getText().toString()));
            totalCr = totalCr.add(toAmount(txtCrL.getText().toString()));
        }
        return totalDr.compareTo(totalCr) == 0;
    }

    /**
     * Set in onCreate; updateTotals writes to them on every recalculation.
     */
    TextView totalDebitView;
    TextView totalCreditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_details);

        // Voucher type, rules, year and mode are read from static MyApplication fields; only the
        // edit position comes from the pos extra of the intent.
        yearIndex = MyApplication.financialYearIndex;
        voucherTypeId = MyApplication.voucherTypeId;
        voucherRules = MyApplication.voucherLedgerFilter;
        screenTitle = MyApplication.voucherTypeName + " Details";
        setTitle(screenTitle);
        if (MyApplication.voucherMode == 2) {
            editPosition = getIntent().getIntExtra("pos", 0);
        }

        CrashReporter cr = new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVoucher();
            }
        });

        Button btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoucherDetails.this.finish();
            }
        });

        Button btnAddItem = findViewById(R.id.btnAddLedger);
        btnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLedgerDialog(v);
            }
        });

        //Populate with entire list of Ledgers
        loadLedgersByType(0);
        // The full ledger list loaded just above fills ledgerIdMap, which loadDefaultLedgers
        // searches for the default ids.
        initLedgerTypes(); //Create list of categories

        // Load the financial years
        loadFinancialYears();
        // Must follow loadFinancialYears, since it reads yearStartDates[yearIndex].
        setupDatePickers();

        // Assigned before any lines load, because drawing rows calls updateTotals, which writes to
        // these views.
        totalDebitView = findViewById(R.id.txtTotalDr);
        totalCreditView = findViewById(R.id.txtTotalCr);

        // Edit mode fetches the voucher asynchronously; create mode adds the default cash or bank
        // line and starts an empty voucher body.
        if (MyApplication.voucherMode == 2) {
            loadVoucher();
        } else if (MyApplication.voucherMode == 1) {
            loadDefaultLedgers();
            currentVoucher = new JSONObject();
        }
        showWelcome();
        // Keeps the soft keyboard from showing when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs one HTTP request off the UI thread: the caller sets url, params, httpMethod, an
     * optional requestBody and progressMessage, then calls execute. A non-cancelable loading
     * dialog covers the request, and handleResponse deals with the result on the UI thread,
     * branching on httpMethod. A new task is created for each request, since an AsyncTask runs
     * only once.
     */
    class VoucherRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public JSONObject requestBody;
        HttpRequester apiClient;
        public HashMap params;
        public String httpMethod = "GET";
        public String progressMessage = "";
        /**
         * Built with the activity as context when the task is created; onPreExecute shows it with
         * the caller's message.
         */
        LoadingDialog progressDialog = new LoadingDialog(VoucherDetails.this);

        @Override
        protected JSONObject doInBackground(Void... voids) {
            return callApi(voids);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.showDialog();
            progressDialog.setCancelable(false);
            super.onPreExecute();
            // The client is created here on the UI thread and then used from doInBackground.
            apiClient = new HttpRequester();
        }

        /**
         * Passes the activity as context with the request; the returned JSON is read for Status
         * and, on success, a Vouchers array.
         */
        protected JSONObject callApi(Void... voids) {
            return apiClient.requestObject(url.toString(), this.httpMethod, this.params, this.requestBody, VoucherDetails.this);
        }

        /**
         * On OK, a GET shows the first returned voucher and stores it as the selected voucher; a
         * PUT replaces the list item at editPosition and a POST appends it, then the list is
         * refreshed and the screen closes. An Authentication Failed status closes the screen with
         * a toast. Any other status shows the server message and, for requests that carried a
         * body, puts the sent voucher and its lines back so saving can be retried.
         */
        protected void handleResponse(final JSONObject result) {
            try {
                progressDialog.dismiss();
                if (result.getString("Status").equals("OK")) {
                    //Define post processing for each request type
                    if (this.httpMethod.equals("GET")) {
                        progressDialog.dismiss();
                        // Becomes the base for a later PUT, so its id and the fields saveVoucher
                        // leaves alone are resent on save.
                        currentVoucher = result.getJSONArray("Vouchers").getJSONObject(0);
                        MyApplication.selectedVoucher = currentVoucher;
                        showVoucher(MyApplication.selectedVoucher);
                    }

                    if (httpMethod.equals("PUT")
                            || httpMethod.equals("POST")) {

                        currentVoucher = result.getJSONArray("Vouchers").getJSONObject(0);
                        if (httpMethod.equals("PUT")) {
                            // The list adapter reached through Voucher is updated in place, so
                            // editPosition must still match this voucher's place in it.
                            Voucher.voucherAdapter.updateItem(editPosition, currentVoucher);
                        }
                        if (httpMethod.equals("POST")) {
                            Voucher.voucherAdapter.addItem(currentVoucher);
                        }
                        Voucher.voucherAdapter.notifyDataSetChanged();
                        progressDialog.dismiss();
                        VoucherDetails.this.finish();
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {

                    Toast.makeText(VoucherDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    VoucherDetails.this.finish();

                } else {
                    dialogHelper.showMessageDialog(result.getString("StatusMessage"),
                            VoucherDetails.this, "OK, got it!", null);
                    if (requestBody != null) {
                        currentVoucher = requestBody;
                        voucherDetails = requestBody.getJSONArray("VoucherDetails");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
