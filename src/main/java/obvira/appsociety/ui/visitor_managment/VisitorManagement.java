/*
 * Shows a home menu of visitor actions in two groups, Manage Visitors and Member View, each drawn
 * by GroupAdapter as a heading over a table of clickable rows. Clicking a row passes the group's
 * list position and the row's index to dispatchAction. dispatchAction calls startVisitorActivity
 * for group 0 and startMyVisitorActivity for group 1. Each of those checks a VT or MYVT permission
 * through the shared SocietyActivity, then starts the screen or shows a toast. The list view,
 * groups and adapter are static, and onDestroy clears them only while the adapter still belongs to
 * the closing activity.
 */
package obvira.appsociety.ui.visitor_managment;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.Visitor;
import obvira.appsociety.VisitorDetails;
import obvira.appsociety.ui.visitor_managment.check_in.CheckInPreAuthorizedVisitor;
import obvira.appsociety.ui.visitor_managment.check_in.CheckInReturningVisitor;
import obvira.appsociety.ui.visitor_managment.visitor_details.MyVisitorDetails;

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

import base.BaseActivity;

import app.common.ContactGroup;
import app.common.CrashReporter;
import app.common.SocietyActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class VisitorManagement extends BaseActivity {
    static ListView visitorListView ;
    static SocietyActivity dialogs = new SocietyActivity();
    static  ArrayList groups = null;
    static GroupAdapter groupAdapter = null;
    long selectedViewId=0;
    /**
     * Maps a Manage Visitors row index to a screen. Index 0 is the new-visitor form, which needs
     * add rights and sets formMode to 1. Indexes 1, 2 and 3 are returning visitor, pre-authorized
     * visitor and the visitor list, each needing view rights. The order must match
     * buildManageVisitorItems, and any other index does nothing.
     */
    static void startVisitorActivity(int position, Context context)
    {
        switch (position) {
            case 0:
                if (dialogs.canAdd("VT")) {
                    MyApplication.formMode = 1;
                    context.startActivity(new Intent(context, VisitorDetails.class));
                } else {
                    Toast.makeText(context, "You don't have add permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (dialogs.canView("VT")) {
                    context.startActivity(new Intent(context, CheckInReturningVisitor.class));
                } else {
                    Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (dialogs.canView("VT")) {
                    context.startActivity(new Intent(context, CheckInPreAuthorizedVisitor.class));
                } else {
                    Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                if (dialogs.canView("VT")) {
                    context.startActivity(new Intent(context, Visitor.class));
                } else {
                    Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * mainGroupId is the group's position in the list, 0 or 1, not ContactGroup's groupId of 1 or
     * 2. Any other value starts nothing.
     */
    static void dispatchAction(int mainGroupId, int position, Context context)
    {
        if (mainGroupId == 0 )
        {
            startVisitorActivity(position,context);
        }
        if (mainGroupId == 1 )
        {
            startMyVisitorActivity(position,context);
        }
    }

    /**
     * Row 0 opens MyVisitor and needs view rights. Row 1 opens the invite form and needs add
     * rights; it first sets formMode to 1 and clears selectedVisitor, so no earlier pick carries
     * into the new form.
     */
    static void startMyVisitorActivity(int position, Context context)
    {
        switch (position) {
            case 0:
                if (dialogs.canView("MYVT")) {
                    context.startActivity(new Intent(context, MyVisitor.class));
                } else {
                    Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                if (dialogs.canAdd("MYVT")) {
                    Intent int3 = new Intent(context, MyVisitorDetails.class);
                    MyApplication.formMode = 1;
                    MyApplication.selectedVisitor = null;
                    context.startActivity(int3);
                } else {
                    Toast.makeText(context, "You don't have add permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Row order here is the index order startVisitorActivity switches on. The ids given to
     * ContactGroup play no part in dispatch.
     */
    protected ArrayList buildManageVisitorItems()
    {
        ArrayList itemList = new ArrayList();
        itemList.add(new ContactGroup(1, "Check-In: New Visitor", "For new visitors to the society", null));
        itemList.add(new ContactGroup(2, "Check-In: Returning Visitor", "Search old visitors by mobile no and check in",null));
        itemList.add(new ContactGroup(3, "Check-In: Pre-authorized visitor", "Check in a visitor already authorized by resident", null));
        itemList.add(new ContactGroup(3, "Visitor List", "List of all visitors to the society", null));
        return itemList;
    }

    /**
     * Order must match startMyVisitorActivity: index 0 is My Visitors and index 1 is Invite &
     * Authorize.
     */
    protected ArrayList buildMemberViewItems()
    {
        ArrayList itemList = new ArrayList();
        itemList.add(new ContactGroup(1, "My Visitors", "Visitors for a particular unit", null));
        itemList.add(new ContactGroup(2, "Invite & Authorize", "Invite a visitor, pre-authorize and issue gate pass", null));
        return itemList;
    }


    /**
     * Group order fixes the mainGroupId that rows report: Manage Visitors is 0 and Member View is
     * 1. getView later reads each group's children from its contacts.
     */
    protected void loadGroups()
    {
        groups = new ArrayList();
        groups.add(new ContactGroup(1,"Manage Visitors", "", buildManageVisitorItems()));
        groups.add(new ContactGroup(2,"Member View", "", buildMemberViewItems()));
        visitorListView = (ListView) findViewById(R.id.lvVisitor);
        groupAdapter = new GroupAdapter(this,groups);
        visitorListView.setAdapter(groupAdapter);
    }

    /**
     * groupList is static, so every instance reads the list given to the most recently built
     * adapter. getCount treats a null list as empty by replacing it with a new one.
     */
    public static class GroupAdapter extends BaseAdapter {

        private Context context;
        private static ArrayList groupList;

        public GroupAdapter(Context context,ArrayList groups)
        {
            groupList = groups;
            this.context =context;

        }
        @Override
        public int getCount() {
            if (groupList == null )
            {
                groupList = new  ArrayList();
                return 0;
            }
            return groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Uses ContactGroup.groupId as the row id, which is 1 or 2 for the groups built in
            // loadGroups.
            return ((ContactGroup)groupList.get(position)).groupId;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.activity_management_group, null);
            }

            TextView txtItemGroup =(TextView) view.findViewById(R.id.txtItemGroup);
            txtItemGroup.setText(((ContactGroup)groupList.get(position)).name);

            ContactGroup contactGroup = (ContactGroup)groupList.get(position);
            TableLayout tableItemLayout = (TableLayout) view.findViewById(R.id.tblItem);
            //remove previous row otherwise data gets multiplied
            tableItemLayout.removeAllViews();


            // loadGroups gives both groups a non-null child list, which this loop needs.
            for (int i = 0 ; i <contactGroup.contacts.size() ; i++ ) {
                TableRow contactRow = new TableRow(this.context);
                TableRow.LayoutParams params = new TableRow.LayoutParams();

                params.width =TableRow.LayoutParams.MATCH_PARENT;
                params.height=TableRow.LayoutParams.MATCH_PARENT;
                params.weight=1.0f;


                contactRow.setTag(i);
                contactRow.setClickable(true);

                // Each row inflates its own item layout with the shared visitor icon. MATCH_PARENT
                // width with weight 1 stretches it across the table row.
                RelativeLayout itemLayout = (RelativeLayout) ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( R.layout.activity_listview_item_default, null);
                ImageView groupIcon = (ImageView) itemLayout.findViewById(R.id.icon);
                groupIcon.setImageResource(R.drawable.ic_visitor);
                itemLayout.setLayoutParams(params);
                TextView title = (TextView)itemLayout.findViewById(R.id.title);
                TextView subTitle = (TextView)itemLayout.findViewById(R.id.subTitle);
                title.setText(((ContactGroup)contactGroup.contacts.get(i)).name);
                // The child's name becomes the title and its createdDate the subtitle.
                subTitle.setText(((ContactGroup)contactGroup.contacts.get(i)).createdDate);

                contactRow.addView(itemLayout);


                contactRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View selectedRow) {

                        // position is the group index captured from getView; the row index comes
                        // from the tag. For example, tapping Visitor List in the first group calls
                        // dispatchAction(0, 3, ...).
                        dispatchAction(position,Integer.parseInt(contactRow.getTag().toString()), GroupAdapter.this.context);
                    }
                });

                tableItemLayout.addView(contactRow);
            }

            return view;
        }

    }

    protected void showWelcome()
    {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        TextView txtCopyRight = (TextView) findViewById(R.id.txtCopyRightText);
        txtCopyRight.setText(MyApplication.copyrightText);
        if (MyApplication.societyData == null) {
            txtWelcome.setText( "Welcome to Gatehouse" );
        }
        else
        {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_management);
        new CrashReporter(this);
        androidx.appcompat.widget.Toolbar toolbar =  (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // showWelcome and loadGroups both look up views, so they must run after setContentView
        // above.
        getSupportActionBar().setDisplayShowHomeEnabled(true);        showWelcome();
        loadGroups();
    }



    @Override
    protected void onDestroy() {
        // Clears the statics only when they still point at this instance's adapter, so a newer
        // VisitorManagement that has already replaced them keeps its list.
        if (groupAdapter != null && groupAdapter.context == this) {
            visitorListView = null;
            groupAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like back and closes this screen.
        onBackPressed();
        return true;
    }
}
