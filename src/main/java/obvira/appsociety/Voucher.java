/*
 * Lists the vouchers of one voucher type for a chosen financial year and date range, and lets the
 * user add, view, edit, delete, post or unpost them. onCreate copies the voucher type from
 * MyApplication statics. It then fills the financial-year dropdown from the society data, which
 * also sets the default dates and the date picker bounds, and shows an empty list until the go
 * image is tapped. Each server call builds a URL and a parameter map and hands them to a
 * RequestTask. The task shows a loading dialog, sends the request off the main thread, then routes
 * the JSON reply by its method and action string back into the list or to another screen. The
 * selected voucher, financial year index and voucher mode reach other screens through
 * MyApplication statics, not intent extras.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one voucher type; it is also the search box's query listener, so typed text filters
 * the current list.
 */
public class Voucher extends BaseActivity implements SearchView.OnQueryTextListener {
    /**
     * Id of the view that last opened the context menu, set in onCreateContextMenu.
     */
    long contextViewId = 0;

    /**
     * Four parallel arrays filled by loadFinancialYears from the society's FinancialYears list, so
     * index i in each describes the same year. The year's index is found by looking up the
     * dropdown text in fyShortDescs and is then used to read fyDateFrom and fyDateTo. If a
     * JSONException is thrown before allocation, they stay null.
     */
    String[] fyShortDescs = null;
    /**
     * Dates kept as "yyyy-MM-dd" strings, the pattern that setupDatePickers and setDefaultDates
     * parse them with.
     */
    String[] fyDateFrom = null;
    String[] fyDateTo = null;
    /**
     * FYId values parsed to Integer so the current financial year's position can be found with
     * indexOf.
     */
    Integer[] fyIds = null;
    /**
     * These three are copied from MyApplication in onCreate and then used for requests, the title
     * and the choice of detail screen.
     */
    long voucherTypeId = 0;
    /**
     * The value "None" sends add and edit to VoucherDetails; any other value sends them to
     * VoucherDetailsStd.
     */
    String mainLedgerType = "";
    String voucherType = "";

    ArrayAdapter yearAdapter;
    AutoCompleteTextView fyDropdown = null;
    /**
     * Shared helper for the "VR" permission checks and for every message dialog on this screen.
     */
    static SocietyActivity dialogs = new SocietyActivity();

    ListView voucherList;
    /**
     * Replaced with a new adapter on each showVouchers call; the context menu, search filtering
     * and row refreshes all act on whichever adapter is current.
     */
    public static JsonListAdapter voucherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics are restored before they are copied into fields below, so a recreated
        // activity still knows its voucher type and ledger filter.
        if (savedInstanceState != null){
            MyApplication.voucherTypeName = savedInstanceState.getString("VoucherType");
            MyApplication.voucherTypeId = savedInstanceState.getLong("VoucherTypeId");
            MyApplication.voucherLedgerFilter = savedInstanceState.getString("MainLedgerType");
        }
        setContentView(R.layout.activity_voucher);
        voucherType = MyApplication.voucherTypeName;
        voucherTypeId = MyApplication.voucherTypeId;
        mainLedgerType = MyApplication.voucherLedgerFilter;
        setTitle(voucherType);

        // The reporter is created for its side effect only; the instance is not stored.
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Order matters: the dropdown must be found before loadFinancialYears uses it.
        // setupDatePickers reads the dropdown text to pick the year whose bounds it uses, so it
        // must run after the year is set.
        fyDropdown = (AutoCompleteTextView) findViewById(R.id.spnFY);
        loadFinancialYears();
        setupDatePickers();
        showWelcome();
        // A null wrapper installs an empty adapter, so the list, search and context menu have an
        // adapter before any request returns.
        showVouchers(null);

        ImageView go = (ImageView)findViewById(R.id.imgGo);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the voucher type field and whatever dates are shown when tapped; the reply
                // replaces the whole list.
                loadVouchers(voucherTypeId);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu titles added here are plain strings that onContextItemSelected compares
        // against, so both places must use the same text.
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Kept in a static so onContextItemSelected, and the screens it opens, see the same
            // voucher.
            MyApplication.selectedVoucher = (JSONObject)voucherAdapter.getItem(info.position);
            menu.setHeaderTitle(MyApplication.selectedVoucher.getString("VoucherNo"));
            if (dialogs.canEdit("VR")) {
                menu.add("Edit");
            }
            if (dialogs.canDelete("VR")) {
                menu.add("Delete");
            }
            // Posted is compared as text: only the exact string "false" offers Post, and any other
            // value, such as "true", offers UnPost.
            if (MyApplication.selectedVoucher.getString("Posted").equals("false")) {
                if (dialogs.canPost("VR")){
                    menu.add("Post");
                }
            } else {
                if (dialogs.canPost("VR")){
                    menu.add("UnPost");
                }
            }
            contextViewId = v.getId();
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The list position from this info is passed to the edit screen and to post or unpost, so
        // the reply updates that row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        try {
            JSONObject voucherSelected = MyApplication.selectedVoucher;
            // Deletion is offered only for unposted vouchers; a posted one gets a message instead.
            if (item.getTitle().equals("Delete")){
                if (voucherSelected.has("VoucherId")) {
                    final long voucherId = Long.parseLong(voucherSelected.getString("VoucherId"));

                    if (MyApplication.selectedVoucher.getString("Posted").equals("false")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Confirm Deletion");
                        builder.setMessage("Press OK if you want to proceed with deletion or Cancel to return back.");

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // Create the AlertDialog object and show it
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // The OK handler is replaced after showing so the dialog closes only after deletion starts
                        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is removed and the list redrawn as soon as the request
                                // is started, not when it finishes. An OK reply to a DELETE does
                                // nothing beyond closing the loading dialog; any other status
                                // shows its message.
                                deleteVoucher(voucherId);
                                voucherAdapter.removeItem(voucherId);
                                voucherAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        dialogs.showMessageDialog("A posted Voucher can't be deleted.", this, "OK, Got It!", null);
                    }
                }
            }

            // Voucher mode 2 is used for editing, and the add path sets 1. Editing needs an
            // unposted voucher and both ledger and ledger group data already loaded.
            if (item.getTitle().equals("Edit")){
                MyApplication.voucherMode = 2;
                if (voucherSelected.getString("Posted").equals("false")){
                    if (MyApplication.ledgerData != null && MyApplication.ledgerGroupData != null){
                        // This is the index of the dropdown text in fyShortDescs, or -1 if the
                        // text matches none.
                        MyApplication.financialYearIndex = Arrays.asList(fyShortDescs).indexOf(fyDropdown.getText().toString());
                        // Overwrites the static voucher type with the selected voucher's own type
                        // before the detail screen opens.
                        MyApplication.voucherTypeId = Long.parseLong(voucherSelected.getString("VoucherTypeId"));

                        if (mainLedgerType.equals("None")) {
                            Intent vouchers = new Intent(this, obvira.appsociety.VoucherDetails.class);
                            vouchers.putExtra("pos", info.position);
                            startActivity(vouchers);
                        } else {
                            Intent vouchers = new Intent(this, obvira.appsociety.VoucherDetailsStd.class);
                            vouchers.putExtra("pos", info.position);
                            startActivity(vouchers);
                        }

                    } else {
                        dialogs.showMessageDialog("Still retrieving ledgers.... please try again after a few seconds.", this, "OK, Got It!", null);
                    }
                } else {
                    dialogs.showMessageDialog("A voucher can't be edited after it has been Posted.", this, "OK, Got It!", null);
                }
            }
            // Post and UnPost pass the voucher and its list position, so the reply can replace
            // that row through refreshVoucher.
            if (item.getTitle().equals("Post")){
                if (voucherSelected.has("VoucherId")) {
                    postVoucher(voucherSelected, info.position);
                }
            }
            if (item.getTitle().equals("UnPost")){
                if (voucherSelected.has("VoucherId")) {
                    unpostVoucher(voucherSelected, info.position);
                }
            }

        } catch (JSONException je){
            je.printStackTrace();
        }
        // The titles differ, so at most one branch above runs before the result of the superclass
        // call is returned.
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates the menu, tints the new-voucher and PDF icons white, and connects the search view
     * to this activity's query callbacks.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_voucher, menu);

        MenuItem line1 = menu.findItem(R.id.action_new_voucher);
        line1.getIcon().setTint(android.graphics.Color.WHITE);

        MenuItem line2 = menu.findItem(R.id.action_pdf);
        line2.getIcon().setTint(android.graphics.Color.WHITE);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_searchvouchers).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        Context context = searchView.getContext();
        // Looks up the platform's search text field by resource name so its text can be shown in
        // white against the toolbar.
        int id = context.getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView)searchView.findViewById(id);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        return true;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves exactly like the back button.
        this.onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        android.widget.TextView txtDateFrom = (android.widget.TextView) findViewById(R.id.txtDateFrom);
        if (id == R.id.action_new_voucher){
            if (dialogs.canAdd("VR")){
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
                Calendar cal = Calendar.getInstance();
                try {
                    // A new voucher is refused when the from-date is after the present moment. The
                    // from-date is always inside the chosen year, so a from-date that is still
                    // ahead means a year later than the current one.
                    if (inputFormat.parse(txtDateFrom.getText().toString()).after(cal.getTime())){
                        dialogs.showMessageDialog("Change the Financial Year to current or past financial year as voucher for future financial can't be created.",
                                this, "OK! Got It", null);
                    } else {
                        MyApplication.voucherMode = 1;
                        // The chosen year's index is saved for the detail screen, as in the edit
                        // path.
                        MyApplication.financialYearIndex = Arrays.asList(fyShortDescs).indexOf(fyDropdown.getText().toString());

                        // Only ledger group data is required here, whereas Edit also waits for
                        // ledgerData.
                        if (MyApplication.ledgerGroupData != null) {
                            if (mainLedgerType.equals("None")) {
                                Intent vouchers = new Intent(this, obvira.appsociety.VoucherDetails.class);
                                startActivity(vouchers);
                            } else {
                                Intent vouchers = new Intent(this, obvira.appsociety.VoucherDetailsStd.class);
                                startActivity(vouchers);
                            }
                        } else {
                            dialogs.showMessageDialog("Ledger Groups are being prepared. Please try after a few seconds.", this, "OK, Got It!", null);
                        }
                    }
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            } else {
                Toast.makeText(this, "You don't have permissions to add a voucher", Toast.LENGTH_LONG).show();
            }
            // Returns true without calling super, unlike the PDF branch.
            return true;
        } else if (id == R.id.action_pdf){
            android.widget.TextView txtDateFrom1 = (android.widget.TextView) findViewById(R.id.txtDateFrom);
            android.widget.TextView txtDateTo = (android.widget.TextView) findViewById(R.id.txtDateTo);
            // END parses the displayed dd/MM/yyyy text, and DF rewrites it as yyyy-MM-dd for the
            // server, so "05/03/yyyy" becomes "yyyy-03-05".
            final java.text.SimpleDateFormat DF = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            final java.text.SimpleDateFormat END = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);

            // The outer object carries the recipient and user taken from userData. The nested
            // _VoucherReportInput carries the voucher type and date range, so the report covers
            // the same filter as the list.
            JSONObject main = new JSONObject();
            try {
                main.put("SocietyId", MyApplication.societyId);
                main.put("PDFInputType", "voucherlist");
                main.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                main.put("FileSuffix", "voucher");
                main.put("UserId", MyApplication.userData.getString("UserId"));

                JSONObject voucherReport = new JSONObject();
                voucherReport.put("PDFInputType", "voucherlist");
                voucherReport.put("SocietyId", MyApplication.societyId);
                voucherReport.put("VoucherTypeId", voucherTypeId);
                voucherReport.put("VoucherTypeDesc", voucherType);
                voucherReport.put("DateFrom", DF.format(END.parse(txtDateFrom1.getText().toString())));
                voucherReport.put("DateTo", DF.format(END.parse(txtDateTo.getText().toString())));

                main.put("_VoucherReportInput", voucherReport);
                emailReport(main);
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }

        // The PDF branch and unknown items fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the search view's default handling; filtering is done
        // as the text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Without an adapter the text is consumed and nothing is filtered.
        if (voucherAdapter == null) return true;
        voucherAdapter.filterType = "Vouchers";
        voucherAdapter.getFilter().filter(newText);
        return true;
    }

    /**
     * Each access walks _Society.FinancialYears again, and each array is sized to that list's
     * length. Every entry needs FYShortDesc, a numeric FYId, DateFrom and DateTo; a missing key
     * stops the loop and leaves the later slots null.
     */
    private void loadFinancialYears() {
        try {
            fyShortDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateFrom = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
            fyDateTo = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];

            for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); i++) {
                JSONObject o = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(i);
                fyShortDescs[i] = o.getString("FYShortDesc");
                fyIds[i] = Integer.parseInt(o.getString("FYId"));
                fyDateFrom[i] = o.getString("DateFrom");
                fyDateTo[i] = o.getString("DateTo");
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The dropdown is wired only when at least one year was read.
        if (fyShortDescs != null && fyShortDescs.length > 0){
            yearAdapter = new ArrayAdapter(this, R.layout.spinner, fyShortDescs);
            fyDropdown.setAdapter(yearAdapter);
            fyDropdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fyDropdown.showDropDown();
                }
            });

            // Picking a year resets the dates and shows the hint. It also rebuilds the pickers,
            // because each setupDatePickers call fixes the year index its listeners use.
            fyDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setDefaultDates();
                    showPlayHint();
                    setupDatePickers();
                }
            });

            fyDropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        fyDropdown.showDropDown();
                    }else{
                        fyDropdown.dismissDropDown();
                    }
                }
            });

            try {
                // Passing false sets the text without filtering or opening the dropdown.
                fyDropdown.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
            } catch (JSONException je){
                je.printStackTrace();
            }

            try{
                // Fires the item listener by hand so the current year gets the same setup as a
                // user choice. The position passed is the index of the current FYId in fyIds, but
                // the listener ignores its arguments and works from the dropdown text, so null
                // parent and view are accepted.
                fyDropdown.getOnItemClickListener().onItemClick(null, null, Arrays.asList(fyIds).indexOf(Integer.parseInt(MyApplication.currentFinancialYear.getString("FYId"))), 0);
            } catch (JSONException je){
                je.printStackTrace();
            }
        }
    }

    /**
     * Sends a DELETE with only the society id and token. No action is set, so an OK reply needs no
     * routing in handleResponse.
     */
    private void deleteVoucher(Long id) {
        try {
            String urlString = "https://api.housing.example/api/Voucher/" + id;
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.method = "DELETE";
            rt.loadingMessage = "Deleting Voucher...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me) {
            me.printStackTrace();
        }
    }

    /**
     * Same endpoint as unpostVoucher; only _IdType "Post" and the action differ. The voucher JSON
     * is sent as the body, and _PostedBy records the current user.
     */
    private void postVoucher(org.json.JSONObject voucher, int pos) {
        try {
            String urlString = "https://api.housing.example/api/postvoucher/" + voucher.getString("VoucherId");
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_PostedBy", MyApplication.userData.getString("UserId"));
            params.put("_IdType", "Post");

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.body = voucher;
            rt.method = "GET";
            rt.position = pos;
            rt.action = "POSTVOUCHER";
            rt.loadingMessage = "Posting Voucher...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Mirrors postVoucher with _IdType "UnPost". The UNPOSTVOUCHER reply is also handled by
     * refreshVoucher at the given position.
     */
    private void unpostVoucher(org.json.JSONObject voucher, int pos) {
        try {
            String urlString = "https://api.housing.example/api/postvoucher/" + voucher.getString("VoucherId");
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_PostedBy", MyApplication.userData.getString("UserId"));
            params.put("_IdType", "UnPost");

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.body = voucher;
            rt.method = "GET";
            rt.position = pos;
            rt.action = "UNPOSTVOUCHER";
            rt.loadingMessage = "UnPosting Voucher...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (JSONException je){
            je.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("VoucherType", MyApplication.voucherTypeName);
        outState.putLong("VoucherTypeId", MyApplication.voucherTypeId);
        outState.putString("MainLedgerType", MyApplication.voucherLedgerFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        MyApplication.voucherTypeName = savedInstanceState.getString("VoucherType");
        MyApplication.voucherTypeId = savedInstanceState.getLong("VoucherTypeId");
        MyApplication.voucherLedgerFilter  = savedInstanceState.getString("MainLedgerType");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Converts the displayed dd/MM/yyyy dates to yyyy-MM-dd and asks for the list with
     * _HideDetails set. If either date fails to parse, no request is sent. The reply, with action
     * vouchertype, is handed to showVouchers, which replaces the whole adapter.
     */
    protected void loadVouchers(long voucherTypeId) {
        DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        android.widget.TextView txtDateFrom = (android.widget.TextView)findViewById(R.id.txtDateFrom);
        android.widget.TextView txtDateTo = (android.widget.TextView)findViewById(R.id.txtDateTo);

        try{
            String urlString = "https://api.housing.example/api/voucher/" + voucherTypeId;
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "VoucherTypeId");
            params.put("_DateFrom", dbFormat.format(displayFormat.parse(txtDateFrom.getText().toString())));
            params.put("_DateTo", dbFormat.format(displayFormat.parse(txtDateTo.getText().toString())));
            params.put("_HideDetails", "true");

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.method = "GET";
            rt.action = "vouchertype";
            rt.loadingMessage = "Getting Vouchers...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me){
            me.printStackTrace();
        } catch (ParseException pe){
            pe.printStackTrace();
        }
    }

    /**
     * Fetches a single voucher by id, with _IdType VoucherId and the same date range. The reply's
     * first voucher becomes MyApplication.selectedVoucher, and VoucherView opens with the list
     * position.
     */
    protected void loadVoucherDetails(long voucherId, int pos) {
        DateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        DateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        android.widget.TextView txtDateFrom = (android.widget.TextView)findViewById(R.id.txtDateFrom);
        android.widget.TextView txtDateTo = (android.widget.TextView)findViewById(R.id.txtDateTo);

        try{
            String urlString = "https://api.housing.example/api/voucher/" + voucherId;
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_DateFrom", dbFormat.format(displayFormat.parse(txtDateFrom.getText().toString())));
            params.put("_DateTo", dbFormat.format(displayFormat.parse(txtDateTo.getText().toString())));
            params.put("_IdType", "VoucherId");

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.method = "GET";
            rt.action = "voucher";
            rt.position = pos;
            rt.loadingMessage = "Getting Voucher...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me){
            me.printStackTrace();
        } catch (ParseException pe){
            pe.printStackTrace();
        }
    }

    /**
     * The token travels in the query string and the parameter map is empty. The report object is
     * the POST body, and the reply's StatusMessage is shown in a dialog.
     */
    protected void emailReport(org.json.JSONObject reportObject) {
        try{
            String urlString = "https://api.housing.example/api/pdfrequest?_AuthToken=" + MyApplication.authToken;
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<>();

            RequestTask rt = new RequestTask();
            rt.url = url;
            rt.params = params;
            rt.method = "POST";
            rt.action = "EmailReport";
            rt.body =  reportObject;
            rt.loadingMessage = "Sending Email...";
            rt.execute(new Void[0]);
        } catch (MalformedURLException me){
            me.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter on each call. A null wrapper, or a missing or null "Vouchers" entry,
     * gives an empty list rather than an error.
     */
    protected void showVouchers(JSONObject vouchersWrapper){
        voucherList = (ListView) findViewById(R.id.lvvoucher);

        JSONArray vouchers = new JSONArray();
        try {
            if (vouchersWrapper != null && !vouchersWrapper.isNull("Vouchers")) {
                vouchers = vouchersWrapper.getJSONArray("Vouchers");
            }
            voucherAdapter = new JsonListAdapter(this, vouchers);
            voucherAdapter.layoutName = "activity_voucher_item";
            voucherAdapter.listType = "Vouchers";
            voucherAdapter.headerView = findViewById(android.R.id.content).getRootView();
            voucherAdapter.idKey = "VoucherId";
            voucherList.setAdapter(voucherAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tapping a row records it as selected and fetches its full details with the row position,
        // so the reply can open the view screen for that row.
        voucherList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject voucher = (JSONObject)parent.getAdapter().getItem(position);
                MyApplication.selectedVoucher = voucher;
                try {
                    loadVoucherDetails(Long.parseLong(voucher.getString("VoucherId")), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Registering each time keeps the long-press menu active for the list.
        registerForContextMenu(voucherList);
    }

    /**
     * Replaces row pos with the first voucher in the reply. An empty array leaves the list
     * unchanged, and a missing "Vouchers" key is caught as a JSONException.
     */
    protected void refreshVoucher(JSONObject vouchersWrapper, int pos){
        try {
            JSONArray vouchers = vouchersWrapper.getJSONArray("Vouchers");
            if (vouchers.length() > 0){
                JSONObject item = vouchers.getJSONObject(0);
                voucherAdapter.updateItem(pos, item);
                voucherAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after each year choice, because changing the year does not reload the list until the
     * go image is tapped.
     */
    protected void showPlayHint(){
        Toast.makeText(this, "Hit the Play button to get list of vouchers matching the specified criteria.", Toast.LENGTH_LONG).show();
    }

    /**
     * fyId is computed once, from the dropdown text at the time of the call, and captured by both
     * listeners. That is why the year listener calls this again after each change.
     */
    protected void setupDatePickers(){
        final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        final android.widget.TextView dateTextFrom = (android.widget.TextView) findViewById(R.id.txtDateFrom);
        final android.widget.TextView dateTextTo = (android.widget.TextView) findViewById(R.id.txtDateTo);
        final int fyId = Arrays.asList(fyShortDescs).indexOf(fyDropdown.getText().toString());

        dateTextFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar currentDate = Calendar.getInstance();

                final SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
                try {
                    // The from picker opens on the currently shown from-date; if that text fails
                    // to parse, it opens on today.
                    currentDate.setTime(inputFormat.parse(dateTextFrom.getText().toString()));
                } catch (java.text.ParseException pe){
                    pe.printStackTrace();
                }
                int year = currentDate.get(Calendar.YEAR);
                int month = currentDate.get(Calendar.MONTH);
                int day = currentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dp = new DatePickerDialog(view.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker,
                                                  int i, int i1, int i2) {
                                String d , m;
                                // DatePicker months are zero-based, hence i1 + 1. Day and month
                                // are zero-padded, so day 5 with month index 2 gives "05/03/"
                                // followed by the year, matching the dd/MM/yyyy format the parsers
                                // use.
                                d = (String.valueOf(i2).length() < 2)? "0" + i2: String.valueOf(i2);
                                m = (String.valueOf(i1 + 1).length() < 2)? "0" + (i1 + 1): String.valueOf(i1 + 1);
                                dateTextFrom.setText(d + "/" + m + "/" + i);
                            }
                        }, year, month, day);

                // Both bounds start at now and are replaced by the financial year's start and end;
                // a parse failure leaves the remaining bound at now.
                java.util.Date minDate = new java.util.Date();
                java.util.Date maxDate = new java.util.Date();
                try {
                    minDate = DF.parse(fyDateFrom[fyId]);
                    maxDate = DF.parse(fyDateTo[fyId]);
                } catch (java.text.ParseException pe){
                    pe.printStackTrace();
                }

                dp.getDatePicker().setMinDate(minDate.getTime());
                dp.getDatePicker().setMaxDate(maxDate.getTime());
                dp.show();
            }
        });

        dateTextTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the from picker, the to picker opens on today's date.
                Calendar currentDate = Calendar.getInstance();
                int year = currentDate.get(Calendar.YEAR);
                int month = currentDate.get(Calendar.MONTH);
                int day = currentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dp = new DatePickerDialog(view.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker,
                                                  int i, int i1, int i2) {
                                String d , m;
                                d = (String.valueOf(i2).length() < 2)? "0" + i2: String.valueOf(i2);
                                m = (String.valueOf(i1 + 1).length() < 2)? "0" + (i1 + 1): String.valueOf(i1 + 1);
                                // Same zero-padded dd/MM/yyyy text as the from date.
                                dateTextTo.setText(d + "/" + m + "/" + i);
                            }
                        }, year, month, day);

                SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
                java.util.Date maxDate = new Date();
                try {
                    // The "to" date can't be earlier than the chosen "from" date
                    currentDate.setTime(inputFormat.parse(dateTextFrom.getText().toString()));
                    maxDate = DF.parse(fyDateTo[fyId]);
                } catch (java.text.ParseException pe){
                    pe.printStackTrace();
                }

                // If the from-date fails to parse, currentDate is still today and the end-of-year
                // parse is skipped, so both bounds fall back to now.
                dp.getDatePicker().setMinDate(currentDate.getTimeInMillis());
                dp.getDatePicker().setMaxDate(maxDate.getTime());
                dp.show();
            }
        });
    }

    /**
     * From-date: today, or the year's end if today is on or after it, moved back one month and
     * raised to the year's start if that falls earlier. To-date: today, or the year's end. So a
     * year that has ended shows its last month, and a year that began less than a month ago starts
     * at its first day.
     */
    protected void setDefaultDates(){
        final android.widget.TextView dateTextFrom = (android.widget.TextView) findViewById(R.id.txtDateFrom);
        final android.widget.TextView dateTextTo = (android.widget.TextView) findViewById(R.id.txtDateTo);
        java.text.SimpleDateFormat DF = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        final int fyId = Arrays.asList(fyShortDescs).indexOf(fyDropdown.getText().toString());

        // Default range: from one month ago up to today, clamped to the financial year
        Calendar cDate = Calendar.getInstance();
        try {
            // "Not before" includes the end day itself, so today equal to the year's end also uses
            // the end date.
            if (!cDate.getTime().before(DF.parse(fyDateTo[fyId]))) {
                cDate.setTime(DF.parse(fyDateTo[fyId]));
            }
            cDate.add(Calendar.MONTH, -1);
            if (cDate.getTime().before(DF.parse(fyDateFrom[fyId]))) {
                cDate.setTime(DF.parse(fyDateFrom[fyId]));
            }
        } catch (java.text.ParseException pe){
            pe.printStackTrace();
        }
        // Builds dd/MM/yyyy by hand with zero padding, the same text the pickers write and the
        // parsers read.
        dateTextFrom.setText(((String.valueOf(cDate.get(Calendar.DAY_OF_MONTH)).length() < 2)?
                        "0" + cDate.get(Calendar.DAY_OF_MONTH) :
                        String.valueOf(cDate.get(Calendar.DAY_OF_MONTH))) +
                        "/" +
                        ((String.valueOf(cDate.get(Calendar.MONTH) + 1).length() < 2)?
                        "0" + (cDate.get(Calendar.MONTH) + 1):
                        String.valueOf(cDate.get(Calendar.MONTH) + 1)) +
                        "/" +
                        cDate.get(Calendar.YEAR));

        // A fresh calendar, because cDate was moved back a month for the from-date.
        cDate = Calendar.getInstance();
        try {
            if (!cDate.getTime().before(DF.parse(fyDateTo[fyId]))) {
                cDate.setTime(DF.parse(fyDateTo[fyId]));
            }
        } catch (java.text.ParseException pe){
            pe.printStackTrace();
        }

        dateTextTo.setText( ((String.valueOf(cDate.get(Calendar.DAY_OF_MONTH)).length() < 2)?
                "0" + cDate.get(Calendar.DAY_OF_MONTH) :
                String.valueOf(cDate.get(Calendar.DAY_OF_MONTH))) +
                "/" +
                ((String.valueOf(cDate.get(Calendar.MONTH) + 1).length() < 2)?
                "0" + (cDate.get(Calendar.MONTH) + 1):
                String.valueOf(cDate.get(Calendar.MONTH) + 1)) +
                "/" +
                cDate.get(Calendar.YEAR));
    }

    /**
     * Uses the society's short name when society data is loaded, and a fixed greeting otherwise.
     */
    protected void showWelcome(){
        android.widget.TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null){
            txtWelcome.setText("Welcome to HousingHub");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException je){
                je.printStackTrace();
            }
        }
    }

    /**
     * One-shot request. The caller sets url, params, method, action, body, position and
     * loadingMessage, then calls execute. onPreExecute shows the dialog and creates the client on
     * the main thread, doInBackground sends the request, and onPostExecute routes the reply.
     * AsyncTask allows each instance to execute only once, so every call creates a new task.
     */
    public class RequestTask extends AsyncTask {
        public URL url;
        public HashMap params;
        public JSONObject body;
        HttpRequester client;
        /**
         * Bound to the activity when the task is created, so the dialog belongs to this screen.
         */
        LoadingDialog loadingDialog = new LoadingDialog(Voucher.this);
        public String loadingMessage = "";
        public String method = "GET";
        public String action = "";
        /**
         * List row the reply should update or open; it is left at 0 for list, delete and email
         * requests.
         */
        public int position = 0;

        protected JSONObject sendRequest(Void... params){
            JSONObject result = null;
            // The parameter named params shadows the field, so this.params is needed to send the
            // map set by the caller.
            result = client.requestObject(url.toString(), method, this.params, this.body, Voucher.this);
            return result;
        }

        /**
         * Status "OK" is routed by method and action. "NOT OK" with "Authentication Failed" shows
         * a toast and closes the screen. Any other status shows its StatusMessage. Only GET and
         * POST replies are routed, so an OK DELETE just closes the dialog.
         */
        protected void handleResponse(JSONObject result){
            try{
                loadingDialog.dismiss();
                if (result.getString("Status").equals("OK")){
                    if (this.method.equals("GET")) {
                        // Every OK GET reply is stored in lastResponse, whatever its action.
                        MyApplication.lastResponse = result;
                        if (this.action.equals("POSTVOUCHER")) {
                            refreshVoucher(result, position);
                        } else if (this.action.equals("UNPOSTVOUCHER")){
                            refreshVoucher(result, position);
                        } else if (this.action.equals("vouchertype")) {
                            showVouchers(result);
                        } else if (this.action.equals("voucher")) {
                            // The details request returns a list, of which only the first voucher
                            // is used.
                            MyApplication.selectedVoucher = result.getJSONArray("Vouchers").getJSONObject(0);
                            Intent i = new Intent(Voucher.this, VoucherView.class);
                            i.putExtra("position", position);
                            startActivity(i);
                        }
                    }
                    if (this.method.equals("POST")) {
                        if (this.action.equals("EmailReport")) {
                            dialogs.showMessageDialog(result.getString("StatusMessage"), Voucher.this, "OK, got it!", null);
                        }
                    }
                    loadingDialog.dismiss();
                } else if (result.getString("Status").equals("NOT OK") &&
                        result.getString("StatusMessage").equals("Authentication Failed")){
                    Toast.makeText(Voucher.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    Voucher.this.finish();
                } else {
                    dialogs.showMessageDialog(result.getString("StatusMessage"), Voucher.this, "OK, got it!", null);
                }
            } catch (JSONException je) {
                loadingDialog.dismiss();
                je.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute(){
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.showDialog();
            // Not cancelable, so the user can't dismiss the dialog while the request is running.
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected Object doInBackground(Object[] params){
            // Callers execute with an empty Void array, so the cast holds; sendRequest does not
            // use the array anyway.
            return sendRequest((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result){
            // Runs on the main thread, so handleResponse can update views and start activities
            // directly.
            handleResponse((JSONObject)result);
        }
    }
}
