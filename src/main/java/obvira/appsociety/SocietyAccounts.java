/*
 * Builds a society accounts menu screen and routes taps on it to other screens. The menu is a
 * ListView of four sections, drawn by MenuAdapter as cards that hold one table row per entry. Each
 * tap carries the section's list position and the row's index within it, and openMenuItem and the
 * open*Item methods switch on these. The order of entries in the build*Items methods must
 * therefore match those switches. Most targets check a permission on the shared helper first. On
 * creation the screen loads ledger and ledger-group JSON from cached files, or fetches it with
 * background tasks.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.trial.ApplyChargeActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.ContactGroup;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper field is shared by the menu routing and both fetch tasks. It handles file reads and
 * writes, permission checks and message dialogs.
 */
public class SocietyAccounts extends BaseActivity {
    private final SocietyActivity helper = new SocietyActivity();
    /**
     * A non-static inner adapter, so its rows can call the enclosing activity's openMenuItem. Each
     * item is a ContactGroup section whose contacts list holds that section's entries.
     */
    public class MenuAdapter extends BaseAdapter {
        private ArrayList items;
        private final Context context;

        public MenuAdapter(Context _context, ArrayList _items) {
            items = _items;
            context = _context;
        }

        /*----------Method to return size of items 'Groups' in list -----------*/
        @Override
        public int getCount() {
            // A null list is replaced by an empty one, so later getItem calls meet an empty list
            // instead of null; the count is then 0.
            if (items == null) {
                items = new ArrayList();
                return 0;
            }
            return items.size();
        }

        /*---------Method to return Single item's data ---------*/
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /*-----------Method to return Group ID ---------------*/
        @Override
        public long getItemId(int position) {
            // Returns the section's groupId (1 to 4 for the sections built in populateMenu), not
            // its position; the tap routing uses positions instead.
            return ((ContactGroup) items.get(position)).groupId;
        }

        /*-------------Method to return view i.e UI of each item of ListView ---------------*/
        @Override
        public View getView(int groupPosition, View convertView, ViewGroup parent) {
            View itemGroupView = convertView;
            // convertView- The old view to consider for reuse if possible.
            // You should check that this view is non-null and of an appropriate type before using.
            if (itemGroupView == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflation happens only when no recycled view is offered; with a null parent the
                // XML root's layout params are not applied.
                itemGroupView = li.inflate(R.layout.activity_accounts_fragment_societyview_group, null);
            }

            /*--------Generate the 'Group' records in List--------*/
            TextView tvGroup = itemGroupView.findViewById(R.id.txtItemGroup);
            tvGroup.setText(((ContactGroup) items.get(groupPosition)).name);

            ContactGroup menuGroup = (ContactGroup) items.get(groupPosition);
            TableLayout tlItem = itemGroupView.findViewById(R.id.tblItem);
            // A recycled view still holds the rows of whichever section it showed before. The
            // table is cleared first so rows do not pile up as the list scrolls.
            tlItem.removeAllViews();

            // One row is built per entry in the section's contacts list; for Vouchers that is six
            // rows.
            for (int i = 0; i < menuGroup.contacts.size(); i++) {

                TableRow contactsViewRow = new TableRow(context);
                TableRow.LayoutParams tlParams = new TableRow.LayoutParams();
                tlParams.width = TableRow.LayoutParams.MATCH_PARENT;
                tlParams.height = TableRow.LayoutParams.MATCH_PARENT;
                tlParams.weight = 1;
                // The loop index is stored as the row's tag and parsed back in onItemClick. So a
                // tap reports the entry's position in the list, not its ContactGroup id: Journal
                // Voucher has id 7 but tag 4.
                contactsViewRow.setTag(i);
                contactsViewRow.setClickable(true);

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each entry layout is inflated fresh on every getView; only the outer group view
                // is recycled.
                RelativeLayout itemActivityRelativeLayout = (RelativeLayout) li.inflate(R.layout.activity_listview_item_default, null);

                // set icon drawable of a menu item
                ImageView iconImageView = itemActivityRelativeLayout.findViewById(R.id.icon);

                // The icon is picked from the section title in lower case, so "Accounts Setup"
                // matches "accounts setup". Every row in a section gets the same icon, and a title
                // matching no case keeps the layout's default image.
                switch (tvGroup.getText().toString().toLowerCase()) {
                    case ("accounts setup"):
                        iconImageView.setImageResource(R.drawable.ic_accounts);
                        break;
                    case ("maintenance"):
                        iconImageView.setImageResource(R.drawable.ic_maintenance);
                        break;
                    case ("vouchers"):
                        iconImageView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case ("ledgers"):
                        iconImageView.setImageResource(R.drawable.ic_ledger);
                        break;
                    case ("reports"):
                        iconImageView.setImageResource(R.drawable.ic_reports);
                        break;
                    case ("utilities"):
                        iconImageView.setImageResource(R.drawable.baseline_settings_24);
                        break;
                }
                // Weight 1 with match-parent width and height makes the entry fill its row.
                itemActivityRelativeLayout.setLayoutParams(tlParams);

                TextView itemTitle = itemActivityRelativeLayout.findViewById(R.id.title);
                TextView itemSubTitle = itemActivityRelativeLayout.findViewById(R.id.subTitle);

                itemTitle.setText(((ContactGroup) menuGroup.contacts.get(i)).name);
                // The subtitle shows the entry's createdDate field.
                itemSubTitle.setText(((ContactGroup) menuGroup.contacts.get(i)).createdDate);

                contactsViewRow.addView(itemActivityRelativeLayout);

                // The lambda captures groupPosition, the section's position in the list, which
                // openMenuItem then uses as the section index.
                contactsViewRow.setOnClickListener(view -> onItemClick(groupPosition, contactsViewRow, view));

                tlItem.addView(contactsViewRow);
            }
            return itemGroupView;
        }

        /**
         * Reads the row index back from the tag set in getView. It hands both indices to the
         * enclosing activity along with the adapter's context, which is used to start the target
         * activity.
         */
        private void onItemClick(int mPosition, TableRow currentRow, View itemActivity) {
            int currentRowIndex = Integer.parseInt(currentRow.getTag().toString());
            openMenuItem(mPosition, currentRowIndex, context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the toolbar lookup, and before showWelcome and
        // populateMenu look up their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_society);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if no action bar was set. The up arrow it enables leads to
        // onSupportNavigateUp.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A cached file always wins over the network, and the fetch runs only when the file is
        // absent. A cached file that fails to parse is fetched again, and the LedgerGroups step
        // still runs when Ledgers.txt fails.
        try {
            // A parsed file is stored on MyApplication right away. A fetch fills the same field
            // only when its task completes, so just after onCreate the field may still hold an
            // earlier value.
            if (helper.fileExists(this  , "Ledgers.txt"))
            {
                try {
                    MyApplication.ledgerData = new JSONObject(helper.readTextFile(this, "Ledgers.txt"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    fetchLedgers();
                }
            } else {
                fetchLedgers();
            }
            if (helper.fileExists(this  , "LedgerGroups.txt"))
            {
                MyApplication.ledgerGroupData = new JSONObject(helper.readTextFile(this, "LedgerGroups.txt"));
            } else {
                fetchLedgerGroups();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            fetchLedgerGroups();
        }
        // The fetches run in the background, so the welcome text and the menu are drawn at once
        // without waiting for them.
        showWelcome();
        populateMenu();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Called when the up button is pressed; behaves like the back button.
        onBackPressed();
        // Returning true tells the framework the up navigation was handled.
        return true;
    }

    protected void showWelcome() {
        TextView txtWelcome = this.findViewById(R.id.txtWelcome);
        TextView txtCopyRight = this.findViewById(R.id.txtCopyRightText);
        txtCopyRight.setText(MyApplication.copyrightText);
        // Without society data a fixed greeting is shown. A missing _Society or SocietyShortName
        // throws, which leaves the layout's own welcome text in place.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to HomeHub");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void populateMenu() {
        // The add order fixes each section's position: Accounts Setup 0, Maintenance 1, Vouchers
        // 2, Utilities 3. These are the cases openMenuItem switches on.
        ArrayList menuItems = new ArrayList();
        menuItems.add(new ContactGroup(1, "Accounts Setup", "", buildAccountsSetupItems()));
        menuItems.add(new ContactGroup(2, "Maintenance", "", buildMaintenanceItems()));
        menuItems.add(new ContactGroup(3, "Vouchers", "", buildVoucherItems()));
        menuItems.add(new ContactGroup(4, "Utilities", "", buildUtilityItems()));

        ListView lvMenu = this.findViewById(R.id.lvSocietyAccounts);
        lvMenu.setAdapter(new MenuAdapter(this, menuItems));
    }

    /**
     * The order must match openMaintenanceItem: Maintenance Bills 0, Unit Payments 1, Interest
     * Overrides 2, Add/Remove Charges 3.
     */
    protected ArrayList buildMaintenanceItems() {
        ArrayList maintenanceItems = new ArrayList();
        maintenanceItems.add(new ContactGroup(1, "Maintenance Bills", "Generate, view and Email Maintenance Bills", null));
        maintenanceItems.add(new ContactGroup(2, "Unit Payments", "Capture online payments done outside of HomeHub App", null));
        maintenanceItems.add(new ContactGroup(3, "Interest Overrides", "Manual override of calculated interest amount", null));
        maintenanceItems.add(new ContactGroup(4, "Add/Remove Charges", "Use this option to add or remove any charge from units for maintenance bill generation. Like NOC, Parking Charges etc.", null));
        return maintenanceItems;
    }

    /**
     * The order matches openAccountsSetupItem: Ledger Groups 0, Ledgers 1, List of Charges 2.
     */
    protected ArrayList buildAccountsSetupItems() {
        ArrayList accountsItems = new ArrayList();
        accountsItems.add(new ContactGroup(1, "Ledger Groups", "Logical grouping of ledgers under Asset/Income/Liability/Expense", null));
        accountsItems.add(new ContactGroup(2, "Ledgers", "Manage ledgers for all account heads, drill down to vouchers", null));
        accountsItems.add(new ContactGroup(3, "List of Charges", "Setup and manage all charges for the Society", null));
        return accountsItems;
    }

    /**
     * The order matches openUtilityItem: Bulk Charge Utility 0, Payment Reminders 1.
     */
    protected ArrayList buildUtilityItems() {
        ArrayList accountsItems = new ArrayList();
        accountsItems.add(new ContactGroup(1, "Bulk Charge Utility", "Apply or remove charges for one or more units", null));
        accountsItems.add(new ContactGroup(2, "Payment Reminders", "Send Payment Reminders (SMS/Email) for outstanding amount", null));
        return accountsItems;
    }

    /**
     * Positions 0 to 5 here drive openVoucherItem. The ids 7 and 8 on the last two entries are not
     * what routing sees, since taps on them send positions 4 and 5.
     */
    protected ArrayList buildVoucherItems() {
        ArrayList vouchers = new ArrayList();
        vouchers.add(new ContactGroup(1, "Bank Payment", "Payment issued towards Society expenses via Bank", null));
        vouchers.add(new ContactGroup(2, "Bank Receipt", "Receipt of money in Society Bank account", null));
        vouchers.add(new ContactGroup(3, "Cash Payment", "Payment issued towards Society expenses via Cash", null));
        vouchers.add(new ContactGroup(4, "Cash Receipt", "Receipt of money in Cash mode", null));
        vouchers.add(new ContactGroup(7, "Journal Voucher", "Option for passing adjustment, reversal and closing entries", null));
        vouchers.add(new ContactGroup(8, "Voucher Labels", "Labels for use in vouchers", null));
        return vouchers;
    }

    /**
     * Starts a background GET for ledger groups, passing the society id and auth token as params.
     * On an OK status the task stores the reply and caches it to LedgerGroups.txt.
     */
    protected void fetchLedgerGroups() {
        try {
            URL url = new URL("https://api.homehub.example/api/ledgergroup");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // The task's public fields are set before execute, because onPreExecute reads message
            // and the background step reads url, method and params. requestTag must be
            // "getledgergroups", or handleResponse drops an OK reply.
            LedgerGroupFetchTask glTask = new SocietyAccounts.LedgerGroupFetchTask();
            glTask.url = url;
            glTask.params = params;
            glTask.method = "GET";
            glTask.message = "Getting Ledger Groups...";
            glTask.requestTag = "getledgergroups";
            glTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as fetchLedgerGroups, but for ledgers, ending in ledgerData and Ledgers.txt. When
     * both fetches start from onCreate, each task shows its own loading dialog.
     */
    protected void fetchLedgers() {
        try {
            URL url = new URL("https://api.homehub.example/api/ledger");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            LedgerFetchTask glTask = new LedgerFetchTask();
            glTask.url = url;
            glTask.params = params;
            glTask.method = "GET";
            glTask.message = "Getting Ledgers...";
            // Must equal the tag that LedgerFetchTask checks, or an OK reply is not stored.
            glTask.requestTag = "getledgers";
            glTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /*--------method that navigates to desired activity ----------*/
    void openMenuItem(int sectionIndex, int itemIndex, Context context) {
        // sectionIndex is the adapter's list position. An index outside 0 to 3 matches no case,
        // and the tap does nothing.
        switch (sectionIndex) {
            case 0:
                // Accounts Setup
                openAccountsSetupItem(itemIndex, context);
                break;
            case 1:
                //Maintenance
                openMaintenanceItem(itemIndex, context);
                break;
            case 2:
                //Vouchers
                openVoucherItem(itemIndex, context);
                break;
            case 3:
                //Utilities
                openUtilityItem(itemIndex, context);
                break;
        }
    }

    /**
     * itemIndex is the row position within Maintenance. Unit Payments checks canPost, while the
     * other entries check view rights through their own helpers.
     */
    void openMaintenanceItem(int itemIndex, Context localContext) {
        switch (itemIndex) {
            case 0:
                // Maintenance Bills
                openBillBatch(localContext);
                break;
            case 1:
                // Unit Payments
                if (helper.canPost("UP")) {
                    Intent unitPaymentIntent = new Intent(localContext, UnitPayments.class);
                    localContext.startActivity(unitPaymentIntent);
                } else {
                    Toast.makeText(localContext, "You don't have permissions to view Unit Payments", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // Interest Overrides
                openInterestOverrides(localContext);
                break;
            case 3:
                // Add/Remove Charges
                openApplyCharge(localContext);
                break;
        }
    }

    /**
     * Ledger Groups and Ledgers go through helpers that do their own permission check; List of
     * Charges is checked here.
     */
    private void openAccountsSetupItem(int itemIndex, Context context) {
        // Accounts Setup
        switch (itemIndex) {
            case 0:
                // Ledger Groups
                openLedgerGroups(context);
                break;
            case 1:
                // Ledgers
                openLedgers(context);
                break;
            case 2:
                // List of Charges
                if (helper.canView("CG")) {
                    Intent chargesIntent = new Intent(context, Charge.class);
                    context.startActivity(chargesIntent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view list of charges", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Each entry checks a view permission before starting its screen; a denial only shows a toast.
     */
    private void openUtilityItem(int itemIndex, Context context) {
        switch (itemIndex) {
            case 0:
                // Bulk Charge Utility
                if (helper.canView("BC")) {
                    Intent reminderIntent = new Intent(context, BulkCharge.class);
                    context.startActivity(reminderIntent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view bulk charge utility", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                // Payment Reminders
                if (helper.canView("SR")) {
                    Intent reminderIntent = new Intent(context, Reminder.class);
                    context.startActivity(reminderIntent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view Payment Reminders", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void openVoucherItem(int itemIndex, Context context) {
        // One view permission gates every voucher entry. For positions 0 to 4, the voucher type
        // name, id and ledger filter are written to static MyApplication fields, replacing the
        // previous choice. Position 5 opens LabelVoucher and leaves those fields as they were. For
        // example, Cash Receipt at position 3 sets id 3 and filter "Cash-Dr;".
        if (helper.canView("VR")) {
            Intent voucherIntent = null;
            if(itemIndex == 5) {
                voucherIntent = new Intent(context, LabelVoucher.class);
            } else {
                voucherIntent = new Intent(context, Voucher.class);
                switch (itemIndex) {
                    case 0:
                        MyApplication.voucherTypeName = "Bank Payment";
                        MyApplication.voucherTypeId = 8;
                        MyApplication.voucherLedgerFilter = "Bank-Cr;";
                        break;
                    case 1:
                        MyApplication.voucherTypeName = "Bank Receipt";
                        MyApplication.voucherTypeId = 6;
                        MyApplication.voucherLedgerFilter = "Bank-Dr;";
                        break;
                    case 2:
                        MyApplication.voucherTypeName = "Cash Payment";
                        MyApplication.voucherTypeId = 7;
                        MyApplication.voucherLedgerFilter = "Cash-Cr;";
                        break;
                    case 3:
                        MyApplication.voucherTypeName = "Cash Receipt";
                        MyApplication.voucherTypeId = 3;
                        MyApplication.voucherLedgerFilter = "Cash-Dr;";
                        break;
                    case 4:
                        MyApplication.voucherTypeName = "Journal Voucher";
                        MyApplication.voucherTypeId = 9;
                        MyApplication.voucherLedgerFilter = "None";
                        break;
                }
            }
            // Started after the switch, so the shared fields are already set when the Intent is
            // sent.
            context.startActivity(voucherIntent);
        } else {
            Toast.makeText(context, "You don't have permissions to view " +
                    "vouchers", Toast.LENGTH_LONG).show();
        }
    }

    private void openLedgerGroups(Context context) {
        if (helper.canView("LG")) {
            Intent ledgerGroupIntent = new Intent(context, LedgerGroup.class);
            context.startActivity(ledgerGroupIntent);
        } else {
            Toast.makeText(context, "You don't have permissions to view ledger groups", Toast.LENGTH_LONG).show();
        }
    }

    private void openLedgers(Context context) {
        if (helper.canView("LD")) {
            Intent ledgerIntent = new Intent(context, Ledger.class);
            context.startActivity(ledgerIntent);
        } else {
            Toast.makeText(context, "You don't have permissions to view ledgers", Toast.LENGTH_LONG).show();
        }
    }

    void openBillBatch( Context localContext) {
        if (helper.canView("BB")) {
            Intent billbatch = new Intent(localContext, BillBatch.class);
            localContext.startActivity(billbatch);
        } else {
            Toast.makeText(localContext, "You don't have view permissions for Bill Batches", Toast.LENGTH_LONG).show();
        }
    }

    private void openInterestOverrides(Context localContext) {
        try {
            // Financial years are checked before the permission. A null societyData, a missing or
            // null FinancialYears, or an empty array shows a dialog and stops. A missing _Society
            // object throws JSONException, which is caught below, so nothing opens.
            if (MyApplication.societyData == null || MyApplication.societyData.getJSONObject("_Society").isNull("FinancialYears") || MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length() <=0){
                helper.showMessageDialog("Could not retrieve Financial Years. Open 'Society Info' from Home Screen to refresh.", localContext, "OK, Got It!", null);
                return;
            }
            if (helper.canView("IO")) {
                Intent interestOverrideIntent = new Intent(localContext, InterestOverride.class);
                localContext.startActivity(interestOverrideIntent);
            } else {
                Toast.makeText(localContext, "You don't have view permissions for Interest Overrides", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same view code as the Bulk Charge utility entry.
     */
    private void openApplyCharge(Context localContext) {
            if (helper.canView("BC")) {
                Intent applyChargeToSociety = new Intent(localContext, ApplyChargeActivity.class);
                localContext.startActivity(applyChargeToSociety);
            } else {
                Toast.makeText(localContext, "You don't have permissions to view list of charges", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Runs the ledger-group request off the UI thread. onPreExecute shows a non-cancelable dialog
     * and creates the requester on the UI thread. doInBackground calls request, and onPostExecute
     * hands the reply to handleResponse back on the UI thread.
     */
    public class LedgerGroupFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public String message = "";
        public String method = "GET";
        public String requestTag = "";
        LoadingDialog loadingDialog = new LoadingDialog(SocietyAccounts.this);
        HttpRequester requester;

        protected void onPreExecute() {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }

        protected JSONObject request(Void... params) {
            // Called from doInBackground, so this network request runs off the UI thread, using
            // the task's method and params.
            return this.requester.requestObject(url.toString(), this.method, this.params, null, SocietyAccounts.this);
        }

        protected void handleResponse(JSONObject response) {
            try {
                // The dialog is closed first, so it goes away on every outcome, including a reply
                // with no Status.
                loadingDialog.dismiss();
                // Only an OK status for a GET tagged "getledgergroups" updates ledgerGroupData and
                // rewrites LedgerGroups.txt. The next onCreate reads that file instead of
                // fetching.
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        if (requestTag.equals("getledgergroups")) {
                            MyApplication.ledgerGroupData = response;
                            helper.saveJsonFile(MyApplication.ledgerGroupData, SocietyAccounts.this, "LedgerGroups.txt");
                        }
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    helper.showMessageDialog("Authentication Code Expired, please close ", SocietyAccounts.this, "OK, got it!", null);
                    // The activity closes after the dialog call, so the user is sent back to the
                    // previous screen.
                    SocietyAccounts.this.finish();
                } else {
                    helper.showMessageDialog(response.getString("StatusMessage"), SocietyAccounts.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return request(params);
        }

        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }
    }

    /**
     * Same lifecycle as LedgerGroupFetchTask, but stores ledgerData and Ledgers.txt. It reports an
     * auth failure with a toast instead of a dialog before finishing.
     */
    private class LedgerFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap params;
        public String message = "";
        public String method = "GET";
        public String requestTag = "";
        LoadingDialog loadingDialog = new LoadingDialog(SocietyAccounts.this);
        HttpRequester requester;

        protected void onPreExecute() {
            loadingDialog.setMessage(message);
            loadingDialog.showDialog();
            loadingDialog.setCancelable(false);
            super.onPreExecute();
            requester = new HttpRequester();
        }

        protected JSONObject request(Void... params) {
            return this.requester.requestObject(url.toString(), this.method, this.params, null, SocietyAccounts.this);
        }

        protected void handleResponse(JSONObject response) {
            try {
                loadingDialog.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        // Must match the tag set in fetchLedgers.
                        if (requestTag.equals("getledgers")) {
                            MyApplication.ledgerData = response;
                            helper.saveJsonFile(MyApplication.ledgerData, SocietyAccounts.this, "Ledgers.txt");
                        }
                    }
                } else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                    // A toast is not tied to the activity window, so it stays visible after the
                    // finish call below.
                    Toast.makeText(SocietyAccounts.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    SocietyAccounts.this.finish();
                } else {
                    helper.showMessageDialog(response.getString("StatusMessage"), SocietyAccounts.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                // Reached when Status or StatusMessage is missing; no ledger data is stored.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return request(params);
        }

        protected void onPostExecute(JSONObject response) {
            handleResponse(response);
        }
    }
}
