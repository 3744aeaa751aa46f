/*
 * Runs the logged-in member's home screen: on creation it fills the welcome text, the user's
 * units, the account shortcuts and a horizontal feature grid from the shared
 * MyApplication.userData, then builds a navigation drawer whose entries depend on canView checks
 * and the admin flag. It then starts background requests for the society definition, settings,
 * owners, renters and unit outstandings. ApiRequestTask routes each reply by its requestTag into
 * MyApplication static fields or into the outstanding table, while SocietyFetchTask stores the
 * society data and picks the current financial year. Several taps check whether those replies have
 * arrived yet, so the order in which the fetches finish affects what a tap shows. onResume reloads
 * outstandings when MyApplication.needsRefresh is set, and together with onPause it toggles the
 * app's visibility flag.
 */
package obvira.appsociety;

import obvira.appsociety.ui.MainActivity;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.ContactGroup;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.ListRowBinder;
import app.common.SocietyActivity;

import obvira.appsociety.ui.online_payments.OnlinePayment;
import obvira.appsociety.ui.visitor_managment.MyVisitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Expects MyApplication.userData to already hold the logged-in user's JSON, with keys such as
 * Units, UserId, UserName, UserMobile, UserEmail and NotificationCount. onCreate reads these
 * directly, before any network reply arrives.
 */
public class HomeScreenUser extends AppCompatActivity {

    /**
     * Holds MainActivity's simple name, so the drawer-close debug line logged from this screen
     * carries that tag.
     */
    private static String LOG_TAG = MainActivity.class.getSimpleName();
    DrawerLayout drawerLayout;
    RelativeLayout drawerPane;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Filled in onCreate in a permission-dependent order. A given position can therefore mean
     * different entries for different users, which is why drawer clicks resolve through the title
     * rather than the index.
     */
    ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * Rebuilt from scratch on every call to setupAccountItems. Its order must match the index
     * switch in that method's click listener.
     */
    ArrayList<ContactGroup> accountItems = null;
    /**
     * A plain SocietyActivity instance used only as a helper for permission checks, dialogs,
     * settings lookups and file reads and writes. It is not attached to this screen as an
     * activity.
     */
    SocietyActivity appHelper = new SocietyActivity();

    /**
     * The index of each label drives both the icon switch in setupHomeGrid and the case numbers in
     * openHomeItem, so reordering this array means reordering both switches. Index 6 is the tile
     * that gets the notification count badge.
     */
    public String[] menuLabels = {
            "Society Directory", "Society Accounts", "Important Contacts",
            "Notice Board", "Member Requests", "My Visitors", "Notifications",
            "Reports", "Polls", "Document Library", "Tasks"
    };

    /**
     * Called from ApiRequestTask.onPostExecute with the outstanding reply. It clears
     * tblOutstanding and adds one row per entry in UserUnitOutstandings. When that key is missing
     * or null, the table is left empty. On each row, the ledger card and the bill card both pass
     * that row's UnitId as SelectedUnitId.
     */
    private void populateOutstanding(final JSONObject outstanding) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ListRowBinder itemViewFactory = new ListRowBinder();

        TableLayout tblOutstanding = (TableLayout) findViewById(R.id.tblOutstanding);
        // Clearing first means that a refresh triggered from onResume replaces the existing rows
        // instead of appending a second copy of them.
        tblOutstanding.removeAllViews();
        try {
            if (outstanding.isNull("UserUnitOutstandings") == false) {
                JSONArray itms = outstanding.getJSONArray("UserUnitOutstandings");
                for (int i = 0; i < itms.length(); i++) {
                    // Declared final so that each row's two click listeners capture their own
                    // entry. For example, the second row's cards open screens for the second
                    // entry's UnitId, not the last one.
                    final JSONObject u = itms.getJSONObject(i);
                    TableRow row = (TableRow) inflater.inflate(R.layout.activity_home_screen_user_outstanding_item, null);
                    // bindOutstanding fills the inflated row from the JSON entry and returns the
                    // view that is then searched for the two cards and added to the table.
                    View lv = itemViewFactory.bindOutstanding(row, u);

                    CardView cvMyLedger = (CardView) lv.findViewById(R.id.cvMyLedger);


                    cvMyLedger.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), MyLedgerView.class);
                            // If the entry has no UnitId, the exception is only printed, and
                            // MyLedgerView still starts, just without the SelectedUnitId extra.
                            try {
                                intent.putExtra("SelectedUnitId", u.getString("UnitId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });

                    CardView cvMyBill = (CardView) lv.findViewById(R.id.cvMyBill);
                    cvMyBill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), Bill.class);
                            // The same rule applies here: a missing UnitId still opens Bill, only
                            // without the extra.
                            try {
                                intent.putExtra("SelectedUnitId", u.getString("UnitId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }
                    });

                    tblOutstanding.addView(lv);
                }
            }

        } catch (JSONException e) {
            // A malformed entry ends the loop at that point. Rows added before it stay visible,
            // and rows after it are never built.
            e.printStackTrace();
        }
    }

    /**
     * Dispatches a grid tap by tile position. Case numbers 0 through 9 line up with the first ten
     * labels in menuLabels.
     */
    private void openHomeItem(int position, Context context){
        switch (position){
            case 0:
                openDirectory(context);
                break;
            case 1:
                openSocietyAccounts(context);
                break;
            case 2:
                openContacts(context);
                break;
            case 3:
                openNotices(context);
                break;
            case 4:
                openRequests(context);
                break;
            case 5:
                openVisitors(context);
                break;
            case 6:
                openNotifications(context);
                break;
            case 7:
                openReports(context);
                break;
            case 8:
                openPolls(context);
                break;
            case 9:
                openDocLibrary(context);
                break;
        }
    }

    /**
     * Builds five fixed entries and renders each one into llMyAccounts. A tap is resolved by the
     * position captured at build time. Each entry then checks its own canView code, either opening
     * a screen or showing a permission toast.
     */
    private void setupAccountItems() {
        accountItems = new ArrayList<>();
        accountItems.add(new ContactGroup(1, "My Maintenance", "View or download Maintenance Bills raised for your unit", null));
        accountItems.add(new ContactGroup(2, "My Receipts", "View or download PDF copy of Receipt of all your payments", null));
        accountItems.add(new ContactGroup(3, "Report Payments", "Report NEFT/UPI/IMPS/CASH transfer done directly to Society", null));
        accountItems.add(new ContactGroup(4, "Pay Online", "Make payments Online thru AppSociety and get instant receipt", null));
        accountItems.add(new ContactGroup(5, "My Ledger", "Details of all transactions for your unit ledger", null));


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ListRowBinder itemViewFactory = new ListRowBinder();
        LinearLayout lvMyAccounts = (LinearLayout) findViewById(R.id.llMyAccounts);
        // Clearing the container makes repeated calls idempotent instead of stacking duplicate
        // rows.
        lvMyAccounts.removeAllViews();
        for (int i = 0; i < accountItems.size(); i++) {
            View itmLayout = inflater.inflate(R.layout.activity_listview_item_default, null);
            View itm = itemViewFactory.bindMenuItem(itmLayout, accountItems.get(i));
            // The captured index is what the switch below reads. Position 0 is My Maintenance and
            // position 4 is My Ledger, following the order of the adds above.
            final int index = i;
            itm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (index) {
                        case 0:
                            // Codes such as MM, MR, UP, BP and ML are passed through to canView
                            // exactly as written. The first matching case decides the screen.
                            if (appHelper.canView("MM")) {
                                Intent intent = new Intent(view.getContext(), Bill.class);
                                HomeScreenUser.this.startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                            ;
                            break;
                        case 1:
                            if (appHelper.canView("MR")) {
                                Intent intent = new Intent(view.getContext(), MyReceiptView.class);
                                HomeScreenUser.this.startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                            ;
                            break;
                        case 2:
                            if (appHelper.canView("UP")) {
                                Intent intent = new Intent(view.getContext(), MyPayments.class);
                                HomeScreenUser.this.startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 3:
                            // Pay Online is gated in order. The user must pass canView for BP,
                            // MyApplication.societyData must be loaded, the society's
                            // OnlinePayment value must equal the string true, and getOtherSetting
                            // for APPSOC_LEDGERID must not return an empty string. Each failed
                            // step shows its own explanatory dialog instead of opening
                            // OnlinePayment.
                            try {
                                if (appHelper.canView("BP")){
                                    // societyData is written by SocietyFetchTask on a background
                                    // thread. A tap that arrives before that request completes
                                    // gets this retry message.
                                    if (MyApplication.societyData == null) {
                                        appHelper.showMessageDialog("Still retrieving society details.... please try again after a few seconds.", view.getContext(), "OK, Got It!", null);
                                    } else if (MyApplication.societyData.getJSONObject("_Society").getString("OnlinePayment").equals("true")) {
                                        if (appHelper.getOtherSetting("APPSOC_LEDGERID").equals("")) {
                                            appHelper.showMessageDialog("For online payments, your Society must assign a Ledger to debit 'AppSociety'. Kindly create a ledger under 'Assets' to proceed with Online Payments.", view.getContext(), "OK, Got It!", null);
                                        } else {
                                            Intent intent = new Intent(view.getContext(), OnlinePayment.class);
                                            HomeScreenUser.this.startActivity(intent);
                                        }
                                    } else {
                                        appHelper.showMessageDialog("Online Payment facility is not allowed for your Society. Kindly reach out to your Society office to request for it.", view.getContext(), "OK, Got It!", null);
                                    }
                                } else {
                                    Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                                }
                                ;
                            } catch (JSONException e) {
                                // A missing _Society object or OnlinePayment key lands here, and
                                // the tap ends with nothing shown to the user.
                                e.printStackTrace();
                            }

                            break;
                        case 4:
                            if (appHelper.canView("ML")) {
                                Intent intent = new Intent(view.getContext(), MyLedgerView.class);
                                HomeScreenUser.this.startActivity(intent);
                            } else {
                                Toast.makeText(view.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 5:
                            Intent refer = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.referurl)));
                            startActivity(refer);
                            break;
                    }

                }
            });
            lvMyAccounts.addView(itm);
        }
    }

    /**
     * Renders one row per entry in userData's Units array. A tap stores that unit's JSON in
     * MyApplication.selectedUnit and opens UnitDetails without any intent extras, so the shared
     * field is the only hand-off.
     */
    private void setupUnits() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ListRowBinder itemViewFactory = new ListRowBinder();
        TableLayout tblUnits = (TableLayout) findViewById(R.id.tblUnits);
        tblUnits.removeAllViews();
        try {
            // If userData has no Units key, the exception below skips the loop and the table stays
            // empty.
            JSONArray itms = MyApplication.userData.getJSONArray("Units");

            for (int i = 0; i < itms.length(); i++) {
                // Reads the same array again through userData on each pass. It yields the same
                // entry that itms.getJSONObject(i) would.
                final JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                TableRow row = (TableRow) inflater.inflate(R.layout.activity_home_screen_user_unit_item, null);
                View lv = itemViewFactory.bindUnitDetails(row, unit);

                lv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Assigned before startActivity so that UnitDetails finds the tapped unit
                        // already in place when it starts.
                        MyApplication.selectedUnit = unit;
                        Intent intent = new Intent(view.getContext(), UnitDetails.class);
                        HomeScreenUser.this.startActivity(intent);
                    }
                });

                tblUnits.addView(lv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each canView-gated open helper here follows one shape: check a feature code, start the
     * target with the supplied context if allowed, and otherwise show a long permission toast.
     */
    private void openDocLibrary(Context context){
        if(appHelper.canView("DL")){
            Intent intent = new Intent(context, DocLib.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openDirectory(Context context){
        if(appHelper.canView("SD")){
            Intent intent = new Intent(context, Directory.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the MR code, which is the same code the My Receipts entry in setupAccountItems
     * checks. One permission therefore governs both screens.
     */
    private void openRequests(Context context){
        if(appHelper.canView("MR")){
            Intent intent = new Intent(context, Request.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    private void openVisitors(Context context){
        if(appHelper.canView("MVT")){
            Intent intent = new Intent(context, MyVisitor.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openNotices(Context context){
        if(appHelper.canView("NT")){
            Intent intent = new Intent(context, Notice.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openContacts(Context context){
        if(appHelper.canView("CT")){
            Intent intent = new Intent(context, Contacts.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Notifications, Polls and Reports open without any canView check.
     */
    private void openNotifications(Context context){
            Intent intent = new Intent(context, Notification.class);
            context.startActivity(intent);
    }

    private void openPolls(Context context){
        Intent intent = new Intent(context, Poll.class);
        context.startActivity(intent);
    }

    private void openReports(Context context){
        Intent intent = new Intent(context, Reports.class);
        context.startActivity(intent);
    }
    /**
     * Waits for MyApplication.settingsData, which the settings request stores. Users whose
     * UserTypeId is the string 2 are blocked when the RESTRICT_ACCOUNTS_MEM setting equals 1.
     * Every other UserTypeId value opens SocietyAccounts directly.
     */
    private void openSocietyAccounts(Context context) {
        if(MyApplication.settingsData!=null){
            try {
                // A missing UserTypeId key throws here, and the catch prints it without opening
                // anything or showing a message.
                if (MyApplication.userData.getString("UserTypeId").equals("2")) {
                    if (!appHelper.getOtherSetting("RESTRICT_ACCOUNTS_MEM").equals("1")) {
                        Intent intent = new Intent(context, SocietyAccounts.class);
                        context.startActivity(intent);
                    } else {
                        appHelper.showMessageDialog("Users are not authorized to view Society Accounts. Contact Society office to get access.", context, "OK, Got It!", null);
                    }
                } else {
                    Intent intent = new Intent(context, SocietyAccounts.class);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appHelper.showMessageDialog("Still retrieving settings.... please try again after a few seconds.", context, "OK, Got It!", null);
        }
    }

    /**
     * Dispatches by title because the drawer's contents depend on permissions. After any switch
     * branch, even one that finished this activity, the tapped row is marked checked and the
     * drawer is closed.
     */
    private void onDrawerItemSelected(int position) {
        switch (this.getDrawerItemTitle(position)) {
            case "Log Out":
                // logout finishes this screen after clearing the stored user. Control returns to
                // whatever activity is beneath it in the back stack.
                this.logout(HomeScreenUser.this);
                break;
            case "User Management":
                if(appHelper.canView("UM")){
                Intent intent = new Intent(this, UserManage.class);
                this.startActivity(intent);
                } else{
                    Toast.makeText(HomeScreenUser.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case "Switch User":
                Intent i = new Intent(this, Login.class);
                // Finishing before starting Login removes the home screen from the back stack, so
                // pressing back on Login does not return here.
                this.finish();
                this.startActivity(i);
                break;
            case "Search Vehicles":
                if(appHelper.canView("SV")){
                    Intent s = new Intent(this, SearchVehicles.class);
                    s.putExtra("Label", "Search Vehicles");
                    this.startActivity(s);
                } else{
                    Toast.makeText(HomeScreenUser.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case "Switch Society":
                Intent ss = new Intent(this, SwitchSociety.class);
                // The same finish-then-start pattern applies here, so SwitchSociety replaces this
                // screen instead of stacking on top of it.
                this.finish();
                this.startActivity(ss);
                break;
            case "Society Admins":
                Intent sa = new Intent(this, SocietyAdmin.class);
                this.startActivity(sa);
                break;
            case "Society Managers":
                Intent sm = new Intent(this, SocietyManager.class);
                this.startActivity(sm);
                break;
            case "Rate Us":
                Intent rau = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=obvira.appsociety"));
                this.startActivity(rau);
                break;
            case "Visitors":
                if(appHelper.canView("VT")){
                    Intent vt = new Intent(this, Visitor.class);
                    this.startActivity(vt);
                } else{
                    Toast.makeText(HomeScreenUser.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
            case "Society Info":
                if(appHelper.canView("SI")){
                    Intent aat = new Intent(this, SocietyInfo.class);
                    this.startActivity(aat);
                } else{
                    Toast.makeText(HomeScreenUser.this, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
        // setItemChecked runs for every title, including ones this switch does not handle.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Reads the title from the list the adapter shows, so the position passed in must index
     * drawerItems.
     */
    protected String getDrawerItemTitle(int position) {
        return drawerItems.get(position).title;
    }

    /**
     * Requests unit owners. In incremental mode, the cutoff date comes from a per-society file
     * named societyId followed by _ownerrefresh.txt. When that file does not exist yet, it is
     * created holding 1900-01-01 and that date is sent, so the first run fetches everything. In
     * full mode, the default date is sent and the file is not touched. The cutoff travels as
     * UpdatedOnAfter, and requestTag decides in onPostExecute whether the refresh file is later
     * rewritten.
     */
    protected void fetchOwners(boolean updatedOnly){
        String upd = "1900-01-01";
        try {
            if(updatedOnly) {
                if (appHelper.fileExists(this, MyApplication.societyId +"_ownerrefresh.txt")) {
                    upd = appHelper.readTextFile(this, MyApplication.societyId + "_ownerrefresh.txt");
                } else {
                    appHelper.saveTextFile(upd, this, MyApplication.societyId + "_ownerrefresh.txt");
                }
            }
            // The endpoint is the baseapiurl string resource with unitowner appended.
            String urlStr = this.getResources().getString(R.string.baseapiurl) + "unitowner";
            URL url = new URL(urlStr);
            // Despite its name, this map is handed to HttpRequester as the task's params, together
            // with the society id and auth token read from MyApplication.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("UpdatedOnAfter", upd);
           ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = headers;
            task.method = "GET";
            task.progressMessage = "Getting list of Owners";
            if(updatedOnly){
                task.requestTag = "updatedowners";
            } else{
                task.requestTag = "allowners";
            }
            // execute returns at once. The reply is applied on the UI thread in
            // ApiRequestTask.onPostExecute.
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as fetchOwners, but uses the renter refresh file, the unitrenter endpoint
     * and the tags allrenters or updatedrenters.
     */
    protected void fetchRenters(boolean updatedOnly){
        String upd = "1900-01-01";
        try {
            if(updatedOnly){
                if (appHelper.fileExists(this, MyApplication.societyId +"_renterrefresh.txt")) {
                   upd = appHelper.readTextFile(this, MyApplication.societyId +"_renterrefresh.txt");
                } else {
                    appHelper.saveTextFile(upd, this, MyApplication.societyId +"_renterrefresh.txt");
                }
            }

            String urlStr = this.getResources().getString(R.string.baseapiurl) + "unitrenter";
            URL url = new URL(urlStr);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("UpdatedOnAfter", upd);
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = headers;
            task.method = "GET";
            task.progressMessage = "Getting list of Renters";
            if(updatedOnly){
                task.requestTag = "updatedrenters";
            } else {
                task.requestTag = "allrenters";
            }
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts SocietyFetchTask, which shows no progress dialog. The society reply is stored and
     * saved on the background thread, and nothing on screen is updated when it arrives.
     */
    protected void fetchSociety(){
        String urlStr = this.getResources().getString(R.string.baseapiurl) + "society";
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new  HashMap<String, String>();
        headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
        headers.put("_AuthToken",String.valueOf(MyApplication.authToken));
        SocietyFetchTask task = new SocietyFetchTask();
        task.url = url;
        task.context = this;
        task.params = headers;
        task.execute();
    }

    /**
     * The settings tag makes onPostExecute store the reply in MyApplication.settingsData, which
     * openSocietyAccounts checks before it proceeds.
     */
    protected void fetchSocietySettings(){
        try {
            String urlStr = this.getResources().getString(R.string.baseapiurl) + "societysettings";
            URL url = new URL(urlStr);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = headers;
            task.method = "GET";
            task.progressMessage = "Getting Settings...";
            task.requestTag = "settings";
            task.context = this;

            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the internal file USR_DEF.txt, clears MyApplication.userData and finishes this
     * screen.
     */
    protected void logout(Context context) {
        appHelper.deleteInternalFile(context, "USR_DEF.txt");
        MyApplication.userData = null;
        finish();
    }

    /**
     * Builds one tile per label in menuLabels inside lvMySociety. It picks each tile's icon by
     * index, shows a notification count badge on tile 6, greys out tile 10, and wires every tile's
     * tap to openHomeItem with its index.
     */
    protected void setupHomeGrid(){
        LinearLayout lvSociety = (LinearLayout)findViewById(R.id.lvMySociety);
        // Clearing first prevents duplicate tiles if this method runs more than once.
        lvSociety.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < menuLabels.length; i++){
            LinearLayout itmHomeScreen = (LinearLayout) inflater.inflate(R.layout.activity_user_home_screen_item, null);
            TextView txtItem = (TextView) itmHomeScreen.findViewById(R.id.txtItem);
            ImageView imgItem = (ImageView) itmHomeScreen.findViewById(R.id.imgItem);
            TextView txtNotCnt = (TextView) itmHomeScreen.findViewById(R.id.txtNotCnt);



            // LinearLayout.LayoutParams takes raw pixels, so each 180 by 180 tile occupies a
            // different physical size on screens of different density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(180, 180);
            LinearLayout itemLayout = (LinearLayout) itmHomeScreen.findViewById(R.id.llItem);
            itemLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(180, 180);
            LinearLayout textLayout = (LinearLayout) itmHomeScreen.findViewById(R.id.llItemText);
            textLayout.setLayoutParams(layoutParamsText);


            txtItem.setText(menuLabels[i]);
            // NotificationCount is read as a string and parsed. For example, 3 shows the text 3
            // Item(s). Zero or a negative count clears the text and sets the view to INVISIBLE,
            // which keeps its space in the layout.
            if (i == 6){
                try {
                if (Integer.parseInt(MyApplication.userData.getString("NotificationCount")) > 0) {
                txtNotCnt.setText(MyApplication.userData.getString("NotificationCount") + " Item(s)");
                txtNotCnt.setVisibility(View.VISIBLE);

                } else {
                txtNotCnt.setText("");
                txtNotCnt.setVisibility(View.INVISIBLE);
                }
                } catch (JSONException e) {
                e.printStackTrace();
                }
            }
            switch (i){
                case 0:
                    imgItem.setImageResource(R.drawable.ic_directory);
                    break;
                case 1:
                    imgItem.setImageResource(R.drawable.ic_accounts);
                    break;
                case 2:
                    imgItem.setImageResource(R.drawable.ic_contacts);
                    break;
                case 3:
                    imgItem.setImageResource(R.drawable.ic_notice);
                    break;
                case 4:
                    imgItem.setImageResource(R.drawable.ic_request);
                    break;
                case 5:
                    imgItem.setImageResource(R.drawable.ic_visitor);
                    break;
                case 6:
                    imgItem.setImageResource(R.drawable.ic_notification);
                    break;
                case 7:
                    imgItem.setImageResource(R.drawable.ic_reports);
                    break;
                case 8:
                    imgItem.setImageResource(R.drawable.ic_polls);
                    break;
                case 9:
                    imgItem.setImageResource(R.drawable.ic_doclib);
                    break;
                // The Tasks tile is drawn greyed by applying a grey colour filter to its icon and
                // setting its text colour to grey.
                case 10:
                    imgItem.setImageResource(R.drawable.ic_tasks);
                    imgItem.setColorFilter(Color.GRAY);
                    txtItem.setTextColor(Color.GRAY);
                    break;

            }

            // Captured per tile so that each listener passes its own position, not the final loop
            // value.
            final int index = i;
            itmHomeScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHomeItem(index, view.getContext());
                }
            });
            lvSociety.addView(itmHomeScreen);
        }



        // A fade duration of 0 combined with fading disabled keeps the horizontal scrollbar always
        // visible, which hints that more tiles lie off screen.
        HorizontalScrollView sc = (HorizontalScrollView)findViewById(R.id.hvwMySociety);
        sc.setScrollBarFadeDuration(0);
        sc.setScrollbarFadingEnabled(false);
    }

    /**
     * Opens MyAccount with the caller extra set to myaccount.
     */
    protected void openMyAccount(){
        Intent intent = new Intent(HomeScreenUser.this, MyAccount.class);
        intent.putExtra("caller", "myaccount");
        this.startActivity(intent);
    }

    /**
     * Requests outstandings for the current user by sending _IdType UserId and _Id set to the
     * user's UserId. The userunitoutstanding tag makes ApiRequestTask show a blocking progress
     * dialog and then call populateOutstanding. If userData has no UserId, the JSONException is
     * caught and no request is sent.
     */
    protected void fetchUserOutstanding() {
        try {
            String urlStr = this.getResources().getString(R.string.baseapiurl) + "userunitoutstanding";
            URL url = new URL(urlStr);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            headers.put("_IdType", "UserId");
            headers.put("_Id", MyApplication.userData.getString("UserId"));
            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.params = headers;
            task.method = "GET";
            task.progressMessage = "Getting User Unit Outstandings...";
            task.requestTag = "userunitoutstanding";
            task.context = this;

            task.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the first financial year whose IsCurrent string equals true in
     * MyApplication.currentFinancialYear. If none matches, the previous value is left in place. It
     * runs on SocietyFetchTask's background thread, right after societyData has been assigned.
     */
    protected void selectCurrentFinancialYear(){
        try {
            // Both the loop bound and the body look the array up again from societyData, so it
            // must not be replaced while the loop runs.
            for (int a = 0; a < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); a++) {
                JSONObject year = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(a);
                String iscurrent = year.getString("IsCurrent");
                if (iscurrent.equals("true")) {
                    MyApplication.currentFinancialYear = year;
                    break;
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate calls this before fetchSociety starts, so the society name appears only if
     * societyData was already set earlier in the process. Nothing shown here calls it again after
     * the fetch completes.
     */
    protected void showWelcome(){
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else{
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onResume, so the displayed email is reread every time the screen returns to the
     * foreground. An empty UserEmail shows the No Email placeholder.
     */
    protected void showUserEmail(){
        TextView email = (TextView) findViewById(R.id.txtEmail);
        try {
            if (MyApplication.userData.getString("UserEmail").equals("")) {
                email.setText("E: <No Email>");
            } else {
                email.setText("E: " + MyApplication.userData.getString("UserEmail"));
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The order matters here. setContentView must come before any findViewById. setupUnits,
     * setupAccountItems and setupHomeGrid build the views synchronously from userData. drawerItems
     * must be filled before the adapter is created. The network fetches are started last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_screen_user);

        // A CrashReporter is constructed with this activity, and the instance is not kept in a
        // field.
        new CrashReporter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LayoutInflater inf = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The custom header is inflated without a parent, so its layout params are set explicitly
        // below to fill the action bar.
        RelativeLayout lsActionHeader = (RelativeLayout) inf.inflate(R.layout.activity_actionheader, null);

        ActionBar actionBar = getSupportActionBar();
        RelativeLayout.LayoutParams layout
                = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        lsActionHeader.setLayoutParams(new ActionBar.LayoutParams(layout));
        actionBar.setDisplayShowHomeEnabled(true);
        // setDisplayOptions replaces all the display flags, leaving only the custom view and
        // home-as-up enabled.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(lsActionHeader);

        showWelcome();

        setupUnits();

        // Only starts the request. The outstanding table is filled later, when the reply reaches
        // onPostExecute.
        fetchUserOutstanding();

        setupAccountItems();

        setupHomeGrid();

        final TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        final TextView txtMobile = (TextView) findViewById(R.id.txtMobile);

        Button btnMyAccount = (Button) findViewById(R.id.btnMyAccount);
        btnMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAccount();
            }
        });

        // The order of these adds is the order shown in the drawer. Switch User, Switch Society,
        // Rate Us and Log Out are always added. The other entries depend on canView or on
        // MyApplication.isAdmin.
        if(appHelper.canView("SI")) {
            drawerItems.add(new DrawerItem("Society Info", "Current society info", R.drawable.ic_society));
        }
        drawerItems.add(new DrawerItem("Switch User", "Login with another user name", R.drawable.ic_contact_picture));
        drawerItems.add(new DrawerItem("Switch Society", "Switch to another society", R.drawable.ic_societies));
        if(appHelper.canView("SV")) {
            drawerItems.add(new DrawerItem("Search Vehicles", "Find vehicle in current society", R.drawable.ic_4w));
        }
       if(appHelper.canView("UM")) {
           drawerItems.add(new DrawerItem("User Management", "View/Manage AppSociety users", R.drawable.ic_contact_picture));
       }
        if(MyApplication.isAdmin) {
            drawerItems.add(new DrawerItem("Society Admins", "Manage All Society Admins", R.drawable.ic_security));
            drawerItems.add(new DrawerItem("Society Managers", "Manage All Society Managers", R.drawable.ic_security));
        }
        if(appHelper.canView("VT")) {
            drawerItems.add(new DrawerItem("Visitors", "Manage society visitors", R.drawable.ic_visitor));
        }
        drawerItems.add(new DrawerItem("Rate Us", "Rate AppSociety on Play Store", R.drawable.ic_request));
        drawerItems.add(new DrawerItem("Log Out", "Log Out from AppSociety", R.drawable.ic_logout));

        try {
            txtUserName.setText(MyApplication.userData.getString("UserName"));
            txtMobile.setText("M: " + MyApplication.userData.getString("UserMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerPane = (RelativeLayout) findViewById(R.id.drawerPane);
        drawerList = (ListView) findViewById(R.id.navList);
        // The adapter keeps a reference to drawerItems itself, so it displays whatever that list
        // holds.
        DrawerAdapter adapter = new DrawerAdapter(this, drawerItems);
        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeScreenUser.this.onDrawerItemSelected(position);
            }
        });
        // Both callbacks call invalidateOptionsMenu, which makes onPrepareOptionsMenu run again
        // and hide the society info action while the drawer is open.
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {
    @Override
    @SuppressLint("RestrictedApi")
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        invalidateOptionsMenu();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        Log.d(LOG_TAG, "onDrawerClosed: " + getTitle());
        invalidateOptionsMenu();
    }
};
        drawerLayout.addDrawerListener(drawerToggle);

        // AsyncTask.execute uses a shared serial executor, so these four requests run one after
        // another in call order, after the outstanding request started earlier. Their
        // onPostExecute handlers also follow that order.
        this.fetchSociety();
        this.fetchSocietySettings();
        this.fetchOwners(true);
        this.fetchRenters(true);
        appHelper.loadDefaultPersonImage(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_homescreen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home-as-up icon to open or close the drawer. Only other
        // items reach the switch below.
        if (drawerToggle.onOptionsItemSelected(item)) {
    return true;
}

        switch (item.getItemId()){
            case R.id.action_terms:
                Intent terms = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.termsurl)));
                this.startActivity(terms);
                return true;
            case R.id.action_aboutus:
                Intent aboutus = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.aboutusurl)));
                this.startActivity(aboutus);
                return true;
            case R.id.action_contactus:
                Intent contactus = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.contactusurl)));
                this.startActivity(contactus);
                return true;
            case R.id.action_societyinfo:
                Intent societyinfo = new Intent(this, SocietyInfo.class);
                this.startActivity(societyinfo);
                return true;
            case R.id.action_alertsetting:
                // Alert settings require the UU code. A denied tap shows the toast, breaks out of
                // the switch and returns the superclass result.
                if (appHelper.canView("UU")) { Intent alertsetting = new Intent(this, UnitUpdate.class);
                    this.startActivity(alertsetting);
                    return true; }
                else { Toast.makeText(this, "You don't have permissions to view alert settings", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Performs the request, stores MyApplication.societyData, saves it through
     * saveSocietyDefinition and selects the financial year, all inside doInBackground.
     * onPostExecute is empty, so the UI is not updated from this task.
     */
    class SocietyFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        /**
         * Set by fetchSociety to this activity and used only for saveSocietyDefinition.
         */
        Context context;

        HttpRequester client;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            client = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... urls) {
            JSONObject response = client.requestObject(url.toString(), "GET", params, null, HomeScreenUser.this);
            MyApplication.societyData = response;
            HomeScreenUser.this.appHelper.saveSocietyDefinition(response, context);
            // Must come after the societyData assignment above, because selectCurrentFinancialYear
            // reads that field.
            HomeScreenUser.this.selectCurrentFinancialYear();
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
        }
    }

    /**
     * A generic request wrapper configured through its public fields before execute. onPostExecute
     * first checks the reply's Status, then routes on requestTag to store settings, owners or
     * renters, or to fill the outstanding table.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        public Context context;
        public String progressMessage = "";
        /**
         * Passed to requestObject as its fourth argument. No caller in this class assigns it, so
         * it stays null.
         */
        public JSONObject response = null;
        public String requestTag = "";
        public String method = "GET";


        HttpRequester client;
        /**
         * Created when the task is constructed, bound to this activity, and shown only for the
         * outstanding tag.
         */
        ProgressDialog progressDialog = new ProgressDialog(HomeScreenUser.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // requestTag is read here, so callers must set it before execute(). Only the
            // outstanding fetch shows a blocking progress dialog; it cannot be dismissed by touch
            // or back until onPostExecute dismisses it.
            if(requestTag.equals("userunitoutstanding")){
                progressDialog.setMessage(progressMessage);
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
            client = new HttpRequester();
       }

        @Override
        protected JSONObject doInBackground(Void... urls) {
            // Always passes this activity to requestObject; the context field is not used here.
            return client.requestObject(url.toString(), method, params, response, HomeScreenUser.this);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // There are three outcomes. A Status of OK with GET routes by tag. A Status of NOT
                // OK together with the message Authentication Failed ends the screen. Any other
                // reply shows its StatusMessage in a dialog.
                if (result.getString("Status").equals("OK")) {
                    if (method.equals("GET")) {
                        if (requestTag.equals("settings")) {
                            MyApplication.settingsData = result;
                        }
                        // contains matches both allowners and updatedowners. Either one overwrites
                        // MyApplication.unitMembers when the UnitOwners array is non-empty. Only
                        // the updated tag also stores updatedOwners, starts owner image downloads
                        // and rewrites the refresh file. An empty array leaves the file unchanged,
                        // so the next incremental fetch reuses the old cutoff.
                        if (requestTag.contains("owners")) {
                            if (!result.isNull("UnitOwners")) {
                                if(result.getJSONArray("UnitOwners").length() > 0) {
                                    MyApplication.unitMembers = result.getJSONArray("UnitOwners");

                                    if (requestTag.equals("updatedowners")) {
                                        MyApplication.updatedOwners = result.getJSONArray("UnitOwners");
                                        HomeScreenUser.this.appHelper.downloadOwnerImages(HomeScreenUser.this);
                                        Calendar cal = Calendar.getInstance();
                                        Date today = new Date(cal.getTimeInMillis());
                                        // Shifts the calendar back one day, so the saved cutoff is
                                        // yesterday's date.
                                        cal.setTime(SocietyActivity.addDays(today, -1));

                                        // refresh date is stored as yyyy-M-dd of the previous day
                                        int d = cal.get(Calendar.DAY_OF_MONTH);

                                        // MONTH is zero-based, so 1 is added and the month is not
                                        // padded, while the day is padded to two digits. For
                                        // example, MONTH 8 with day 4 produces year-9-04, and
                                        // MONTH 11 with day 25 produces year-12-25.
                                        String s = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf((d < 10 ? "0" : "") + d);
                                        appHelper.saveTextFile(s, HomeScreenUser.this, MyApplication.societyId + "_ownerrefresh.txt");
                                    }
                                }
                            }
                        }
                        if (requestTag.contains("renters")) {
                            if (!result.isNull("UnitRenters")) {
                                if(result.getJSONArray("UnitRenters").length() > 0) {
                                    // Writes the same shared unitMembers field that the owners
                                    // branch writes. Because renters run after owners, a non-empty
                                    // renters reply is what that field holds afterwards.
                                    MyApplication.unitMembers = result.getJSONArray("UnitRenters");

                                    if (requestTag.equals("updatedrenters")) {
                                        // This branch repeats the owners steps for renters: it
                                        // stores updatedRenters, starts renter image downloads,
                                        // and saves yesterday's date in the same format to the
                                        // renter refresh file.
                                        MyApplication.updatedRenters = result.getJSONArray("UnitRenters");
                                        HomeScreenUser.this.appHelper.downloadRenterImages(HomeScreenUser.this);
                                        Calendar cal = Calendar.getInstance();
                                        Date today = new Date(cal.getTimeInMillis());
                                        cal.setTime(SocietyActivity.addDays(today, -1));

                                        int d = cal.get(Calendar.DAY_OF_MONTH);

                                        String s = String.valueOf(cal.get(Calendar.YEAR)) + "-" + String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" + String.valueOf((d < 10 ? "0" : "") + d);
                                        appHelper.saveTextFile(s, HomeScreenUser.this, MyApplication.societyId + "_renterrefresh.txt");
                                    }
                                }
                            }
                        }
                        if (requestTag.contains("userunitoutstanding")) {
                            // Rebuilds the outstanding table on the UI thread, which is required
                            // because it touches views.
                            populateOutstanding(result);
                        }
                    }
                } else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
                    // An expired token ends this screen after the toast. Other NOT OK replies fall
                    // through to the generic dialog below.
                    Toast.makeText(HomeScreenUser.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    appHelper.showMessageDialog(result.getString("StatusMessage"), HomeScreenUser.this, "OK, got it!", null);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
           // Mirrors the condition in onPreExecute so only the dialog that was shown is dismissed.
           if(requestTag.equals("userunitoutstanding")){
              progressDialog.dismiss();
            }
        }
    }


    /**
     * Supplies the drawer's rows from the shared drawerItems list. getItemId returns 0 for every
     * row, so callers must rely on position, not id.
     */
    class DrawerAdapter extends BaseAdapter{

        Context context;
        ArrayList<DrawerItem> items;
        public DrawerAdapter(Context context, ArrayList<DrawerItem> items){
            this.context = context;
            this.items = items;
        }
        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView offers no recycled view. Recycled views are
            // refilled below with the row at the current position.
            if (convertView == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_drawer_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            title.setText(items.get(position).title);
            subTitle.setText(items.get(position).subtitle);
            icon.setImageResource(items.get(position).icon);

            return convertView;
        }
    }

    /**
     * Rereads the email on every resume. When MyApplication.needsRefresh is set, it refetches the
     * outstandings once and clears the flag, so one set triggers one reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.showUserEmail();
        if (MyApplication.needsRefresh){
            this.fetchUserOutstanding();
            MyApplication.needsRefresh = false;
        }
        // Marks the app visible while this screen is in the foreground; onPause reverses this.
        MyApplication.markVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markVisible in onResume, so the app is marked not visible whenever this screen
        // leaves the foreground.
        MyApplication.markNotVisible();
    }

    /**
     * syncState after the activity's state is restored makes the drawer indicator match whether
     * the drawer is actually open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerPane);
        // The action_societyinfo item must exist in menu_user_homescreen, because findItem is
        // dereferenced directly here.
        menu.findItem(R.id.action_societyinfo).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }
}
