/*
 * Shows the account menu as five fixed rows built in setupMenu and drawn by MenuAdapter; tapping a
 * row opens another screen. onCreate sets up the toolbar and fills the welcome and footer text
 * from MyApplication. It then calls setupMenu, which must run after setContentView because it
 * looks up the list view. Each row first asks the shared dialogHelper whether the user holds that
 * row's view right. The online payment row also checks the society's settings before opening the
 * payment screen.
 */
package obvira.appsociety;

import obvira.appsociety.ui.online_payments.OnlinePayment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import app.common.ContactGroup;
import app.common.CrashReporter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccounts extends BaseActivity  {

    public MyAccounts() {
    }
    /**
     * Rebuilds the static menuItems list on every call. The first number given to each
     * ContactGroup is what getItemId returns. The click handler below switches on list position
     * instead, so the rows must stay in this order.
     */
    protected void setupMenu() {
        menuItems = new ArrayList<>();
        ContactGroup cg = new ContactGroup(1, "My Ledger", "Details of all transactions for your unit ledger", null);
        menuItems.add(cg);
        cg = new ContactGroup(2, "My Maintenance", "View or download Maintenance Bills raised for your unit", null);
        menuItems.add(cg);
        cg = new ContactGroup(3, "My Receipts", "View or download PDF copy of Receipt of all your payments", null);
        menuItems.add(cg);
        cg = new ContactGroup(4, "Report Payments", "Report NEFT/UPI/IMPS/CASH transfer done directly to Society", null);
        menuItems.add(cg);
        cg = new ContactGroup(5, "Pay Online", "Make payments Online thru Nestwise and get instant receipt", null);
        menuItems.add(cg);
        menuList = (ListView) findViewById(R.id.lvMyAccounts);
        menuAdapter = new MenuAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 match the rows in the order they were added above.
                switch (position) {
                    case 0:
                        // Each row passes its own right code to canView. Without that right a
                        // toast is shown and nothing opens.
                        if (dialogHelper.canView("ML")) {
                            Intent intent = new Intent(view.getContext(), MyLedgerView.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        if (dialogHelper.canView("MM")) {
                            Intent intent2 = new Intent(view.getContext(), Bill.class);
                            startActivity(intent2);
                        } else {
                            Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        if (dialogHelper.canView("MR")) {
                            Intent intent2 = new Intent(view.getContext(), MyReceiptView.class);
                            startActivity(intent2);
                        } else {
                            Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        if (dialogHelper.canView("UP")) {
                            Intent intent = new Intent(view.getContext(), MyPayments.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 4:
                        //Pay Online
                        try {
                            // Online payment has three gates, checked in order: the view right,
                            // the society's OnlinePayment value being exactly the string "true",
                            // and a non-empty APPSOC_LEDGERID setting. Each failed gate shows its
                            // own message.
                            if (dialogHelper.canView("BP")) {
                                JSONObject sociJSON = MyApplication.societyData.getJSONObject("_Society");
                                String payFlag = sociJSON.getString("OnlinePayment");
                                // A plain string comparison, so any value other than exactly
                                // "true", such as "True", counts as not allowed.
                                if (payFlag.equals("true")) {
                                    if (dialogHelper.getOtherSetting("APPSOC_LEDGERID").equals("")) {
                                        dialogHelper.showMessageDialog("For online payments, your Society must assign a Ledger to debit 'Nestwise'. Kindly create a ledger under 'Assets' to proceed with Online Payments.", view.getContext(), "OK, Got It!",null);
                                    } else {
                                        Intent intent = new Intent(view.getContext(), OnlinePayment.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    dialogHelper.showMessageDialog("Online Payment facility is not allowed for your Society. Kindly reach out to your Society office to request for it.", view.getContext(), "OK, Got It!",null);
                                }

                            } else {
                                Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(view.getContext(), "Online Payment details are not available for your Society right now.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 5:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.referurl)));
                        startActivity(intent);
                        break;

                }
            }
        });

    }

    /**
     * Sets the footer text on every call. The greeting follows the same rule as in MyAccount:
     * fixed text when no society data is loaded, otherwise the society's short name.
     */
    protected void showWelcomeText() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        TextView txtCopy = (TextView) findViewById(R.id.txtCopyRightText);
        txtCopy.setText(MyApplication.copyrightText);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Nestwise");
        } else {
            try {
                JSONObject society = MyApplication.societyData.getJSONObject("_Society");
                txtWelcome.setText("Welcome to " + society.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so one helper instance is shared by every instance of this screen.
     */
    static SocietyActivity dialogHelper = new SocietyActivity();
    long lastClickTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_my);
        CrashReporter crashReporter = new CrashReporter(this);

        //Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Setup Views
        showWelcomeText();
        setupMenu();


    }//onCreate ends here

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    ListView menuList;
    /**
     * Static raw list that setupMenu replaces on each call. MenuAdapter casts its elements to
     * ContactGroup.
     */
    static ArrayList menuItems = null;
    MenuAdapter menuAdapter = null;

    /**
     * Static nested class, so it only uses the Context and list passed to its constructor.
     */
    public static class MenuAdapter extends BaseAdapter {

        private Context context;
        /**
         * Static, so every MenuAdapter shares one list. Building a new adapter replaces the list
         * that older adapters also read.
         */
        private static java.util.ArrayList items;

        public MenuAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {

            // A null list is swapped for an empty one, so the adapter reports zero rows instead of
            // failing.
            if (this.items == null) {
                this.items = new ArrayList();
                return 0;
            } else {
                return items.size();
            }
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            ContactGroup cg = (ContactGroup) items.get(pos);
            return cg.groupId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactGroup row = (ContactGroup) getItem(position);
            // A recycled row view is reused as it is, and only a null one is inflated.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.activity_listview_item_default, null);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            // Title, subtitle and icon are set only when the row layout has an icon view.
            if (imageView != null) {
                titleView.setText(row.name);
                subTitle.setText(row.createdDate);
                // The icon is chosen by the lower-cased title, so these cases must match the
                // titles used in setupMenu. Two rows share the voucher icon. A title with no
                // matching case keeps whatever icon a recycled view already showed.
                switch (row.name.toLowerCase()) {
                    case "my ledger":
                        imageView.setImageResource(R.drawable.ic_ledger);
                        break;
                    case "my maintenance":
                        imageView.setImageResource(R.drawable.ic_maintenance);
                        break;
                    case "my receipts":
                        imageView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case "report payments":
                        imageView.setImageResource(R.drawable.ic_voucher);
                        break;
                    case "pay online":
                        imageView.setImageResource(R.drawable.ic_onlinepayment);
                        break;
                }
            }

            return convertView;
        }
    }
}
