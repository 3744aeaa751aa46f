/*
 * Shows a menu of society management sections, Committee, Inventory and Staff Management, each
 * listing its entries as tappable table rows inside one ListView item. ContactGroup serves both as
 * a section and as an entry. showManagementGroups builds the sections, and ManagementGroupAdapter
 * draws each section with its entries. A tap passes the section position and row index to
 * openGroupItem, which picks the screen to open and, for committee and inventory entries, checks a
 * permission code first. The order of sections and entries therefore has to match the switch cases
 * in the open methods.
 */
package obvira.appsociety;

import obvira.appsociety.ui.staff_management.StaffManagementActivity;
import obvira.appsociety.ui.stock.StockActivity;

import android.content.Context;
import android.content.Intent;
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
import app.common.SocietyActivity;

import base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SocietyManagement extends BaseActivity {

    /**
     * Answers the canView checks for the permission codes used below.
     */
    private final SocietyActivity permissions = new SocietyActivity();
    /**
     * The list order gives each entry's row index: "Committee Members" is 0 and "Meetings" is 1.
     * openCommitteeItem switches on that index, not on the ids passed here.
     */
    protected ArrayList getCommitteeItems() {

        ArrayList contactGroups = new ArrayList();

        // Add committee related items
        contactGroups.add(new ContactGroup(1,"Committee Members","List of Committee Members by Tenure",null));
        contactGroups.add(new ContactGroup(2,"Meetings","Manage Committee/Society Meetings, track minutes",null));
        return  contactGroups;
    }

    protected ArrayList getInventoryItems()
    {
        ArrayList contactGroups = new ArrayList();

        // Add stock item to the list
        contactGroups.add(new ContactGroup(1,"Stock Items","List of Stock Items in the Society",null));
        return  contactGroups;
    }

    protected ArrayList getStaffItems()
    {
        ArrayList contactGroups = new ArrayList();

        // Add staff item to the list
        contactGroups.add(new ContactGroup(1,"Society Staff","Manage staff in society",null));
        return  contactGroups;
    }

    /**
     * The add order gives the ListView positions Committee = 0, Inventory = 1 and Staff Management
     * = 2, which openGroupItem relies on. The 1-based ids are not used for routing.
     */
    protected void showManagementGroups() {
        // Generate contact list
        ArrayList<ContactGroup> contactsListGroup = new ArrayList<ContactGroup>();

        // Add Groups and items
        // Group1 - Committee
        contactsListGroup.add(new ContactGroup(1,"Committee","",getCommitteeItems()));
        contactsListGroup.add(new ContactGroup(2,"Inventory","",getInventoryItems()));
        contactsListGroup.add(new ContactGroup(3,"Staff Management","",getStaffItems()));


        // Assign adapter
        ListView  contactListView = findViewById(R.id.lvManagement);
        contactListView.setAdapter( new ManagementGroupAdapter(this, contactsListGroup));

    }

    /**
     * Draws one row per section. Each row holds a table with one clickable row per entry in that
     * section's contacts list.
     */
    public class ManagementGroupAdapter extends BaseAdapter {
        private ArrayList groups;
        private final Context context;

        public ManagementGroupAdapter(Context context, ArrayList groups) {
            this.groups = groups;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is replaced with an empty one, so later calls see a size of 0 instead of
            // failing.
            if (groups==null)
            {
                groups = new ArrayList();
                return 0;
            }
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            ContactGroup c;
            c = (ContactGroup) groups.get(position);
            // Returns the section's own 1-based groupId, not its position.
            return c.groupId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ImageView itemImageView;

            View groupView = convertView;
            // Reuses a recycled row view when the ListView supplies one and inflates a new one
            // only otherwise.
            if (groupView == null) {
                LayoutInflater gInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                groupView = gInflater.inflate(R.layout.activity_management_group, null);
            }
            // Set the group name
            TextView groupName = (TextView) groupView.findViewById(R.id.txtItemGroup);
            groupName.setText(((ContactGroup) groups.get(position)).name);

            // Add the group items to table view within the Item control
            ContactGroup cg = (ContactGroup) groups.get(position);
            TableLayout tblItem = groupView.findViewById(R.id.tblItem);
            // A recycled view still holds the previous section's entry rows, so they are cleared
            // before new rows are added. Without this, rows would pile up.
            tblItem.removeAllViews();
            for (int i = 0; i < cg.contacts.size(); i++) {
                RelativeLayout groupItem;

                // Create table row for item
                TableRow tr = new TableRow(context);

                // Row params
                TableRow.LayoutParams trParams = new TableRow.LayoutParams();
                trParams.width = TableRow.LayoutParams.MATCH_PARENT;
                trParams.height = TableRow.LayoutParams.MATCH_PARENT;
                trParams.weight = 1;

                // Row tag holds the item index
                tr.setTag(i);
                tr.setClickable(true);

                // Create item for inserting into row
                LayoutInflater itemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                groupItem = (RelativeLayout) itemInflater.inflate(R.layout.activity_listview_item_default, null);

                // Show the item image
                itemImageView = groupItem.findViewById(R.id.icon);

                // The icon is chosen from the lowercased section name, for example "Staff
                // Management" becomes "staff management" and gets the badge icon. A name matching
                // no case keeps the layout's default icon.
                switch (groupName.getText().toString().toLowerCase())
                {
                    case "inventory":
                        itemImageView.setImageResource(R.drawable.ic_inventory);
                        break;
                    case "committee":
                        itemImageView.setImageResource(R.drawable.ic_committee);
                        break;
                    case "staff management":
                        itemImageView.setImageResource(R.drawable.baseline_badge_24);
                        break;
                }

                // Set Item attributes
                groupItem.setLayoutParams(trParams);
                TextView itemName = (TextView) groupItem.findViewById(R.id.title);
                TextView itemDate = (TextView) groupItem.findViewById(R.id.subTitle);

                itemName.setText(((ContactGroup) cg.contacts.get(i)).name);
                itemDate.setText(((ContactGroup) cg.contacts.get(i)).createdDate);

                // Insert the item into the row,
                tr.addView(groupItem);

                // Assign on click listener
                tr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int itemIndex;
                        itemIndex=Integer.parseInt(tr.getTag().toString()); // Convert tag to integer
                        // position is the section and itemIndex the row. For example, the second
                        // row of Committee calls openGroupItem(0, 1), which opens Meeting if "MT"
                        // may be viewed.
                        openGroupItem(position, itemIndex , context);
                    }

                });

                // Insert the row to the item
                tblItem.addView(tr);
            }
            return groupView;
        }
    }

    /**
     * Index 0 opens the committee list under the "CM" code and index 1 opens meetings under "MT".
     * Without view permission a long toast is shown instead, and any other index does nothing.
     */
    void openCommitteeItem(int committeeItemId, Context context)
    {
        switch (committeeItemId)
        {
            case 0:
                if (permissions.canView("CM")) {
                    context.startActivity(new Intent(context, Committee.class));
                }
                else
                {
                    Toast.makeText(context,"You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (permissions.canView("MT"))
                {
                    context.startActivity(new Intent(context, Meeting.class));
                }
                else
                {
                    Toast.makeText(context,"You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Only index 0, Stock Items, is handled, and it is guarded by the "STK" code.
     */
    void openInventoryItem(int inventoryItemId, Context context)
    {
        if (inventoryItemId==0)
        {
            if (permissions.canView("STK"))
            {
                context.startActivity(new Intent(context, StockActivity.class));
            }
            else {
                Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Index 0 starts the staff screen from this activity itself, without a permission-code check.
     */
    void openStaffItem(int itemIndex)
    {
        if (itemIndex==0)
        {
            startActivity(new Intent(this, StaffManagementActivity.class));
        }
    }
    /**
     * Sends a tap to the handler for its section. Positions outside 0 to 2 are ignored.
     */
    void openGroupItem(int groupIndex, int itemIndex, Context context)
    {
        switch (groupIndex) {
            case 0:
                openCommitteeItem(itemIndex, context);
                break;
            case 1:
                openInventoryItem(itemIndex, context);
                break;
            case 2:
                openStaffItem(itemIndex);
                break;
        }
    }

    protected  void showWelcomeMessage()
    {
        TextView txtWelcome, txtCopyRightText;

        txtWelcome = findViewById(R.id.txtWelcome);
        txtCopyRightText = findViewById(R.id.txtCopyRightText);
        txtCopyRightText.setText(MyApplication.copyrightText);
        if (MyApplication.societyData==null)
        {
            txtWelcome.setText("Welcome to AppSociety");
        }
        else
        {

            try {
                JSONObject SocietyJSON = MyApplication.societyData.getJSONObject("_Society");
                txtWelcome.setText("Welcome to " + SocietyJSON.getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Create screen
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_society_management);

        new CrashReporter(this);

        // Add toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the action bar before getSupportActionBar is called below, or
        // that call returns no bar to configure.
        setSupportActionBar(myToolbar);
        // show back button on toolbar
        // on back button press, it will go back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Show welcome message
        showWelcomeMessage();

        // Show Management items
        showManagementGroups();

    }

    // Back button on toolbar
    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow acts the same as the system back button.
        onBackPressed();
        return true;
    }

}
