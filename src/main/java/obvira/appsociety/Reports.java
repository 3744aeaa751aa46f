/*
 * Builds a menu screen that lists eight society reports and opens the chosen one. On creation the
 * activity shows a welcome line and then fills a list from parallel arrays of ids, names and
 * descriptions, each packed into a JSON row that the nested adapter reads back by key. A tap on a
 * row is mapped by its position to a permission code checked through the shared helper, and either
 * starts that report's screen or shows a refusal. The Cash Book row first looks up a default
 * ledger setting and hands it on through the application-wide selected ledger.
 */
package obvira.appsociety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.SocietyActivity;
import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reports extends BaseActivity {

    /**
     * Held in static fields, so the list, its adapter and the row data are shared by every
     * instance of this screen; onDestroy clears them only for the instance that owns them.
     */
    static ReportAdapter reportAdapter = null;
    static JSONArray reportItems;
    static ListView reportList;
    /**
     * Shared helper used here for permission checks, reading other settings and showing message
     * dialogs.
     */
    static SocietyActivity appUtils = new SocietyActivity();

    long lastTapTime = 0;

    /**
     * Must run after setContentView, because it looks up the list view in the inflated layout.
     */
    protected void setupReportList() {

        String[] itemNames;
        String[] itemDesc;
        JSONObject rowData;
        reportItems = new JSONArray();

        // The id, name and description arrays are parallel: index i of each describes the same
        // row, and the click handler relies on that same order.
        Integer[] itemId = {1, 2, 3, 4, 5, 6, 7, 8};
        itemNames = new String[]{"Owners Report", "Renters Report", "Vehicle Report", "Member Outstanding Report", "Cash Book", "Trial Balance", "Income/Expenditure", "Balance Sheet"};
        itemDesc = new String[]{"List of society owners", "List of society renters",
                "List of society vehicles", "List of members with outstanding towards society",
                "Cash Book report", "Trial Balance Report for a date range",
                "Income/Expenditure report till date", "Balance Sheet report as on date"};

        // The loop bound of 8 matches the length of all three arrays; a row that fails to build is
        // only logged and left out of the list.
        for (int i = 0; i < 8; i++) {
            rowData = new JSONObject();

            try {
                // These three keys are the ones the adapter reads back when it draws a row and
                // computes its id.
                rowData.put("ItemId", itemId[i]);
                rowData.put("ItemName", itemNames[i]);
                rowData.put("ItemDesc", itemDesc[i]);

                reportItems.put(rowData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Reports.reportList = findViewById(R.id.lvReports);

        Reports.reportAdapter = new ReportAdapter(this, reportItems);
        Reports.reportList.setAdapter(Reports.reportAdapter);

        // Each row is opened only when the user holds the matching view permission
        Reports.reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position decides the report, so position 0 is Owners and position 7 is
                // Balance Sheet; every branch checks its own permission code before starting
                // anything.
                switch (position) {
                    case 0:
                        if (Reports.appUtils.canView("R_OWNR")) {
                            Intent resp_Screen = new Intent(Reports.this, ReportsOwner.class);
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 1:
                        if (Reports.appUtils.canView("R_RTR")) {
                            Intent resp_Screen = new Intent(Reports.this, ReportsRenter.class);
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 2:
                        if (Reports.appUtils.canView("R_VHCL")) {
                            Intent resp_Screen = new Intent(Reports.this, SearchVehicles.class);
                            // Only the vehicle screen gets a label extra, which names the search
                            // screen as a report.
                            resp_Screen.putExtra("Label", "Vehicle Report");
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 3:
                        // The outstanding report also needs user data and the current financial
                        // year; if either is null a dialog asks for a restart and the permission
                        // check is not reached.
                        if (MyApplication.userData == null || MyApplication.currentFinancialYear == null) {
                            Reports.appUtils.showMessageDialog("Could not fetch user and financial year details. " +
                                    "Please restart AppSociety and try again.", Reports.this, "OK, Got it!", null);
                        } else {
                            if (Reports.appUtils.canView("R_OTSN")) {
                                Intent resp_Screen = new Intent(Reports.this, ReportsOutstanding.class);
                                Reports.this.startActivity(resp_Screen);
                            } else {
                                Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                        }
                        break;

                    case 4:
                        if (Reports.appUtils.canView("R_CB")) {
                            openCashBook();
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 5:
                        if (Reports.appUtils.canView("TB")) {
                            Intent resp_Screen = new Intent(Reports.this, TrialBalance.class);
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 6:
                        if (Reports.appUtils.canView("PL")) {
                            Intent resp_Screen = new Intent(Reports.this, PL.class);
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case 7:
                        if (Reports.appUtils.canView("BS")) {
                            Intent resp_Screen = new Intent(Reports.this, BS.class);
                            Reports.this.startActivity(resp_Screen);
                        } else {
                            Toast.makeText(Reports.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;
                }

            }
        });
    }

    /**
     * Draws each JSON row as a title, subtitle and fixed report icon.
     */
    public static class ReportAdapter extends BaseAdapter {

        /**
         * Static, so creating any new adapter replaces the rows seen by every existing adapter
         * instance.
         */
        private static JSONArray items;
        private Context context;

        public ReportAdapter(Context context, JSONArray reportsList) {
            ReportAdapter.items = reportsList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is replaced by an empty array so later calls have something to read, and
            // the count is 0.
            if (ReportAdapter.items == null) {
                ReportAdapter.items = new JSONArray();
                return 0;
            }
            return ReportAdapter.items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject listItem = new JSONObject();
            try {
                // A position outside the array raises JSONException, which is caught, so an empty
                // object is returned instead.
                listItem = ReportAdapter.items.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return listItem;
        }

        @Override
        public long getItemId(int position) {
            long itemId = 0;
            JSONObject item = new JSONObject();

            try {
                item = (JSONObject) getItem(position);
                // getString turns the stored integer into text, which is then parsed, so position
                // 2 holds ItemId 3 and yields id 3; if the key is missing the id stays 0.
                itemId = Long.parseLong(item.getString("ItemId").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            JSONObject listItem;
            View menuView = convertView;

            TextView itemName;
            TextView itemDesc;
            ImageView itemImage;

            // A recycled row view is reused as is; a new one is inflated only when none is passed
            // in.
            if (menuView == null)
                menuView = inflater.inflate(R.layout.activity_listview_item_default, null);

            itemName = (TextView) menuView.findViewById(R.id.title);
            itemDesc = (TextView) menuView.findViewById(R.id.subTitle);
            itemImage = (ImageView) menuView.findViewById(R.id.icon);

            try {
                listItem = (JSONObject) getItem(position);

                itemName.setText(listItem.getString("ItemName"));
                itemDesc.setText(listItem.getString("ItemDesc"));

                // Every row shows the same report icon whatever its position.
                itemImage.setImageResource(R.drawable.ic_reports);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return menuView;

        }
    }

    /**
     * The cash ledger is passed through the shared MyApplication.selectedLedger field, set before
     * the ledger screen starts, while only the label travels as an intent extra.
     */
    protected void openCashBook() {
        final JSONObject ledgerCodeData;
        String ledgerId;

        ledgerId = Reports.appUtils.getOtherSetting("DEFAULT_CASH_LEDGERID");

        // A null setting and an empty string lead to the same dialog, so LedgerView is started
        // only when a ledger id is present.
        if (ledgerId != null) {
            if (!ledgerId.equals("")) {

                ledgerCodeData = new JSONObject();
                try {
                    // The ledger object holds only LedgerId, taken from the DEFAULT_CASH_LEDGERID
                    // setting.
                    ledgerCodeData.put("LedgerId", ledgerId);
                    MyApplication.selectedLedger = ledgerCodeData;

                    Intent cs_Screen = new Intent(Reports.this, LedgerView.class);
                    cs_Screen.putExtra("Label", "Cash Book");
                    Reports.this.startActivity(cs_Screen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Reports.appUtils.showMessageDialog("Default Cash ledger not set, check Account Settings", Reports.this, "OK, got it!", null);
            }
        } else {
            Reports.appUtils.showMessageDialog("Default Cash ledger not set, check Account Settings", Reports.this, "OK, got it!", null);
        }
    }

    /**
     * Uses the society short name when society data is loaded, otherwise a generic greeting.
     */
    protected void showWelcome() {

        TextView txtTitle;

        txtTitle = findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null) {
            txtTitle.setText("Welcome to App Society");
        } else {
            try {
                // If the _Society object or its SocietyShortName key is missing, the exception is
                // logged and the title keeps the text it already had.
                txtTitle.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is set before anything else, because showWelcome and setupReportList both
        // look up views in it.
        setContentView(R.layout.activity_reports);

        // Created with this activity as its context before any list setup runs.
        new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Turns on the toolbar's up arrow, which onSupportNavigateUp handles as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        showWelcome();

        setupReportList();
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only when the adapter was built by this instance, so a newer
        // instance that has already replaced them keeps its own list and adapter.
        if (Reports.reportAdapter != null && Reports.reportAdapter.context == this) {
            Reports.reportList = null;
            Reports.reportAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
