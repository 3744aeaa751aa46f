/*
 * Builds an accounts screen with two tabs: a list of the user's own accounting screens, and a
 * society list that groups administration screens under four headings. onCreate loads cached
 * ledger and ledger-group JSON from local files, or starts background fetches that store the
 * server reply in MyApplication and write it back to those files. It then fills the static item
 * lists and attaches the pager. The static fragment and both adapters read those lists and the
 * shared helper from static fields, so setupTabs must fill them before the pager creates its
 * fragments. Each tap passes through permission, user-type or society-setting checks, then opens
 * the matching activity or shows a toast or dialog.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;
import obvira.appsociety.ui.online_payments.OnlinePayment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the toolbar, welcome text and tab pager; nearly all tap routing is done by static methods
 * that only need a Context.
 */
public class Accounts extends AppCompatActivity {

    /**
     * Created in setupTabs and supplies the two pages of viewPager.
     */
    private SectionsPagerAdapter sectionsPagerAdapter;
    long timestamp;
    private ViewPager viewPager;

    /**
     * One list entry. itemId is returned as the adapter item id but is not used to route taps;
     * routing goes by list position. subItems is null for plain rows and holds the rows of a group
     * in the society tab. Because this is a non-static inner class, every instance needs an
     * Accounts instance, so the lists are built in instance methods of the activity.
     */
    public class AccountItem {
        int itemId;
        String title;
        String description;
        ArrayList<AccountItem> subItems = null;

        public AccountItem(int id, String title, String description, ArrayList<AccountItem> subItems) {
            itemId = id;
            this.title = title;
            this.description = description;
            this.subItems = subItems;
        }
    }

    /**
     * Set by createMyView and cleared in onDestroy.
     */
    static ListView myViewList;
    /**
     * One helper shared by the fragment, both adapters and the static routing methods for
     * permission checks, settings, dialogs and file access.
     */
    static SocietyActivity societyHelper = new SocietyActivity();
    /**
     * Filled by setupTabs before the pager is attached; createMyView hands it to MyViewAdapter.
     */
    static ArrayList<AccountItem> myItems = null;
    /**
     * Filled by setupTabs with the four groups; createSocietyView hands it to SocietyViewAdapter.
     */
    static ArrayList<AccountItem> societyItems = null;
    /**
     * Created by createMyView and set back to null in onDestroy.
     */
    static MyViewAdapter myViewAdapter = null;
    static String[] stringsOne = null;
    static String[] stringsTwo = null;
    static String[] stringsThree = null;
    static Integer[] integerValues = null;
    static Boolean[] booleanValues = null;
    /**
     * Created by createSocietyView and set back to null in onDestroy.
     */
    static SocietyViewAdapter societyViewAdapter = null;





    /**
     * Shows the personal list when its section number is 1 and the society groups when it is 2. It
     * reaches activity data only through the static fields, because a static nested fragment has
     * no enclosing activity instance.
     */
    public static class AccountsSectionFragment extends Fragment {

        /**
         * Only the section number goes into the arguments bundle, and onCreateView reads it back
         * from there. The module argument is not stored.
         */
        public static AccountsSectionFragment newInstance(int sectionNumber, String module) {
            AccountsSectionFragment fragment = new AccountsSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the personal list and binds it to myItems, so setupTabs must already have
         * filled that list. The click handler maps list positions to screens.
         */
        public View createMyView(ViewGroup container) {
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.activity_accounts_fragment_myview, container, false);
            myViewList = rootView.findViewById(R.id.lvMyView);
            myViewAdapter = new MyViewAdapter(container.getContext(), myItems);
            myViewList.setAdapter(myViewAdapter);
            myViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // Positions follow the order in which setupTabs adds myItems: 0 My Ledger,
                        // 1 My Maintenance, 2 My Receipts, 3 Report Payments, 4 Pay Online, 5
                        // Refer & Earn. Reordering that list changes which screen each tap opens.
                        switch (position)
                        {
                            case 0:
                                try {
                                    // Cases 0 to 3 need both the screen's permission code and a
                                    // UserTypeId of "1" or "2", compared as strings. An org.json.JSONException
                                    // from the lookups is only printed, and the tap then does
                                    // nothing.
                                    if (societyHelper.canView("ML") && (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("1")))
                                    {
                                        Intent intent = new Intent(container.getContext(), MyLedgerView.class);
                                        AccountsSectionFragment.this.startActivity(intent);
                                    } else {
                                        Toast.makeText(container.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                    }
                                }catch (org.json.JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 1:
                                try {
                                    if (societyHelper.canView("MM") && (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("1")))
                                    {
                                        Intent intent = new Intent(container.getContext(), Bill.class);
                                        AccountsSectionFragment.this.startActivity(intent);
                                    } else {
                                        Toast.makeText(container.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                    }
                                }catch (org.json.JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 2:
                                try {
                                    if (societyHelper.canView("MR") && (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("1")))
                                    {
                                        Intent intent = new Intent(container.getContext(), MyReceiptView.class);
                                        AccountsSectionFragment.this.startActivity(intent);
                                    } else {
                                        Toast.makeText(container.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                    }
                                }catch (org.json.JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            case 3:
                                try {
                                    if (societyHelper.canView("UP") && (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("1")))
                                    {
                                        Intent intent = new Intent(container.getContext(), MyPayments.class);
                                        AccountsSectionFragment.this.startActivity(intent);

                                    } else {
                                        Toast.makeText(container.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                    }
                                }catch (org.json.JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            // Pay Online checks three things in turn: the user type, the society's
                            // OnlinePayment flag (compared with the string "true"), and a
                            // non-empty APPSOC_LEDGERID setting. Each failure gets its own
                            // message, and only when all three pass does OnlinePayment start.
                            case 4:
                                try {
                                    if (MyApplication.userData.getString("UserTypeId").equals("2") || MyApplication.userData.getString("UserTypeId").equals("1"))
                                    {
                                        if (MyApplication.societyData.getJSONObject("_Society").getString("OnlinePayment").equals("true"))
                                        {
                                            // An empty setting value means no ledger has been
                                            // assigned, so the explanatory dialog is shown in
                                            // place of the payment screen.
                                            if (societyHelper.getOtherSetting("APPSOC_LEDGERID").equals(""))
                                            {
                                                societyHelper.showMessageDialog("For online payments, your Society must assign a Ledger to debit 'AppSociety'. Kindly create a ledger under 'Assets' to proceed with Online Payments.",
                                                        container.getContext(),"OK, Got It!", null);
                                            } else {
                                                Intent intent = new Intent(container.getContext(), OnlinePayment.class);
                                                AccountsSectionFragment.this.startActivity(intent);
                                            }
                                        } else {
                                            societyHelper.showMessageDialog("Online Payment facility is not allowed for your Society. Kindly reach out to your Society office to request for it.",
                                                    container.getContext(),"OK, Got It!", null);
                                        }
                                    } else {
                                        Toast.makeText(container.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                    }
                                }catch (org.json.JSONException ex) {
                                    ex.printStackTrace();
                                }
                                break;
                            // This position exists only when setupTabs added the refer row. It
                            // opens the referurl string resource in an external viewer, with no
                            // permission check.
                            case 5:
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.referurl)));
                                AccountsSectionFragment.this.startActivity(intent);
                                break;
                        }
                    }
            });
            return rootView;
        }

        /**
         * Each row of this list is a whole group. The rows inside it take their own clicks (see
         * SocietyViewAdapter), so the ListView itself gets no item click listener.
         */
        public View createSocietyView(ViewGroup container) {
            LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = layoutInflater.inflate(R.layout.activity_accounts_fragment_societyview, container, false);
            ListView listView = rootView.findViewById(R.id.lvSocietyView);
            societyViewAdapter = new SocietyViewAdapter(container.getContext(), societyItems);
            listView.setAdapter(societyViewAdapter);
            return rootView;
        }

        /**
         * Picks the content from the section number that newInstance stored. The list builders
         * inflate through the container's context and ignore the inflater passed in here.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Placeholder that is returned unchanged when the section number is neither 1 nor 2.
            View rootView = new View(container.getContext());
            int sectionNumber = getArguments().getInt("section_number");
            if (sectionNumber == 1)
            {
                rootView = createMyView(container);
            }
            if (sectionNumber == 2)
            {
                rootView = createSocietyView(container);
            }
            return rootView;
        }
    }

    /**
     * Trial balance needs the TB view permission; without it a toast explains and nothing starts.
     */
    static void openTrialBalance(Context context)
    {
        if (societyHelper.canView("TB")) {
            Intent intent = new Intent(context, TrialBalance.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have permissions to view trial balance", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The income and expenditure screen needs the PL view permission.
     */
    static void openIncomeExpenditure(Context context)
    {
        if (societyHelper.canView("PL")) {
            Intent intent = new Intent(context, PL.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have permissions to view income & expenditure report", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sub positions follow buildReportItems: 0 Trial Balance, 1 Income/Expenditure. Any other
     * value does nothing.
     */
    static void openReportItem(int position, Context context)
    {
        switch (position)
        {
            case 0:
                openTrialBalance(context);
                break;
            case 1:
                openIncomeExpenditure(context);
                break;
        }
    }

    /**
     * Ledger groups need the LG view permission.
     */
    static void openLedgerGroups(Context context)
    {
        if (societyHelper.canView("LG")) {
            Intent intent = new Intent(context, LedgerGroup.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have permissions to view ledger groups", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Ledgers need the LD view permission.
     */
    static void openLedgers(Context context)
    {
        if (societyHelper.canView("LD")) {
            Intent intent = new Intent(context, Ledger.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context,  "You don't have permissions to view ledgers", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sub positions follow buildLedgerItems: 0 Ledger Groups, 1 Ledgers.
     */
    static void openLedgerItem(int position, Context context)
    {
        switch (position)
        {
            case 0:
                openLedgerGroups(context);
                break;
            case 1:
                openLedgers(context);
                break;
        }
    }
    /**
     * Bill batches check the society's FinancialYears before permissions. A null or missing entry
     * and an empty array both show the same refresh dialog, and only a non-empty array reaches the
     * BB permission check. A JSONException from missing society keys is printed and nothing opens.
     */
    static void openBillBatches(Context context)
    {
        try {
            if (!MyApplication.societyData.getJSONObject("_Society").isNull("FinancialYears"))
            {
                if (MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length() > 0)
                {
                    if (societyHelper.canView("BB"))
                    {
                        Intent intent = new Intent(context, BillBatch.class);
                        context.startActivity(intent);
                    } else
                    {
                        Toast.makeText(context, "You don't have view permissions for Bill Batches", Toast.LENGTH_LONG).show();
                    }
                } else {
                    societyHelper.showMessageDialog("Could not retrieve Financial Years. Open 'Society Info' from Home Screen to refresh.", context, "OK, Got It!", null);
                }
            } else {
                societyHelper.showMessageDialog("Could not retrieve Financial Years. Open 'Society Info' from Home Screen to refresh.", context, "OK, Got It!", null);
            }
        }catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub positions follow buildMaintenanceItems: 0 charges (CG), 1 bill batches, 2 unit payments
     * (UP), 3 bulk charge (BC). Each position checks its own permission code.
     */
    static void openMaintenanceItem(int position, Context context)
    {
        switch (position)
        {
            case 0:
                if (societyHelper.canView("CG")) {
                    Intent intent = new Intent(context, Charge.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view list of charges", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                openBillBatches(context);
                break;
            case 2:
                if (societyHelper.canView("UP")) {
                    Intent intent = new Intent(context, UnitPayments.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view Unit Payments", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (societyHelper.canView("BC")) {
                    Intent intent = new Intent(context, BulkCharge.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view bulk charge utility", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Vouchers require the society's FreeSubscription field to be the string "false" and then the
     * VR permission. Sub positions follow buildVoucherItems, so position 4 is Journal Voucher and
     * position 5 is Voucher Labels, even though their item ids are 7 and 8.
     */
    static void openVoucherItem(int position, Context context)
    {
        try {
            if (MyApplication.societyData.getJSONObject("_Society").getString("FreeSubscription").equals("false")) {
                if (societyHelper.canView("VR")) {
                    Intent intent;
                    // Labels have their own screen and do not use the voucher globals, so those
                    // are left untouched.
                    if (position == 5) {
                        intent = new Intent(context, LabelVoucher.class);
                    } else {
                        intent = new Intent(context, Voucher.class);
                        // The voucher screen reads its type name, type id and ledger filter from these globals
                        switch (position)
                        {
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
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "You don't have permissions to view vouchers", Toast.LENGTH_LONG).show();
                }
            } else {
                societyHelper.showMessageDialog("You cannot create Vouchers as you are using a free version of the app. \n\nAvail this feature unrestricted and much more by subscribing to the regular version of AppSociety. Visit www.housing-portal.example to contact us.", context, "OK, Got It!", null);
            }
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * position is the group index in societyItems as built by setupTabs (0 Maintenance, 1 Ledgers,
     * 2 Vouchers, 3 Reports), and subPosition is the row index inside that group. For example (1,
     * 1) goes through openLedgerItem to openLedgers.
     */
    static void openSocietyItem(int position, int subPosition, Context context)
    {
        switch (position)
        {
            case 0:
                openMaintenanceItem(subPosition, context);
                break;
            case 1:
                openLedgerItem(subPosition, context);
                break;
            case 2:
                openVoucherItem(subPosition, context);
                break;
            case 3:
                openReportItem(subPosition, context);
                break;
        }
    }

    /**
     * Adapter for the personal list. items is a static field, so every instance shares whichever
     * list was passed to the constructor most recently.
     */
    public static class MyViewAdapter extends BaseAdapter {
        private static ArrayList<AccountItem> items;
        private Context context;
        public MyViewAdapter(Context context, ArrayList<AccountItem> items) {
            MyViewAdapter.items = items;
            this.context = context;
        }
        /**
         * A null list is replaced with an empty one, so this and later calls report zero rows and
         * the get methods do not touch null.
         */
        @Override
        public int getCount() {
            if (items == null) {
                items = new ArrayList<>();
                return 0;
            } else {
                return items.size();
            }
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return items.get(position).itemId;
        }
        /**
         * Two view types keep ListView from recycling the refer row's layout into a normal row, or
         * the other way round.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            // The refer row is detected by a case-insensitive title match, the same test getView
            // uses when it inflates.
            return items.get(position).title.toLowerCase().equals("refer & earn") ? 1 : 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountItem selectedItem = (AccountItem) getItem(position);
            // A non-null convertView is a recycled view of the same type, so it is filled again
            // without inflating.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (selectedItem.title.toLowerCase().equals("refer & earn")) {
                    // The refer layout is shown as it is, without filling in title or icon
                    return layoutInflater.inflate(R.layout.activity_accounts_item_refer, null);
                } else {
                    convertView = layoutInflater.inflate(R.layout.activity_accounts_item, null);
                }
            }
            TextView txtItemTitle = convertView.findViewById(R.id.txtItem);
            TextView txtItemDescription = convertView.findViewById((R.id.txtItemDesc));
            ImageView imgView = convertView.findViewById(R.id.imgItem);

            // Filling is skipped for a view that has no imgItem, and that view is returned as it
            // is.
            if (imgView != null) {
                imgView.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.colorOrange));
                txtItemTitle.setText(selectedItem.title);
                txtItemDescription.setText(selectedItem.description);

                // The icon is chosen by lower-cased title. A title not listed here keeps whatever
                // image the layout or the recycled view already had.
                switch (selectedItem.title.toLowerCase()) {
                    case "my ledger":
                        imgView.setImageResource(R.drawable.ic_ledger);
                        break;
                    case "my maintenance":
                        imgView.setImageResource(R.drawable.ic_maintenance);
                        break;
                    case "my receipts":
                        imgView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case "report payments":
                        imgView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case "pay online":
                        imgView.setImageResource(R.drawable.ic_onlinepayment);
                        break;
                }
            }
            return convertView;
        }
    }


    /**
     * Adapter for the society tab. Each row shows a group title above a table of that group's
     * sub-items, and the table is rebuilt every time the row is bound.
     */
    public static class SocietyViewAdapter extends BaseAdapter {
        private static ArrayList<AccountItem> items;
        private Context context;
        public SocietyViewAdapter(Context context, ArrayList<AccountItem> items) {
            SocietyViewAdapter.items = items;
            this.context = context;
        }
        @Override
        public int getCount() {
            // Same null handling as MyViewAdapter: a null list becomes empty and zero is returned.
            if (items == null) {
                items = new ArrayList<>();
                return 0;
            } else {
                return items.size();
            }
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return items.get(position).itemId;
        }
        /**
         * Reads subItems of the group at this position, so every entry in this list must carry a
         * non-null subItems list, as the ones built in setupTabs do.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_accounts_fragment_societyview_group, null);
            }
            final TextView txtItemGroup = convertView.findViewById(R.id.txtItemGroup);
            txtItemGroup.setText(items.get(position).title);
            AccountItem item = items.get(position);
            final TableLayout tblItem = (TableLayout)convertView.findViewById(R.id.tblItem);
            // A recycled convertView still holds the previous group's rows, so they are removed
            // before this group's rows are added.
            tblItem.removeAllViews();
            // One TableRow per sub-item. Each row inflates the same item layout the personal list
            // uses and stretches it across the row with weight 1.
            for (int x=0;x<item.subItems.size();x++) {
                final TableRow row = new TableRow(context);
                TableRow.LayoutParams lp = new TableRow.LayoutParams();
                lp.width = TableRow.LayoutParams.MATCH_PARENT;
                lp.height = TableRow.LayoutParams.MATCH_PARENT;
                lp.weight = 1;
                // The row index is kept as tag and used as sub position on click
                row.setTag(Integer.valueOf(x));
                row.setClickable(true);
                LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.activity_accounts_item, null);
                ImageView imgView = linearLayout.findViewById(R.id.imgItem);
                imgView.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.colorOrange));

                // The icon depends on the group title, so every row in a group shows the same
                // icon. An unknown group title leaves the layout's image.
                switch (txtItemGroup.getText().toString().toLowerCase()) {
                    case "maintenance":
                        imgView.setImageResource(R.drawable.ic_maintenance);
                        break;
                    case "ledgers":
                        imgView.setImageResource(R.drawable.ic_ledger);
                        break;
                    case "vouchers":
                        imgView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case "reports":
                        imgView.setImageResource(R.drawable.ic_reports);
                        break;
                }

                linearLayout.setLayoutParams(lp);
                TextView txtItem = linearLayout.findViewById(R.id.txtItem);
                TextView txtItemDesc = linearLayout.findViewById(R.id.txtItemDesc);
                txtItem.setText(item.subItems.get(x).title);
                txtItemDesc.setText(item.subItems.get(x).description);

                row.addView(linearLayout);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the group index of this binding and the tag is the row
                        // index. Tapping Ledgers in the second group calls openSocietyItem(1, 1,
                        // context).
                        openSocietyItem(position, Integer.parseInt(row.getTag().toString()), context);
                    }
                });
                tblItem.addView(row);
            }
            return convertView;
        }
    }

    /**
     * Fetches ledger groups off the main thread. The caller sets url, params, httpMethod,
     * progressMessage and action, then calls execute. onPreExecute shows a blocking progress
     * dialog and creates the client, doInBackground sends the request, and onPostExecute dismisses
     * the dialog and handles the reply on the main thread.
     */
    public class LedgerGroupsTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        public URL url;
        public HashMap<String,String> params;
        public String progressMessage = "";
        public String httpMethod = "GET";
        public String action = "";
        HttpRequester apiClient;
        /**
         * Built when the task object is created, so the task must be created while the activity is
         * alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(Accounts.this);

        @Override
        protected org.json.JSONObject doInBackground(Void... params) {
            // this.params is the field set by the caller, not the varargs parameter of the same
            // name.
            return apiClient.requestObject(url.toString(),httpMethod,this.params,null, Accounts.this);
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            try {
                progressDialog.dismiss();
                // Only a successful GET tagged getledgergroups is stored. It goes into
                // MyApplication and is written to LedgerGroups.txt, the file onCreate reads on
                // later visits to skip the fetch.
                if (result.getString("Status").equals("OK")) {
                    if (httpMethod.equals("GET") && action.equals("getledgergroups")) {
                        MyApplication.ledgerGroupData = result;
                        societyHelper.saveJsonFile(MyApplication.ledgerGroupData, Accounts.this, "LedgerGroups.txt");
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    // On an authentication failure the message dialog is requested and the
                    // activity is then finished.
                    societyHelper.showMessageDialog("Authentication Code Expired, please close ", Accounts.this, "OK, got it!", null);
                    Accounts.this.finish();
                } else {
                    // Any other status shows the server's StatusMessage as it is.
                    societyHelper.showMessageDialog(result.getString("StatusMessage"), Accounts.this, "OK, got it!", null);
                }
            }catch (org.json.JSONException ex) {
                // The dialog was made non-cancelable in onPreExecute, so it is dismissed on this path
                // too or it would stay over the screen.
                progressDialog.dismiss();
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }
    /**
     * Builds the request from the baseapiurl string resource plus "ledgergroup", passing the
     * society id and auth token as parameters. A MalformedURLException is printed and no task is
     * started.
     */
    protected void fetchLedgerGroups() {
        try {
            String API_URL = getResources().getString(R.string.baseapiurl) + "ledgergroup";
            URL url = new URL(API_URL);
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params1.put("_AuthToken", String.valueOf(MyApplication.authToken));
            LedgerGroupsTask ledgerGroupsTask = new LedgerGroupsTask();
            ledgerGroupsTask.url = url;
            ledgerGroupsTask.params = params1;
            ledgerGroupsTask.httpMethod = "GET";
            ledgerGroupsTask.progressMessage = "Getting Ledger Groups...";
            ledgerGroupsTask.action = "getledgergroups";
            ledgerGroupsTask.execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The order here sets the sub positions that openLedgerItem switches on.
     */
    protected ArrayList<AccountItem> buildLedgerItems() {
        ArrayList<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem(1, "Ledger Groups", "Logical grouping of ledgers under Asset/Income/Liability/Expense", null));
        items.add(new AccountItem(2, "Ledgers", "Manage ledgers for all account heads, drill down to vouchers", null));
        return items;
    }

    /**
     * Same flow as LedgerGroupsTask, but for ledgers. On an authentication failure it shows a
     * toast, not a dialog, before finishing the activity.
     */
    public class LedgersTask extends AsyncTask<Void, Void, org.json.JSONObject> {
        public URL url;
        public HashMap<String,String> params;
        public String progressMessage = "";
        public String httpMethod = "GET";
        public String action = "";
        HttpRequester apiClient;
        ProgressDialog progressDialog = new ProgressDialog(Accounts.this);

        @Override
        protected org.json.JSONObject doInBackground(Void... params) {
            return apiClient.requestObject(url.toString(),httpMethod,this.params,null, Accounts.this);
        }

        @Override
        protected void onPostExecute(org.json.JSONObject result) {
            try {
                progressDialog.dismiss();
                if (result.getString("Status").equals("OK")) {
                    // A successful getledgers reply is kept in MyApplication.ledgerData, which the
                    // settings menu checks, and is cached to Ledgers.txt.
                    if (httpMethod.equals("GET") && action.equals("getledgers")) {
                        MyApplication.ledgerData = result;
                        societyHelper.saveJsonFile(MyApplication.ledgerData, Accounts.this, "Ledgers.txt");
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(Accounts.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    Accounts.this.finish();
                } else {
                    societyHelper.showMessageDialog(result.getString("StatusMessage"), Accounts.this, "OK, got it!", null);
                }
            }catch (org.json.JSONException ex) {
                // The dialog was made non-cancelable in onPreExecute, so it is dismissed on this path
                // too or it would stay over the screen.
                progressDialog.dismiss();
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

    }

    /**
     * Same request shape as fetchLedgerGroups, with "ledger" appended to the base URL and the
     * action tag getledgers that onPostExecute checks.
     */
    protected void fetchLedgers() {
        try {
            String API_URL = getResources().getString(R.string.baseapiurl) + "ledger";
            URL url = new URL(API_URL);
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params1.put("_AuthToken", String.valueOf(MyApplication.authToken));
            LedgersTask taskFetchLedger = new LedgersTask();
            taskFetchLedger.url = url;
            taskFetchLedger.params = params1;
            taskFetchLedger.httpMethod = "GET";
            taskFetchLedger.progressMessage = "Getting Ledgers...";
            taskFetchLedger.action = "getledgers";
            taskFetchLedger.execute();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The order here sets the sub positions 0 to 3 that openMaintenanceItem switches on.
     */
    protected ArrayList<AccountItem> buildMaintenanceItems() {
        ArrayList<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem(1, "List of Charges", "Setup and manage all charges for the Society", null));
        items.add(new AccountItem(2, "Maintenance Bills", "Generate, view and Email Maintenance Bills", null));
        items.add(new AccountItem(3, "Unit Payments", "Capture online payments done outside of AppSociety App", null));
        items.add(new AccountItem(4, "Bulk Charge Utility", "Apply or remove charges for one or more units", null));
        return items;
    }
    /**
     * The order here sets the sub positions that openReportItem switches on.
     */
    protected ArrayList<AccountItem> buildReportItems() {
        ArrayList<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem(1, "Trial Balance", "Generate PDF copy of trial balance report as on any date", null));
        items.add(new AccountItem(2, "Income/Expenditure & Balance Sheet", "Generate PDF copy of detailed income/expenditure report and Balance Sheet", null));
        return items;
    }
    /**
     * Routing uses list positions 0 to 5, not these item ids, so new entries must be matched in
     * openVoucherItem by position.
     */
    protected ArrayList<AccountItem> buildVoucherItems() {
        ArrayList<AccountItem> items = new ArrayList<>();
        items.add(new AccountItem(1, "Bank Payment", "Payment issued towards Society expenses via Bank", null));
        items.add(new AccountItem(2, "Bank Receipt", "Receipt of money in Society Bank account", null));
        items.add(new AccountItem(3, "Cash Payment", "Payment issued towards Society expenses via Cash", null));
        items.add(new AccountItem(4, "Cash Receipt", "Receipt of money in Cash mode", null));
        items.add(new AccountItem(7, "Journal Voucher", "Option for passing adjustment, reversal and closing entries", null));
        items.add(new AccountItem(8, "Voucher Labels", "Labels for use in vouchers", null));
        return items;
    }
    /**
     * Fills both static item lists and only then attaches the pager adapter. Fragments created by
     * the pager read myItems and societyItems when they build their views.
     */
    protected void setupTabs() {
        myItems = new ArrayList<>();
        myItems.add(new AccountItem(1, "My Ledger", "Details of all transactions for your unit ledger", null));
        myItems.add(new AccountItem(2, "My Maintenance", "View or download Maintenance Bills raised for your unit", null));
        myItems.add(new AccountItem(3, "My Receipts", "View or download PDF copy of Receipt of all your payments", null));
        myItems.add(new AccountItem(4, "Report Payments", "Report NEFT/UPI/IMPS/CASH transfer done directly to Society", null));
        myItems.add(new AccountItem(5, "Pay Online", "Make payments Online thru AppSociety and get instant receipt", null));
        // An empty value means the setting is absent and no refer row is added. "1" adds it, and
        // any other number leaves it out. Integer.parseInt throws NumberFormatException for
        // non-numeric text, and nothing here catches it.
        String sShowRefer = societyHelper.getOtherSetting("SHOW_REFER_EARN");
        int iShowRefer = 0;
        if (!sShowRefer.equals(""))
        {
            iShowRefer = Integer.parseInt(sShowRefer);
            if (iShowRefer == 1)
            {
                myItems.add(new AccountItem(6, "Refer & Earn", "Refer & Earn", null));
            }
        }
        // The order of these four groups sets the position values openSocietyItem switches on.
        societyItems = new ArrayList<>();
        societyItems.add(new AccountItem(1, "Maintenance", "",  buildMaintenanceItems()));
        societyItems.add(new AccountItem(2, "Ledgers", "", buildLedgerItems()));
        societyItems.add(new AccountItem(3, "Vouchers", "",buildVoucherItems()));
        societyItems.add(new AccountItem(4, "Reports", "", buildReportItems()));
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Tab labels come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void showWelcome() {
        TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
        TextView txtCopyRightText = (TextView)findViewById(R.id.txtCopyRightText);
        txtCopyRightText.setText(MyApplication.copyrightText);
        // Without session data the generic greeting is shown; an org.json.JSONException on the society name
        // leaves the text as laid out.
        if (MyApplication.societyData == null)
        {
            txtWelcome.setText("Welcome to AppSociety");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            }catch (org.json.JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Order of setup: layout, crash reporter, toolbar, ledger caches, welcome text, tabs. The
     * fetch tasks run asynchronously, so the tabs appear before any server reply. Nothing in the
     * tabs reads ledger data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        new CrashReporter(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar has a value here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            // Cached ledger data is used when present, else it is fetched from the server
            if (societyHelper.fileExists(Accounts.this,"Ledgers.txt")) {
                // A cached file that is not valid JSON throws a JSONException. The catch below
                // then also skips the ledger-group block, so neither cache is loaded nor fetched
                // on that visit.
                MyApplication.ledgerData = new org.json.JSONObject(societyHelper.readTextFile(Accounts.this,"Ledgers.txt"));
            } else {
                fetchLedgers();
            }
            if (societyHelper.fileExists(Accounts.this,"LedgerGroups.txt")) {
                MyApplication.ledgerGroupData = new org.json.JSONObject(societyHelper.readTextFile(Accounts.this,"LedgerGroups.txt"));
            } else {
                fetchLedgerGroups();
            }
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }
        showWelcome();
        setupTabs();
    }

    /**
     * The settings menu is inflated only for admins, but onOptionsItemSelected still checks
     * permissions on its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (MyApplication.isAdmin) {
            getMenuInflater().inflate(R.menu.menu_accounts, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean hasPermission =  false;
        // Settings need the ST permission or admin rights, and then ledger data and society
        // charges. Each of these checks has its own message.
        if (id == R.id.action_accounts_settings) {
            hasPermission = (societyHelper.canView("ST") || MyApplication.isAdmin);
            if (hasPermission) {
                try {
                    // ledgerData comes from the cache or a finished LedgersTask. Until it has a
                    // non-empty Ledgers array, the retry dialog is shown.
                    if (MyApplication.ledgerData.isNull("Ledgers")) {
                        societyHelper.showMessageDialog("Ledgers are not available yet. Please retry.", this, "OK, Got it!", null);
                    } else {
                        if (MyApplication.ledgerData.getJSONArray("Ledgers").length() == 0) {
                            societyHelper.showMessageDialog("Ledgers are not available yet. Please retry.", this, "OK, Got it!", null);
                        } else {
                            // Charges must be present and non-null in the society object. A
                            // missing key and a null value show the same refresh dialog.
                            if (!MyApplication.societyData.getJSONObject("_Society").has("Charges")) {
                                societyHelper.showMessageDialog("Could not find Charges applicable for the Society. View Society Info from Homescreen to refresh data and return again.", this, "OK, Got it!", null);
                            } else {
                                if (!MyApplication.societyData.getJSONObject("_Society").isNull("Charges")) {
                                    Intent intent = new Intent(this, AccountsSettings.class);
                                    startActivity(intent);
                                    // Only a started settings screen consumes the event. Every
                                    // other path falls through to the default handling.
                                    return true;
                                } else {
                                    societyHelper.showMessageDialog("Could not find Charges applicable for the Society. View Society Info from Homescreen to refresh data and return again.", this, "OK, Got it!", null);
                                }
                            }
                        }
                    }
                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(this, "You don't have view permissions for settings", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Two fixed pages. position + 1 gives the section number 1 or 2 that
     * AccountsSectionFragment.onCreateView switches on.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return AccountsSectionFragment.newInstance(position + 1, (String) getPageTitle(position));
        }
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "MY ACCOUNTS";
                case 1:
                    return "SOCIETY ACCOUNTS";
            }
            // Reached only for positions other than 0 and 1, which getCount never produces.
            return null;
        }
    }

    /**
     * Pause and resume tell MyApplication whether this screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.markNotVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    /**
     * Clears the static list and adapter references, which hold views and the context of this
     * instance. The item lists stay set until setupTabs replaces them on the next create.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myViewList = null;
        myViewAdapter = null;
        societyViewAdapter = null;
    }
}
