/*
 * Shows a society's accounts settings on a single tab and sends each change to the server as soon
 * as the user makes it. onCreate first builds parallel name and id arrays for the spinners, from
 * the cached ledger and ledger-group data and from fixed frequency and interest-type lists, and
 * then starts a GET through SettingsRequestTask. Only a successful GET stores the response in
 * MyApplication.settingsData and builds the pager, whose one fragment lists the OtherSettings
 * entries through OtherSettingsAdapter. Each row is a toggle, dropdown or text box chosen by its
 * SettingType, and its listener calls saveSetting, which edits the matching cached entry in place
 * and sends it with a PUT. The cached settings are written to Settings.txt when the activity is
 * destroyed.
 */
package obvira.appsociety;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
 * Keeps its lookup arrays and the live list adapter in static fields, so they are shared with the
 * static nested adapter and outlive a single instance of the activity.
 */
public class AccountsSettings extends AppCompatActivity {

    /**
     * Shared helper, used here only for its message dialog and its JSON file save.
     */
    static SocietyActivity appHelper = new SocietyActivity();
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Set when the settings fragment builds its list and cleared in onDestroy, so it is null
     * whenever no settings list exists.
     */
    public static AccountsSettings.OtherSettingsAdapter activeSettingsAdapter = null;

    /**
     * Display names for the spinners. Each array runs parallel to the id or value array of the
     * same kind below, so a spinner index picks the id at the same index. The ledger and
     * ledger-group arrays end with a --Select-- entry.
     */
    static String[] ledgerNames = null;
    static String[] ledgerGroupNames = null;
    static String[] frequencyNames = null;
    static String[] interestTypeNames = null;

    /**
     * Ids and codes that are sent to the server. A 99999 at the end of an array marks its
     * --Select-- entry, which saveSetting turns into an empty value.
     */
    static Long[] ledgerIds = null;
    static Long[] ledgerGroupIds = null;
    static Long[] frequencyValues = null;
    static Long[] interestTypeValues = null;

    /**
     * Makes the toolbar's up arrow behave as Back; returning true tells the support library that
     * the navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();

        return true;

    }

    /**
     * Starts the asynchronous GET of all settings. Nothing on screen is built until its
     * onPostExecute sees Status OK and calls loadSettingsAndTabs. A malformed base URL only prints
     * a stack trace, and the screen is left without tabs.
     */
    protected void fetchSettings() {

        try {
            String baseUrl = getResources().getString(R.string.baseapiurl);
            baseUrl += "societysettings";

            URL url = new URL(baseUrl);

            // The society id and token from MyApplication identify the caller in the request
            // headers.
            HashMap<String, String> customHeader = new HashMap<String, String>();
            customHeader.put("_SocietyId", String.valueOf(MyApplication.societyId));
            customHeader.put("_AuthToken", String.valueOf(MyApplication.authToken));

            SettingsRequestTask fetchSettingsTask = new SettingsRequestTask();
            fetchSettingsTask.requestUrl = url;
            fetchSettingsTask.requestHeaders = customHeader;
            fetchSettingsTask.httpMethod = "GET";
            fetchSettingsTask.progressMessage = "Getting Settings...";
            fetchSettingsTask.context = this;

            fetchSettingsTask.execute();

        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        }

    }

    /**
     * Builds ledgerNames and ledgerIds from MyApplication.ledgerData, with one extra slot at the
     * end for --Select--. For two ledgers, A with id 7 and B with id 9, the result is names [A, B,
     * --Select--] and ids [7, 9, 99999]. If the Ledgers array is missing, the exception is printed
     * and the static arrays keep whatever they held before.
     */
    private void loadLedgers() {

        try {
            ledgerNames = new String[MyApplication.ledgerData.getJSONArray("Ledgers").length() + 1];
            ledgerIds = new Long[MyApplication.ledgerData.getJSONArray("Ledgers").length() + 1];

            // Only the last index gets the placeholder. Every earlier index i reads Ledgers
            // element i, so names and ids stay aligned by index.
            for (int i = 0; i < ledgerNames.length; i++) {
                if (i == ledgerNames.length - 1) {
                    ledgerNames[i] = "--Select--";
                    ledgerIds[i] = Long.valueOf(99999);
                } else {
                    JSONObject jsonObject = MyApplication.ledgerData.getJSONArray("Ledgers").getJSONObject(i);
                    ledgerNames[i] = jsonObject.getString("LedgerName");
                    // The id is read as a string and then parsed, so an id sent either as a JSON
                    // number or as a numeric string gives the same Long.
                    ledgerIds[i] = Long.parseLong(jsonObject.getString("LedgerId"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same layout as loadLedgers, over LedgerGroups: LedgerGroupDesc becomes the
     * label, and --Select-- with id 99999 is placed last.
     */
    private void loadLedgerGroups() {

        try {
            ledgerGroupNames = new String[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length() + 1];
            ledgerGroupIds = new Long[MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").length() + 1];

            for (int i = 0; i < ledgerGroupNames.length; i++) {
                if (i == ledgerGroupNames.length - 1) {
                    ledgerGroupNames[i] = "--Select--";
                    ledgerGroupIds[i] = Long.valueOf(99999);
                } else {
                    JSONObject jsonObject = MyApplication.ledgerGroupData.getJSONArray("LedgerGroups").getJSONObject(i);
                    ledgerGroupNames[i] = jsonObject.getString("LedgerGroupDesc");
                    ledgerGroupIds[i] = Long.parseLong(jsonObject.getString("LedgerGroupId"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fixed frequency list in which indexes 0 to 2 carry codes 1 to 3, so the code is the index
     * plus one. Unlike the ledger lists, it has no --Select-- entry.
     */
    private void initFrequencyOptions() {

        frequencyNames = new String[3];
        frequencyValues = new Long[3];

        for (int i = 0; i < frequencyNames.length; i++) {

            switch (i) {
                case 0:
                    frequencyNames[i] = "Monthly";
                    frequencyValues[i] = Long.valueOf(1);
                    break;
                case 1:
                    frequencyNames[i] = "Quarterly";
                    frequencyValues[i] = Long.valueOf(2);
                    break;
                case 2:
                    frequencyNames[i] = "Half Yearly";
                    frequencyValues[i] = Long.valueOf(3);
                    break;
            }

        }

    }

    /**
     * Fixed interest-type list in which indexes 0 to 4 carry codes 1 to 5. Index 5 is the
     * --Select-- entry with 99999, matching the placeholder rule of the ledger lists.
     */
    private void initInterestTypeOptions() {

        interestTypeNames = new String[6];
        interestTypeValues = new Long[6];

        for (int i = 0; i < interestTypeNames.length; i++) {

            switch (i) {
                case 0:
                    interestTypeNames[i] = "From Last Bill Date to Current Bill Date";
                    interestTypeValues[i] = Long.valueOf(1);
                    break;
                case 1:
                    interestTypeNames[i] = "From Last Due Date to Current Bill Date";
                    interestTypeValues[i] = Long.valueOf(2);
                    break;
                case 2:
                    interestTypeNames[i] = "Flat Amount after Last Due Date";
                    interestTypeValues[i] = Long.valueOf(3);
                    break;
                case 3:
                    interestTypeNames[i] = "From Due Date until Last Payment or Current Bill Date";
                    interestTypeValues[i] = Long.valueOf(4);
                    break;
                case 4:
                    interestTypeNames[i] = "Custom Interest Calculation Period";
                    interestTypeValues[i] = Long.valueOf(5);
                    break;
                case 5:
                    interestTypeNames[i] = "--Select--";
                    interestTypeValues[i] = Long.valueOf(99999);
                    break;
            }

        }

    }

    /**
     * Looks up the OtherSettings entry at settingPosition, which is the same index the list row
     * was built from, and overwrites its SettingValue. Because put changes the object held inside
     * MyApplication.settingsData, the cache carries the new value before any server reply, and
     * onDestroy later saves it. Returns null if the path or index is missing.
     */
    protected JSONObject buildOtherSettingValue(int settingPosition, String newSettingValue) {

        JSONObject jsonObject = null;

        try {
            jsonObject = MyApplication.settingsData.getJSONObject("OtherSettingMessage").getJSONArray("OtherSettings").getJSONObject(settingPosition);
            jsonObject.put("SettingValue", newSettingValue);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;

    }

    /**
     * Normalises the raw value, writes it into the cached entry and sends that whole entry to the
     * server. settingType is 1 for a toggle, 2 for a dropdown and 3 for text, as passed by the row
     * listeners.
     */
    public void saveSetting(int societySetting, int settingType, String newSettingValue, Context context) {

        // A blank value becomes "0", so clearing a text box stores 0 rather than an empty string.
        if (newSettingValue.trim().equals("")) {
            newSettingValue = String.valueOf(0);
        }

        //99999 is the --Select-- entry of a dropdown, which is saved as an empty value
        if (settingType == 2 && Long.parseLong(newSettingValue) == 99999) {
            // Because && short-circuits, parseLong only runs for dropdown values, which come from
            // the numeric spinner arrays; text values are never parsed here. For example, choosing
            // --Select-- in a ledger spinner sends 99999, which becomes "".
            newSettingValue = "";
        }

        JSONObject updatedSetting = null;

        // The position comes from the control's R.id.pos tag, so it indexes the same OtherSettings
        // array that the adapter shows.
        updatedSetting = buildOtherSettingValue(societySetting, newSettingValue);
        sendSettingUpdate(updatedSetting, context);

    }

    /**
     * Issues a PUT of one setting entry on the instance it is called on, which the row listeners
     * obtain by casting the adapter's context. A successful reply changes nothing further, because
     * onPostExecute only reloads after a GET.
     */
    public void sendSettingUpdate(JSONObject jsonObject, Context context) {

        try {
            String baseUrl = context.getResources().getString(R.string.baseapiurl);
            baseUrl += "othersetting";
            // The society id and token go both in the query string and in the headers below.
            baseUrl += "?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + String.valueOf(MyApplication.societyId);

            URL url = new URL(baseUrl);

            HashMap<String, String> customHeader = new HashMap<String, String>();
            customHeader.put("_SocietyId", String.valueOf(MyApplication.societyId));
            customHeader.put("_AuthToken", String.valueOf(MyApplication.authToken));

            // A new task is created for every save, because an AsyncTask instance can be executed
            // only once.
            SettingsRequestTask fetchSettingsTask = new SettingsRequestTask();
            fetchSettingsTask.requestUrl = url;
            fetchSettingsTask.requestHeaders = customHeader;
            fetchSettingsTask.httpMethod = "PUT";
            fetchSettingsTask.requestBody = jsonObject;
            fetchSettingsTask.progressMessage = "Saving Other Setting...";
            fetchSettingsTask.execute();

        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        }

    }

    /**
     * Runs after a successful GET. It first merges ledger links from the settings response into
     * the cached society data, then builds the pager and tabs. These need settingsData to be
     * present, because the fragment reads OtherSettingMessage from it.
     */
    protected void loadSettingsAndTabs() {

        try {

            //Copy each charge's ledger id and name from the settings response into the society's charges...
            JSONObject jsonObject;

            // Each charge in _Society.Charges is compared with every ChargeLedgers entry by
            // ChargeId. On a match, the charge object inside MyApplication.societyData receives
            // LedgerId and LedgerName in place. If two entries share a ChargeId, the later one
            // wins; a charge with no match keeps the fields it had.
            JSONArray chargeLedgersArray = MyApplication.settingsData.getJSONObject("ChargeLedgerMessage").getJSONArray("ChargeLedgers");

            for (int chargeSetting = 0; chargeSetting < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Charges").length(); chargeSetting++) {

                jsonObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Charges").getJSONObject(chargeSetting);

                for (int chargeLedgerIndex = 0; chargeLedgerIndex < chargeLedgersArray.length(); chargeLedgerIndex++) {

                    JSONObject chargeLedger = chargeLedgersArray.getJSONObject(chargeLedgerIndex);

                    if (chargeLedger.getString("ChargeId").equals(jsonObject.getString("ChargeId"))) {

                        jsonObject.put("LedgerId", chargeLedger.getString("LedgerId"));
                        jsonObject.put("LedgerName", chargeLedger.getString("LedgerName"));

                    }
                }
            }

            //Copy each unit's ledger id and name from the settings response into the society's units...
            JSONArray unitLedgersArray = MyApplication.settingsData.getJSONObject("UnitLedgerMessage").getJSONArray("UnitLedgers");

            // Units are handled the same way, matched on UnitId against UnitLedgers and updated in
            // place within the cached society data.
            for (int unitSetting = 0; unitSetting < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); unitSetting++) {

                jsonObject = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(unitSetting);

                for (int unitLedgerIndex = 0; unitLedgerIndex < unitLedgersArray.length(); unitLedgerIndex++) {

                    JSONObject unitLedger = unitLedgersArray.getJSONObject(unitLedgerIndex);

                    if (unitLedger.getString("UnitId").equals(jsonObject.getString("UnitId"))) {

                        jsonObject.put("LedgerId", unitLedger.getString("LedgerId"));
                        jsonObject.put("LedgerName", unitLedger.getString("LedgerName"));

                    }
                }
            }

        } catch (JSONException e) {
            // A JSON error ends both merge passes at the point where it occurs, yet the code after
            // the catch still builds the pager and tabs.
            e.printStackTrace();
        }

        // Create the adapter that will return a fragment for each section of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container);
        // Calling setupWithViewPager after setAdapter lets the tab strip take its single title,
        // Accounts Settings, from the adapter.
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        showWelcomeMessage();

    }

    /**
     * Shows a generic greeting until society data exists, and the society's name after that. If
     * SocietyName is missing, the text is left unchanged.
     */
    protected void showWelcomeMessage() {

        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls here and in loadSettingsAndTabs.
        setContentView(R.layout.activity_accounts_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow that onSupportNavigateUp handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new CrashReporter(this);

        // The spinner lookup arrays are filled before the settings request starts, since dropdown
        // rows read these static arrays when the list is drawn after the GET returns.
        loadLedgers();
        loadLedgerGroups();
        initFrequencyOptions();
        initInterestTypeOptions();

        fetchSettings();

    }

    @Override
    protected void onDestroy() {

        // Persists the cached settings, including values changed in place by
        // buildOtherSettingValue, then clears the static adapter so no later code reaches a list
        // built for this activity.
        super.onDestroy();
        appHelper.saveJsonFile(MyApplication.settingsData, this, "Settings.txt");
        activeSettingsAdapter = null;

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Paired with markVisible in onResume, so MyApplication is told each time this screen
        // leaves the foreground or returns to it.
        MyApplication.markNotVisible();

    }

    @Override
    protected void onResume() {

        super.onResume();

        MyApplication.markVisible();

    }

    /**
     * Feeds the ViewPager its single page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Section numbers start at 1: position 0 becomes section 1, which onCreateView maps to
            // the settings list.
            return SettingsSectionFragment.newInstance(position + 1, getPageTitle(position).toString());

        }

        @Override
        public int getCount() {

            // There is a single page, so getPageTitle() only has to name position 0.
            return 1;

        }

        /**
         * Any position other than 0 has no title and returns null.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Accounts Settings";

                default:
                    return null;

            }

        }

    }

    /**
     * Fragment for one section. It is configured only through its argument Bundle, so the section
     * number survives when the FragmentManager re-creates it.
     */
    public static class SettingsSectionFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Empty public constructor, which the framework needs in order to re-create the fragment.
         */
        public SettingsSectionFragment() {

        }

        public static SettingsSectionFragment newInstance(int sectionNumber, String sectionName) {

            SettingsSectionFragment fragment = new SettingsSectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        @Override

        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // A blank View is the fallback for any section number other than 1.
            View layout = new View(container.getContext());

            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

            switch (sectionNumber) {
                case 1:
                    layout = createOtherSettingsView(container);
                    break;
                default:
                    break;
            }

            return layout;

        }

        /**
         * Inflates the list screen and attaches a new OtherSettingsAdapter over the cached
         * OtherSettings array, storing the adapter in the static activeSettingsAdapter. A null
         * OtherSettings value gives an adapter with no data, which reports zero rows.
         */
        public View createOtherSettingsView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rootView = inflater.inflate(R.layout.activity_accounts_settings_fragment_othersettings, container, false);

            //Create an instance of the OtherSettingsAdapter for the ListView of Settings...
            ListView lvSettings = (ListView) rootView.findViewById(R.id.lvSettings);

            try {

                if (MyApplication.settingsData.getJSONObject("OtherSettingMessage").isNull("OtherSettings")) {
                    activeSettingsAdapter = new OtherSettingsAdapter(container.getContext(), null);
                } else {
                    activeSettingsAdapter = new OtherSettingsAdapter(container.getContext(), MyApplication.settingsData.getJSONObject("OtherSettingMessage").getJSONArray("OtherSettings"));
                }

                lvSettings.setAdapter(activeSettingsAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rootView;

        }

    }

    /**
     * Draws one row per OtherSettings entry. listenersActive is shared by every row of this
     * adapter: getView sets it false while a row is being built and true afterwards, and text
     * boxes only save while it is true.
     */
    public static class OtherSettingsAdapter extends BaseAdapter {

        boolean listenersActive = false;

        private Context context;
        private JSONArray settingsArray;

        /**
         * The context must be the AccountsSettings activity, because the row listeners cast it to
         * call saveSetting.
         */
        public OtherSettingsAdapter(Context context, JSONArray jsonArray) {

            this.settingsArray = jsonArray;
            this.context = context;

        }

        @Override

        public int getCount() {

            // A null array is replaced with an empty one, so later calls see a length of 0 instead
            // of null.
            if (settingsArray == null) {
                settingsArray = new JSONArray();
                return 0;
            }

            return settingsArray.length();

        }

        @Override

        public Object getItem(int position) {

            // Returns the entry at position, or an empty JSONObject if that index cannot be read,
            // so callers do not get null.
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj = settingsArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObj;

        }

        /**
         * Uses the entry's SettingId as the row id, or 0 when the entry cannot be read.
         */
        @Override
        public long getItemId(int position) {

            JSONObject jsonObj = new JSONObject();

            long societyId = 0;

            try {
                jsonObj = settingsArray.getJSONObject(position);
                societyId = Long.parseLong(jsonObj.getString("SettingId").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return societyId;

        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            TableRow tblSettingRow = null;

            // Recycled views are reused, but their table is cleared and a new row is inflated
            // every time, so no listener from a previous position stays attached.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.activity_accounts_settings_item_othersettings, null);

            }

            try {

                JSONObject jsonObject = (JSONObject) getItem(position);

                //Always reset the tblSetting table before adding rows...
                TableLayout tblSettings = convertView.findViewById(R.id.tblSetting);
                tblSettings.removeAllViews();

                // Disabled while the new row is created, so that a text change fired during setup
                // does not trigger a save.
                listenersActive = false;

                if (jsonObject.getString("SettingType").equals("1")) {//Toggle
                    tblSettingRow = createToggleRow(jsonObject, position);
                } else if (jsonObject.getString("SettingType").equals("2")) {//DropDown
                    tblSettingRow = createDropdownRow(jsonObject, position);
                } else if (jsonObject.getString("SettingType").equals("3")) {//Text
                    tblSettingRow = createTextRow(jsonObject, position);
                }

                listenersActive = true;

                tblSettings.addView(tblSettingRow);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;

        }

        /**
         * Builds an on/off row: a SettingValue of "0" or blank shows as unchecked, and anything
         * else as checked. The checked state is set before the listener is attached, so filling in
         * the row does not save.
         */
        protected TableRow createToggleRow(JSONObject settingObj, int position) {

            TableRow toggleRow = null;

            try {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                toggleRow = (TableRow) inflater.inflate(R.layout.activity_accounts_settings_item_othersettings_toggle, null);

                TextView txtText = (TextView) toggleRow.findViewById(R.id.txtText);
                txtText.setText(settingObj.getString("SettingText"));

                ToggleButton toggleButton = (ToggleButton) toggleRow.findViewById(R.id.toggleValue);

                if (settingObj.getString("SettingValue").equals("0") || settingObj.getString("SettingValue").trim().equals("")) {
                    toggleButton.setChecked(false);
                } else {
                    toggleButton.setChecked(true);
                }

                // The tag stores the row's index in OtherSettings, which the listener reads back
                // when the user toggles.
                toggleButton.setTag(R.id.pos, Integer.valueOf(position));

                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        AccountsSettings activity = (AccountsSettings) context;

                        String toggleValue = "";

                        if (isChecked) {
                            toggleValue = "1";
                        } else {
                            toggleValue = "0";
                        }

                        // Sends "1" or "0" as a type-1 setting; these values pass through
                        // saveSetting unchanged.
                        activity.saveSetting(Integer.parseInt(buttonView.getTag(R.id.pos).toString()), 1, toggleValue, context);

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return toggleRow;

        }

        /**
         * Builds a label and an edit box that shows the stored value. Each edit the user makes
         * saves the whole current text.
         */
        protected TableRow createTextRow(JSONObject settingObj, int position) {

            TableRow textRow = null;

            try {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                textRow = (TableRow) inflater.inflate(R.layout.activity_accounts_settings_item_othersettings_textbox, null);

                TextView txtText = (TextView) textRow.findViewById(R.id.txtText);
                txtText.setText(settingObj.getString("SettingText"));

                listenersActive = false;//No saving while the row is being filled in

                final EditText valueInput = (EditText) textRow.findViewById(R.id.txtValue);

                // A blank or whitespace-only value is shown as an empty box.
                if (settingObj.getString("SettingValue").trim().equals("")) {
                    valueInput.setText("");
                } else {
                    valueInput.setText(settingObj.getString("SettingValue"));
                }

                valueInput.setTag(R.id.pos, Integer.valueOf(position));

                valueInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Each keystroke triggers a separate save of the full text, and a cleared
                        // box is stored as "0" by saveSetting. Changes made while getView is
                        // building a row are skipped by this flag.
                        if (listenersActive) {
                            AccountsSettings activity = (AccountsSettings) context;
                            activity.saveSetting(Integer.parseInt(valueInput.getTag(R.id.pos).toString()), 3, valueInput.getText().toString(), context);
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return textRow;

        }

        /**
         * Builds a spinner row. SettingDropdownSource, compared case-insensitively, picks one of
         * four lookups: ledger, ledgergroup, frequency or interesttype. Any other source leaves
         * the spinner without an adapter or listener.
         */
        protected TableRow createDropdownRow(JSONObject settingObj, int position) {

            TableRow dropdownRow = null;

            try {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                dropdownRow = (TableRow) inflater.inflate(R.layout.activity_accounts_settings_item_othersettings_dropdown, null);

                TextView txtText = (TextView) dropdownRow.findViewById(R.id.txtText);
                txtText.setText(settingObj.getString("SettingText"));

                Spinner spnValue = (Spinner) dropdownRow.findViewById(R.id.spnValue);

                spnValue.setTag(R.id.pos, Integer.valueOf(position));

                //SettingDropdownSource decides which name/value arrays fill the spinner;
                //the stored value is an id, so the selection is found through the id adapter.
                ArrayAdapter<String> ledgerNameAdapter = null;
                ArrayAdapter<Long> ledgerIdAdapter = null;

                // Ledger dropdown: the stored id is found in the parallel id adapter, and that
                // index is selected in the name spinner. For ids [7, 9, 99999] and a stored value
                // of "9", getPosition returns 1 and B is shown. A null or empty value selects the
                // last entry, --Select--.
                if (settingObj.getString("SettingDropdownSource").toLowerCase().equals("ledger")) {

                    if (ledgerNames.length > 0) {
                        ledgerNameAdapter = new ArrayAdapter<String>(context, R.layout.spinner, ledgerNames);
                        ledgerIdAdapter = new ArrayAdapter<Long>(context, R.layout.spinner, ledgerIds);
                        spnValue.setAdapter(ledgerNameAdapter);
                    }

                    if (!settingObj.isNull("SettingValue")) {
                        if (!settingObj.getString("SettingValue").equals("")) {
                            int position2 = ledgerIdAdapter.getPosition(Long.valueOf(Long.parseLong(settingObj.getString("SettingValue"))));
                            spnValue.setSelection(position2);
                        } else {
                            spnValue.setSelection(ledgerIdAdapter.getCount() - 1);//Automatically select --Select--
                        }
                    } else {
                        spnValue.setSelection(ledgerIdAdapter.getCount() - 1);//Automatically select --Select--
                    }

                    // The first onItemSelected call comes from the spinner reporting its initial
                    // selection after layout, not from the user, so layoutSelection swallows it.
                    // Later calls save ledgerIds[i], the id at the chosen name's index.
                    spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        boolean layoutSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            if (layoutSelection) {
                                layoutSelection = false;
                                return;
                            }

                            int settingPosition = Integer.parseInt(adapterView.getTag(R.id.pos).toString());
                            AccountsSettings activity = (AccountsSettings) context;

                            activity.saveSetting(settingPosition, 2, String.valueOf(ledgerIds[i]), context);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }

                ArrayAdapter<String> ledgerGroupNameAdapter = null;
                ArrayAdapter<Long> ledgerGroupIdAdapter = null;

                // Ledger-group dropdown, handled like the ledger one over ledgerGroupNames and
                // ledgerGroupIds, including the skipped first callback.
                if (settingObj.getString("SettingDropdownSource").toLowerCase().equals("ledgergroup")) {

                    if (ledgerGroupNames.length > 0) {
                        ledgerGroupNameAdapter = new ArrayAdapter<String>(context, R.layout.spinner, ledgerGroupNames);
                        ledgerGroupIdAdapter = new ArrayAdapter<Long>(context, R.layout.spinner, ledgerGroupIds);
                        spnValue.setAdapter(ledgerGroupNameAdapter);
                    }

                    if (!settingObj.isNull("SettingValue")) {

                        if (!settingObj.getString("SettingValue").equals("")) {
                            int position2 = ledgerGroupIdAdapter.getPosition(Long.valueOf(Long.parseLong(settingObj.getString("SettingValue"))));
                            spnValue.setSelection(position2);
                        } else {
                            spnValue.setSelection(ledgerGroupIdAdapter.getCount() - 1);//Automatically select --Select--
                        }
                    } else {
                        spnValue.setSelection(ledgerGroupIdAdapter.getCount() - 1);//Automatically select --Select--
                    }

                    spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        boolean layoutSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            if (layoutSelection) {
                                layoutSelection = false;
                                return;
                            }

                            int settingPosition = Integer.parseInt(adapterView.getTag(R.id.pos).toString());
                            AccountsSettings activity = (AccountsSettings) context;

                            activity.saveSetting(settingPosition, 2, String.valueOf(ledgerGroupIds[i]), context);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }

                ArrayAdapter<String> frequencyNameAdapter = null;
                ArrayAdapter<Long> frequencyIdAdapter = null;

                // Frequency dropdown: the stored code is turned into an index by hand, so "1"
                // gives 0, "2" gives 1 and "3" gives 2. Any other value leaves position2 at 99999,
                // which matches no case below, so no setSelection call is made.
                if (settingObj.getString("SettingDropdownSource").toLowerCase().equals("frequency")) {

                    if (frequencyNames.length > 0) {
                        frequencyNameAdapter = new ArrayAdapter<String>(context, R.layout.spinner, frequencyNames);
                        frequencyIdAdapter = new ArrayAdapter<Long>(context, R.layout.spinner, frequencyValues);
                        spnValue.setAdapter(frequencyNameAdapter);
                    }

                    if (!settingObj.isNull("SettingValue")) {

                        int position2 = 99999;

                        switch (settingObj.getString("SettingValue")) {
                            case "1":
                                position2 = 0;
                                break;
                            case "2":
                                position2 = 1;
                                break;
                            case "3":
                                position2 = 2;
                                break;
                        }

                        switch (position2) {
                            case 0:
                                spnValue.setSelection(0);
                                break;
                            case 1:
                                spnValue.setSelection(1);
                                break;
                            case 2:
                                spnValue.setSelection(2);
                                break;
                        }

                    } else {
                        spnValue.setSelection(frequencyIdAdapter.getCount() - 1);
                    }

                    // Saves frequencyValues[i]; for example, picking Quarterly at index 1 sends
                    // code 2.
                    spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        boolean layoutSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            if (layoutSelection) {
                                layoutSelection = false;
                                return;
                            }

                            int settingPosition = Integer.parseInt(adapterView.getTag(R.id.pos).toString());
                            AccountsSettings activity = (AccountsSettings) context;

                            activity.saveSetting(settingPosition, 2, String.valueOf(frequencyValues[i]), context);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }

                ArrayAdapter<String> interestTypeNameAdapter = null;
                ArrayAdapter<Long> interestTypeIdAdapter = null;

                // Interest-type dropdown: codes "1" to "5" map by hand to indexes 0 to 4. A null
                // value selects the last entry, --Select--, at index 5.
                if (settingObj.getString("SettingDropdownSource").toLowerCase().equals("interesttype")) {

                    if (interestTypeNames.length > 0) {
                        interestTypeNameAdapter = new ArrayAdapter<String>(context, R.layout.spinner, interestTypeNames);
                        interestTypeIdAdapter = new ArrayAdapter<Long>(context, R.layout.spinner, interestTypeValues);
                        spnValue.setAdapter(interestTypeNameAdapter);
                    }

                    if (!settingObj.isNull("SettingValue")) {

                        int position2 = 99999;

                        switch (settingObj.getString("SettingValue")) {
                            case "1":
                                position2 = 0;
                                break;
                            case "2":
                                position2 = 1;
                                break;
                            case "3":
                                position2 = 2;
                                break;
                            case "4":
                                position2 = 3;
                                break;
                            case "5":
                                position2 = 4;
                                break;
                        }

                        switch (position2) {
                            case 0:
                                spnValue.setSelection(0);
                                break;
                            case 1:
                                spnValue.setSelection(1);
                                break;
                            case 2:
                                spnValue.setSelection(2);
                                break;
                            case 3:
                                spnValue.setSelection(3);
                                break;
                            case 4:
                                spnValue.setSelection(4);
                                break;
                        }

                    } else {
                        spnValue.setSelection(interestTypeIdAdapter.getCount() - 1);//Automatically select --Select--
                    }

                    // Picking --Select-- at index 5 sends 99999, which saveSetting stores as an
                    // empty value; any other pick sends a code from 1 to 5.
                    spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        boolean layoutSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            if (layoutSelection) {
                                layoutSelection = false;
                                return;
                            }

                            int settingPosition = Integer.parseInt(adapterView.getTag(R.id.pos).toString());
                            AccountsSettings activity = (AccountsSettings) context;

                            activity.saveSetting(settingPosition, 2, String.valueOf(interestTypeValues[i]), context);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return dropdownRow;

        }

    }

    /**
     * Runs one HTTP request off the main thread and handles the reply on it. Callers set the
     * public fields before execute(), and requestBody stays null for a GET. As an inner class, it
     * acts on the activity instance that created it.
     */
    public class SettingsRequestTask extends AsyncTask<Void, Void, JSONObject> {

        HttpRequester apiClient;

        public Context context;
        public URL requestUrl;
        public HashMap<String, String> requestHeaders;
        public String progressMessage = "";
        public JSONObject requestBody = null;
        public String httpMethod = "GET";//Default to GET

        @Override
        protected JSONObject doInBackground(Void... arg0) {

            // apiClient is created in onPreExecute, which AsyncTask runs before doInBackground, so
            // it is already set here.
            return apiClient.requestObject(this.requestUrl.toString(), this.httpMethod, this.requestHeaders, this.requestBody, AccountsSettings.this);

        }

        @Override
        protected void onPostExecute(JSONObject returnedJSON) {

            try {

                // Only a successful GET changes state: it replaces the cached settings and builds
                // the tabs. A successful PUT needs nothing more, since its value was already
                // written into the cache.
                if (returnedJSON.getString("Status").equals("OK")) {

                    if (this.httpMethod.equals("GET")) {
                        MyApplication.settingsData = returnedJSON;
                        loadSettingsAndTabs();
                    }

                } else if (returnedJSON.getString("Status").equals("NOT OK") && returnedJSON.getString("StatusMessage").equals("Authentication Failed")) {

                    // An expired token closes the screen instead of retrying the request.
                    Toast.makeText(AccountsSettings.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    AccountsSettings.this.finish();

                } else {

                    // Any other failure shows the server's StatusMessage in a dialog.
                    appHelper.showMessageDialog(returnedJSON.getString("StatusMessage"), AccountsSettings.this, "OK, got it!", null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Created on the main thread just before doInBackground uses it; each task gets its
            // own requester.
            this.apiClient = new HttpRequester();

        }

    }

}
