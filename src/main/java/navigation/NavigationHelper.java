/*
 * Builds and runs the navigation drawer of a host activity. init fills the entry list by the
 * user's view rights, binds it to the drawer's list view and hooks an ActionBarDrawerToggle to the
 * drawer layout. The host must call init before it forwards onPostCreate, onConfigurationChanged,
 * onOptionsItemSelected or onPrepareOptionsMenu, because those use the toggle and layout that init
 * sets. A tap goes through onItemSelected, which starts the chosen screen or ends the session,
 * then marks the row and closes the drawer.
 */
package navigation;

import obvira.appsociety.DrawerItem;
import obvira.appsociety.Login;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.SearchVehicles;
import obvira.appsociety.SocietyAdmin;
import obvira.appsociety.SocietyInfo;
import obvira.appsociety.SocietyManager;
import obvira.appsociety.SwitchSociety;
import obvira.appsociety.UserManage;
import obvira.appsociety.Visitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.common.SocietyActivity;

import java.util.ArrayList;

/**
 * The admin home's navigation drawer: its entries (by the user's rights), the drawer toggle on
 * the action bar, and what each entry opens. The activity forwards its menu and lifecycle calls.
 */
public class NavigationHelper {

    private final AppCompatActivity activity;
    /**
     * Used here for canView rights checks by module code and for deleting the stored user file.
     */
    private final SocietyActivity appUtils = new SocietyActivity();
    /**
     * The adapter and onItemSelected share this list, so a tapped position maps straight to the
     * entry shown in that row; init only ever appends to it and nothing clears it, so init should
     * run once.
     */
    private final ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerPane;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    public NavigationHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * An entry that needs a right is added only when canView passes for its module code, and the
     * two staff entries are added only for a super admin. Without SI, for example, Switch User
     * becomes position 0.
     */
    public void init() {
        if (appUtils.canView("SI")) {
            drawerItems.add(new DrawerItem("Society Info", "Current society info", R.drawable.ic_society));
        }
        drawerItems.add(new DrawerItem("Switch User", "Login with another user name", R.drawable.ic_contact_picture));
        drawerItems.add(new DrawerItem("Switch Society", "Switch to another society", R.drawable.ic_societies));
        if (appUtils.canView("SV")) {
            drawerItems.add(new DrawerItem("Search Vehicles", "Find vehicle in current society", R.drawable.ic_4w));
        }
        if (appUtils.canView("UM")) {
            drawerItems.add(new DrawerItem("User Management", "View/Manage AppSociety users", R.drawable.ic_contact_picture));
        }
        if (MyApplication.isSuperAdmin) {
            drawerItems.add(new DrawerItem("Society Admins", "Manage All Society Admins", R.drawable.ic_security));
            drawerItems.add(new DrawerItem("Society Managers", "Manage All Society Managers", R.drawable.ic_security));
        }
        if (appUtils.canView("VT")) {
            drawerItems.add(new DrawerItem("Visitors", "Manage society visitors", R.drawable.ic_visitor));
        }
        drawerItems.add(new DrawerItem("Rate Us", "Rate AppSociety on Play Store", R.drawable.ic_request));
        drawerItems.add(new DrawerItem("Log Out", "Log Out from AppSociety", R.drawable.ic_logout));

        // These views must exist in the activity's layout, so the activity has to set its content
        // view before it calls init.
        drawerLayout = activity.findViewById(R.id.drawerLayout);
        drawerPane = activity.findViewById(R.id.drawerPane);
        drawerList = activity.findViewById(R.id.navList);
        drawerList.setAdapter(new DrawerAdapter(activity, drawerItems));
        drawerList.setOnItemClickListener((parent, view, position, id) -> onItemSelected(position));

        // Opening or closing the drawer invalidates the options menu, so onPrepareOptionsMenu
        // hides or shows the society info action.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activity.invalidateOptionsMenu();
            }
        };
        // Registered as a drawer listener so the toggle's icon follows the drawer as it slides.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Entries are matched by title, since which entries exist depends on the user's rights.
     */
    private void onItemSelected(int position) {
        switch (drawerItems.get(position).title) {
            case "Log Out":
                // Log Out only closes this screen and starts no login screen, unlike Switch User.
                appUtils.deleteInternalFile(activity, "USR_DEF.txt");
                MyApplication.userData = null;
                activity.finish();
                break;
            case "Rate Us":
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=obvira.appsociety")));
                break;
            case "Switch User":
                // finish only marks this activity to close, so the next screen still starts and
                // this one drops off the back stack.
                activity.finish();
                activity.startActivity(new Intent(activity, Login.class));
                break;
            case "Switch Society":
                activity.finish();
                activity.startActivity(new Intent(activity, SwitchSociety.class));
                break;
            case "Visitors":
                open(Visitor.class, "VT");
                break;
            case "User Management":
                open(UserManage.class, "UM");
                break;
            case "Society Managers":
                // No rights check is made here because init adds these two entries only for a
                // super admin.
                activity.startActivity(new Intent(activity, SocietyManager.class));
                break;
            case "Society Admins":
                activity.startActivity(new Intent(activity, SocietyAdmin.class));
                break;
            case "Society Info":
                open(SocietyInfo.class, "SI");
                break;
            case "Search Vehicles":
                // The right is checked again at tap time, and the intent carries a Label extra,
                // which open has no way to add.
                if (appUtils.canView("SV")) {
                    Intent intent = new Intent(activity, SearchVehicles.class);
                    intent.putExtra("Label", "Search Vehicles");
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Runs after every case, even one that finished the activity, so the tapped row stays
        // marked and the drawer shuts.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Starts the screen only when the user may view its module; otherwise a long toast says so.
     */
    private void open(Class<?> screen, String moduleCode) {
        if (appUtils.canView(moduleCode)) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            Toast.makeText(activity, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * True when the toggle took the tap on the home button, which tells the activity to stop
     * handling the item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * Matches the toggle's icon to the drawer's state once the activity has restored it.
     */
    public void onPostCreate() {
        drawerToggle.syncState();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem societyInfo = menu.findItem(R.id.action_societyinfo);
        // The menu may not hold the item, hence the null check; the action is hidden while the
        // drawer pane is open.
        if (societyInfo != null) societyInfo.setVisible(!drawerLayout.isDrawerOpen(drawerPane));
    }

    /**
     * Binds each DrawerItem's title, subtitle and icon into one drawer row.
     */
    static class DrawerAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<DrawerItem> items;

        DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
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
            View view = convertView;
            // Reuses a recycled row when the list offers one and inflates a new row only when it
            // doesn't.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.activity_drawer_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(items.get(position).title);
            ((TextView) view.findViewById(R.id.subTitle)).setText(items.get(position).subtitle);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(items.get(position).icon);
            return view;
        }
    }
}
