/*
 * Shows a society's users and admin users on two tabs and lets the signed-in user delete or unlock
 * them through the server. The activity builds a toolbar and a ViewPager whose
 * SectionsPagerAdapter creates one SectionFragment per tab. Each fragment reads
 * MyApplication.societyData and fills its list through the static UserAdapter or AdminAdapter. Row
 * buttons in those adapters first edit the shared society JSON and then call back into the hosting
 * UserManage. UserManage sends the request in an ApiRequestTask and shows the server's answer in a
 * dialog. The adapters cast their context to UserManage, so they only work inside this activity,
 * and their row arrays are static, so the most recently built adapter of each kind decides what
 * every instance shows.
 */
package obvira.appsociety;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import com.google.android.material.tabs.TabLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManage extends BaseActivity {

    /**
     * Shared helper: canDelete("UM") decides whether delete buttons appear and are honoured, and
     * showMessageDialog presents every request result.
     */
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Set by createUserView; removeUserFromUnit calls notifyDataSetChanged on this field, so the
     * user tab must have been built before a user is deleted.
     */
    public static UserAdapter usersAdapter;
    /**
     * Set by createAdminView; removeAdmin refreshes the list through this field, so the admin tab
     * must have been built before an admin is deleted.
     */
    public static AdminAdapter adminsAdapter;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager pager;

    /**
     * Sends a DELETE for one user, with the id appended to the path, so userId 42 gives the path
     * ending /api/user/42. The society id and auth token travel as parameters. The request runs on
     * a background ApiRequestTask whose onPostExecute shows the outcome; a malformed URL is only
     * printed and nothing is sent.
     */
    public void deleteUser(Long userId, Context context)
    {
        try {
            String url = "https://server.residents-hub.example/api/user/" + userId;
            URL requesturl = new URL(url);
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask task = new ApiRequestTask();
            task.url = requesturl;
            task.params= requestParams;
            task.context = context;
            // The method also selects the success text in onPostExecute: DELETE leads to the
            // deletion message.
            task.method="DELETE";
            task.message="Deleting User...";
            task.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        new CrashReporter(this);
        setupTabs();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar acts like the back key and closes this screen; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }
    /**
     * Order matters here: the toolbar must become the support action bar before
     * getSupportActionBar() is used, and the pager needs its adapter before setupWithViewPager,
     * which takes the tab labels from getPageTitle.
     */
    protected void setupTabs() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        showWelcome();
    }
    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);

        // Without loaded society data a generic greeting shows; otherwise the society's short name
        // from _Society is used, and a JSONException leaves whatever text the layout already had.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to Residents Hub");
        } else {

            try {
                txtWelcome.setText(
                        "Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Asks the server to unlock a user with a GET to the base user path. The user id goes in
     * _Value, and _IdType tells the server which kind of id it is. Because the method is GET, a
     * Status of OK produces the unlocked message in onPostExecute.
     */
    public void unlockUser(Long userId, Context context)
    {
        try {
            URL requesturl = new URL("https://server.residents-hub.example/api/user");
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("_SocietyId", String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken", String.valueOf(MyApplication.authToken));
            requestParams.put("_Value", String.valueOf(userId));
            requestParams.put("_IdType", "UnlockUserId");
            ApiRequestTask task = new ApiRequestTask();
            task.url = requesturl;
            task.params= requestParams;
            task.context = context;
            task.method="GET";
            task.message="Deleting User...";
            task.execute();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot background request. The caller fills url, params, context and method before
     * execute(). onPreExecute then creates the HttpRequester on the UI thread, and doInBackground
     * sends the request. onPostExecute turns the JSON reply into a dialog, a toast or the closing
     * of this activity. An AsyncTask can run only once, so each call builds a new task.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public HashMap<String, String> params;
        /**
         * Created in onPreExecute, so it is only set once execute() has been called.
         */
        HttpRequester client;
        Context context;

        public String message = "";
        public String method="GET";

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Runs off the UI thread and hands this activity to the requester as its last
            // argument; the returned object is what onPostExecute inspects.
            return client.requestObject(url.toString(), method, params, null, UserManage.this);
        }

        @Override
        protected void onPostExecute(JSONObject resultObject) {
            try {
                // A Status of OK picks its message from the request method: DELETE comes from
                // deleteUser and GET from unlockUser.
                if (resultObject.getString("Status").equals("OK")) {
                    if(this.method.equals("DELETE"))
                    {
                        helper.showMessageDialog("User Deleted Successfully.",context,
                                "OK, got it!",null);
                    }
                    if(this.method.equals("GET"))
                    {
                        helper.showMessageDialog("User Unlocked Successfully.",context,
                                "OK, got it!",null);
                    }

                } else if (resultObject.getString("Status").equals("NOT OK")
                        && resultObject.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(context, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout tblMain = findViewById(R.id.tblMain);
                    // Any other reply shows the server's StatusMessage as it was sent.
                    helper.showMessageDialog(resultObject.getString("StatusMessage"),context,
                            "OK, got it!",null);
                }

            } catch (JSONException ex) {
                // A reply without Status, or a failed NOT OK reply without StatusMessage, lands
                // here, and the exception text is shown instead.
                helper.showMessageDialog(ex.getMessage(),context,"OK, Got it!",null);
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            client = new HttpRequester();

        }

    }

    /**
     * Supplies the two tabs; getCount returns 2, so only positions 0 and 1 are ever requested.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers start at 1: position 0 becomes section 1 (users) and position 1
            // becomes section 2 (admins), which onCreateView uses to choose the view.
            return SectionFragment.newInstance(position + 1,getPageTitle(position).toString());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the position order used by getItem: 0 is Users and 1 is Admin Users. Any
            // position without a case gets null.
            switch (position) {
                case 0:
                    return "Users";
                case 1:
                    return "Admin Users";
                case 2:
                    return "Renters";
                case 3:
                    return "Vehicles";
            }
            return null;
        }

    }
    /**
     * Builds one tab's list, and which list depends only on the section_number argument.
     */
    public static class SectionFragment extends Fragment  {

        /**
         * Empty public constructor lets the framework recreate the fragment; its state travels in
         * the arguments bundle set by newInstance.
         */
        public SectionFragment() {

        }

        /**
         * Stores only the section number in the arguments, which survive fragment recreation.
         */
        public static SectionFragment newInstance(int sectionNumber,String title) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();

            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            // Starts with a blank view so any section number other than 1 or 2 still returns
            // something; 1 gives the user list and 2 the admin list.
            View view = new View(viewGroup.getContext());
            int sectionNumber = getArguments().getInt("section_number");
            view = (sectionNumber == 1) ? createUserView(viewGroup) : view;
            view = (sectionNumber == 2) ? createAdminView(viewGroup) : view;
            return view;
        }
        /**
         * Inflates the admin tab without attaching it, since the fragment returns the view itself,
         * and fills the list from _Society.AdminUsers. societyData must already be loaded. A null
         * AdminUsers builds the adapter with null, which getCount later turns into an empty array.
         */
        public View createAdminView(ViewGroup viewGroup) {
            View view = null;
            LayoutInflater inflater =
                    (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_user_manage_fragment_admin,
                    viewGroup, false);
            ListView lv = view.findViewById(R.id.lvAdmins);
            // Lets long presses on list rows open this fragment's context menu.
            registerForContextMenu(lv);

            JSONArray adminUsersJson;
            try {
                if (MyApplication.societyData.getJSONObject("_Society").isNull("AdminUsers")) {
                    adminsAdapter = new AdminAdapter(viewGroup.getContext(), null);
                } else {
                    adminUsersJson = MyApplication.societyData.getJSONObject("_Society").getJSONArray("AdminUsers");
                    adminsAdapter = new AdminAdapter(viewGroup.getContext(), adminUsersJson);
                }
                lv.setAdapter(adminsAdapter);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return  view;
        }

        /**
         * Inflates the user tab and shows one entry per unit that has users, with each entry
         * carrying that unit's users.
         */
        public View createUserView(ViewGroup viewGroup) {
            View view = null;
            LayoutInflater inflater =
                    (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_user_manage_fragment_user,
                    viewGroup, false);
            ListView lv = view.findViewById(R.id.lvUsers);
            registerForContextMenu(lv);


            try {
                if (MyApplication.societyData.getJSONObject("_Society").isNull("Users")) {
                    usersAdapter = new  UserAdapter(viewGroup.getContext(), null);
                } else {
                    // Group the users under the units they belong to, keeping only units that have users
                    JSONArray units = new JSONArray();
                    // Example: Units with UnitId 5 and 6 and two Users whose UnitId is 5 give one
                    // entry, unit 5 with both users, and unit 6 is dropped. Ids are compared as
                    // strings. The Users array is read again for every unit, so the work grows
                    // with units times users.
                    JSONArray unitJsonArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
                    for(int i=0; i< unitJsonArray.length();i++) {
                        JSONObject unitJson = unitJsonArray.getJSONObject(i);
                        JSONArray removedOwnerUnits = new JSONArray();
                        for(int k=0; k < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Users").length();k++)
                        {
                            JSONObject userJson = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Users").getJSONObject(k);
                            if(unitJson.getString("UnitId").equals(userJson.getString("UnitId")))
                            {
                                removedOwnerUnits.put(userJson);
                            }
                        }
                        if(removedOwnerUnits.length() > 0) {
                            // The Users array is put onto the unit object taken from societyData,
                            // so the society data itself now holds these per-unit lists, which
                            // removeUserFromUnit later reads and replaces.
                            unitJson.put("Users", removedOwnerUnits);
                            units.put(unitJson);
                        }
                    }
                    usersAdapter = new  UserAdapter(viewGroup.getContext(), units);
                    lv.setAdapter(usersAdapter);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return  view;
        }


    }

    /**
     * Lists admin users from a JSON array of user objects read for UserName, ExpiryDate,
     * LastLoginDate and UserId. The array is static, so every AdminAdapter reads whichever array
     * the latest constructor or removeAdmin stored.
     */
    public static class AdminAdapter extends BaseAdapter {
        private final Context context;
        private static JSONArray admins;

        public AdminAdapter(Context context, JSONArray jsonArray) {
            admins = jsonArray;
            this.context = context;
        }
        /**
         * Rebuilds the admin array without any entry whose UserId string equals userId, so id 7
         * drops every entry holding "7". It stores that array both in societyData and in the
         * adapter, asks the hosting UserManage to delete the user on the server, then refreshes.
         * The local list changes before the server replies.
         */
        void removeAdmin(long userId) {
            try {
                JSONArray newArray = new JSONArray();
                JSONArray array = admins;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("UserId").equals(String.valueOf(userId))) {
                        //Do nothing here
                    } else {
                        newArray.put(obj);
                    }
                }

                MyApplication.societyData.getJSONObject("_Society").put("AdminUsers", newArray);
                admins = newArray;
                ((UserManage) context).deleteUser(userId,context);
                // Refreshes through the static field, which holds the adapter createAdminView last
                // built.
                UserManage.adminsAdapter.notifyDataSetChanged();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // A null array, as built for a missing AdminUsers, is replaced by an empty one so
            // later calls always see an array.
            if(admins == null) {
                admins = new JSONArray();
                return 0;
            } else {
                return admins.length();
            }
        }

        @Override
        public Object getItem(int i) {
            // A bad index prints the exception and returns an empty JSONObject instead of
            // throwing.
            JSONObject obj = new JSONObject();
            try {
                obj = admins.getJSONObject(i);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            JSONObject obj = new JSONObject();
            long id = 0;
            try {
                obj = admins.getJSONObject(i);
                // The id is parsed from the UserId string, and a missing key or bad index leaves
                // 0.
                id = Long.parseLong(obj.getString("UserId"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses a recycled row when one is given, so every field below is set again for each
            // position.
            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.activity_user_manage_fragment_admin_item,
                        null);
            }

            final TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            final TextView txtExpiry = (TextView) view.findViewById(R.id.txtExpiry);
            final TextView txtLastLogin = (TextView) view.findViewById(R.id.txtLastLogin);
            ImageView btnDel = (ImageView) view.findViewById(R.id.btnDel);
            // Dates arrive as yyyy-MM-dd and show as dd/MM/yyyy; for example, 2025-03-07 shows as
            // 07/03/2025.
            DateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat toDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            try {
                final JSONObject adminJson = admins.getJSONObject(i);
                txtUserName.setText(adminJson.getString("UserName"));
                txtExpiry.setText("Expiry Date : " + toDateFormat.format(fromDateFormat.parse(adminJson.getString("ExpiryDate"))));
                // A null LastLoginDate shows No Data without any parsing.
                txtLastLogin.setText(adminJson.isNull("LastLoginDate") ? "No Data"
                        : "Last Login Date : " + toDateFormat.format(fromDateFormat.parse(adminJson.getString("LastLoginDate"))));

                // A date of 1900-01-01 formats to 01/01/1900, and for both expiry and last login
                // that text is replaced by No Data.
                if (toDateFormat.format(fromDateFormat.parse(adminJson.getString("ExpiryDate"))).equals("01/01/1900")) {
                    txtExpiry.setText("No Data");
                }
                if (!adminJson.isNull("LastLoginDate")
                        && toDateFormat.format(fromDateFormat.parse(adminJson.getString("LastLoginDate"))).equals("01/01/1900")) {
                    txtLastLogin.setText("No Data");
                }
                // Without delete permission the button is hidden but keeps its space, because it
                // is set INVISIBLE rather than GONE.
                if(helper.canDelete("UM")) {
                    btnDel.setVisibility(ImageView.VISIBLE);

                    btnDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Permission is checked again at click time, not only when the row was
                            // drawn.
                            if(helper.canDelete("UM"))
                            {
                                try {
                                    // The signed-in user's own entry is refused, matched by
                                    // comparing UserId strings.
                                    if(!MyApplication.userData.getString("UserId").equals(adminJson.getString("UserId")))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                        builder.setTitle("Confirm Deletion");
                                        builder.setMessage("Do you want to delete this Admin User? Deletion cannot be undone.");
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        // The empty listener only makes the dialog create the
                                        // button. Its real handler is attached after show(), when
                                        // getButton returns it, and that replacement keeps the
                                        // dialog open until dismiss() is called.
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });

                                        final AlertDialog dialog = builder.create();
                                        dialog.show();
                                        final Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    removeAdmin(Long.parseLong(adminJson.getString("UserId")));
                                                } catch (JSONException ex) {
                                                    ex.printStackTrace();
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        helper.showMessageDialog("You can't delete your own self.",
                                                view.getContext(), "OK, Got It!",null);
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            else {
                                Toast.makeText(view.getContext(), "You don't have permissions to delete users", Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
                else
                {
                    btnDel.setVisibility(ImageView.INVISIBLE);
                }



            } catch (JSONException ex) {
                // A missing field or an unparseable date is printed, and the row is returned as
                // far as it was filled.
                ex.printStackTrace();
            } catch (ParseException pe) {
                pe.printStackTrace();
            }


            return  view;
        }
    }

    /**
     * Lists units built by createUserView, each with WingCode, UnitNo, PresentOwnerText, UnitType
     * and a Users array, and draws one sub-row per user inside the unit's row. As in AdminAdapter,
     * the array is static and shared by every instance.
     */
    public static class UserAdapter extends BaseAdapter {
        private final Context context;
        private static JSONArray users;

        public UserAdapter(Context context, JSONArray jsonArray) {
            users = jsonArray;
            this.context = context;
        }

        /**
         * Finds the unit in societyData whose UnitId string equals unitId, so 12 matches "12". It
         * sets that unit's Users to a copy of unitUsers without the user, asks UserManage to
         * delete the user on the server, and refreshes. These are the same unit objects the
         * adapter lists, so the shorter Users array shows after notifyDataSetChanged. A unit whose
         * last user is removed stays listed with no sub-rows.
         */
        public void removeUserFromUnit(JSONArray unitUsers, long userId, long unitId)
        {
            try {
                JSONArray newUnitArray = new JSONArray();
                JSONArray unitArray = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONObject unitObject = unitArray.getJSONObject(i);
                    JSONArray newUserArray = new JSONArray();
                    if (unitObject.getString("UnitId").equals(String.valueOf(unitId))) {

                        for (int k = 0; k < unitUsers.length(); k++) {
                            JSONObject obj = unitUsers.getJSONObject(k);
                            if (obj.getString("UserId").equals(String.valueOf(userId))) {
                                //Do nothing here
                            } else {
                                newUserArray.put(obj);
                            }
                        }
                        unitObject.put("Users",newUserArray);
                        newUnitArray.put(unitObject);
                    } else {
                        newUnitArray.put(unitObject);
                    }
                }
                ((UserManage) context).deleteUser(userId,context);
                UserManage.usersAdapter.notifyDataSetChanged();

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Sends the unlock through the open UserManage (this adapter's context), which shows the result
         * dialog.
         */
        public void unlockUser(long userId)
        {
            UserManage um = (UserManage) context;
            um.unlockUser(userId,context);
        }

        @Override
        public int getCount() {
            // Null becomes an empty array, as in AdminAdapter.
            if(users == null) {
                users = new JSONArray();
                return 0;
            } else {
                return users.length();
            }
        }

        @Override
        public Object getItem(int i) {
            JSONObject obj = new JSONObject();
            try {
                obj = users.getJSONObject(i);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            JSONObject obj = new JSONObject();
            long id = 0;
            try {
                obj = users.getJSONObject(i);
                // The id is the unit's UnitOwnerId, and any JSON failure returns 0.
                id = Long.parseLong(obj.getString("UnitOwnerId"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.activity_user_manage_fragment_user_item,
                        null);
            }
            final ImageView imgUnitType = view.findViewById(R.id.imgUnitType);
            final TextView txtUnitNo = (TextView) view.findViewById(R.id.txtUnitNo);
            final TextView txtOwner = (TextView) view.findViewById(R.id.txtOwner);
            final LinearLayout tblData = view.findViewById(R.id.tblData);
            DateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            DateFormat toDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

            try {
                // Each position is a unit whose heading reads WingCode/UnitNo, for example A/101,
                // with the shop icon only when UnitType is exactly Shop.
                final JSONObject unitJson = users.getJSONObject(i);
                txtUnitNo.setText(unitJson.getString("WingCode") + "/" + unitJson.getString("UnitNo"));
                txtOwner.setText(unitJson.getString("PresentOwnerText"));
                if(unitJson.getString("UnitType").equals("Shop"))
                {
                    imgUnitType.setImageResource(R.drawable.ic_shop);
                }
                else
                {
                    imgUnitType.setImageResource(R.drawable.ic_flat);
                }
                // Recycled rows still hold the previous unit's user sub-rows, so they are cleared
                // before this unit's users are added.
                tblData.removeAllViews();
                for(int x=0; x < unitJson.getJSONArray("Users").length();x++)
                {
                    // Each user gets a freshly inflated sub-row, added in Users order at the end
                    // of the loop.
                    LayoutInflater inf =
                            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout linearLayout = (LinearLayout) inf.inflate(R.layout.activity_user_manage_fragment_user_item_user,
                            null);
                    final TextView txtUserName = linearLayout.findViewById(R.id.txtUserName);
                    final TextView txtExpiry = linearLayout.findViewById(R.id.txtExpiry);
                    final TextView txtLastLogin = linearLayout.findViewById(R.id.txtLastLogin);
                    final JSONObject userJson = unitJson.getJSONArray("Users").getJSONObject(x);
                    txtUserName.setText(userJson.getString("UserName"));
                    txtExpiry.setText(toDateFormat.format(fromDateFormat.parse(userJson.getString("ExpiryDate"))));
                    // The same 01/01/1900 rule as the admin list, applied to the text already
                    // shown.
                    if(txtExpiry.getText().equals("01/01/1900"))
                    {
                        txtExpiry.setText("No Data");
                    }
                    if(userJson.isNull("LastLoginDate"))
                    {
                        txtLastLogin.setText("No Data");
                    }
                    else {
                        txtLastLogin.setText(toDateFormat.format(fromDateFormat.parse(userJson.getString("LastLoginDate"))));
                    }
                    if(txtLastLogin.getText().equals("01/01/1900"))
                    {
                        txtLastLogin.setText("No Data");
                    }
                    ImageView btnDel = (ImageView) linearLayout.findViewById(R.id.btnDel);

                    // Permission is checked when the sub-row is drawn.
                    if(helper.canDelete("UM")) {
                        btnDel.setVisibility(ImageView.VISIBLE);
                        btnDel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                                builder.setTitle("Confirm Deletion");
                                builder.setMessage("Do you want to delete this user? Deletion cannot be undone.");
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                // As in the admin list, the button's real handler is set after
                                // show(), so the dialog only closes through the dismiss() calls.
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                final Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Passes the unit's current Users array, the user id
                                            // and the unit id, with both ids parsed from their
                                            // strings.
                                            removeUserFromUnit(unitJson.getJSONArray("Users"), Long.parseLong(userJson.getString("UserId")),
                                            Long.parseLong(unitJson.getString("UnitId")));
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                        dialog.dismiss();
                                    }
                                });

                            }
                        });
                    }
                    else
                    {
                        btnDel.setVisibility(ImageView.INVISIBLE);
                    }
                    // A long press on the name unlocks the user, but only for a super admin.
                    // Returning true consumes the press, so the click listener below does not also
                    // fire.
                    txtUserName.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if(MyApplication.isSuperAdmin) {
                                try {
                                    unlockUser(Long.parseLong(userJson.getString("UserId")));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });
                    txtUserName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(MyApplication.isSuperAdmin) {
                                Intent intent = new Intent(view.getContext(), MyAccount.class);
                                // userJson is the object inside the listed unit, so adding
                                // ExpiresOn here also adds it to the list data. The intent carries
                                // caller=usermanage.
                                MyApplication.managedUserData = userJson;
                                try {
                                    MyApplication.managedUserData.put("ExpiresOn", MyApplication.managedUserData.getString("ExpiryDate"));
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                intent.putExtra("caller", "usermanage");
                                view.getContext().startActivity(intent);
                            }
                        }
                    });
                    tblData.addView(linearLayout);
                }


            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (ParseException pe) {
                pe.printStackTrace();
            }



            return  view;
        }
    }

}
