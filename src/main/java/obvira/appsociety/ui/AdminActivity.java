/*
 * Builds the user's home screen: a grid of twelve feature tiles, three shortcut buttons, a drawer
 * header, and a card that sends an unfinished society setup to a setup prompt or to the guide.
 * onCreate wires the views and then starts two background fetches, one for owners and one for
 * renters. Each fetch is an ApiRequestTask whose handleResponse stores the returned rows in
 * MyApplication. For incremental fetches it also writes the next start date to a per-society text
 * file, which loadOwners and loadRenters read back the next time. The card's state comes from the
 * society's DealStatus and from Prefs, and onResume checks both again so that returning from the
 * guide switches the card and may show the finish dialog.
 */
package obvira.appsociety.ui;

import obvira.appsociety.Help;
import obvira.appsociety.MyAccount;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.UserDashboard;
import obvira.appsociety.UserDownloads;
import obvira.appsociety.ui.trial.GuideActivity;
import obvira.appsociety.ui.trial.fragments.WizardFinishFullScreenDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.MenuClickListener;
import app.common.SocietyActivity;

import app.sheet.SetupPromptSheet;

import butterknife.BindView;
import butterknife.ButterKnife;

import base.BaseActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import navigation.NavigationHelper;
import options.OptionsMenuHelper;
import startup.StartupTask;
import prefs.Prefs;

@SuppressLint("NonConstantResourceId")
public class AdminActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Public and static, so the current grid adapter can be reached from outside the activity;
     * onCreate replaces it each time the activity is created, and it holds that activity as its
     * context.
     */
    public static HomeMenuAdapter menuAdapter = null;
    /**
     * The annotated fields are filled by ButterKnife.bind in onCreate through
     * AdminActivity_ViewBinding; they are null before that call and again after unbind.
     */
    @BindView(R.id.wizard_card)
    MaterialCardView wizardCard;
    @BindView(R.id.wizard_card_title)
    MaterialTextView cardTitle;
    @BindView(R.id.wizard_card_subtitle)
    MaterialTextView cardSubTitle;

    @BindView(R.id.gridview)
    GridView gridView;
    @BindView(R.id.btnDashboard)
    MaterialButton dashboardButton;
    @BindView(R.id.btnHelp)
    MaterialButton helpButton;
    @BindView(R.id.btnDownloads)
    MaterialButton downloadsButton;
    /**
     * Both helpers are created in onCreate; the menu and configuration callbacks below rely on
     * onCreate having already run.
     */
    OptionsMenuHelper optionsMenuHelper;
    NavigationHelper navigationHelper;
    /**
     * Set only by showSetupWizard and otherwise left null, which is why onResume checks it before
     * dismissing.
     */
    SetupPromptSheet welcomeSheet;
    /**
     * Helper this class uses for small text files in app storage, the default person image, owner
     * and renter image downloads, and message dialogs.
     */
    SocietyActivity fileStore = new SocietyActivity();
    /**
     * Created as a field initializer, so it exists before onCreate runs. Its callback forwards
     * the result to onWizardFinished.
     */
    private final ActivityResultLauncher<Intent> guideLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onWizardFinished(result));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_screen);
        new CrashReporter(this);

        setupToolbar(R.id.toolbar);
        setupActionBar();
        optionsMenuHelper = new OptionsMenuHelper(this);

        navigationHelper = new NavigationHelper(this);
        navigationHelper.init();
        initNavigation();

        // Binding must come before any use of the bound fields, such as gridView just below;
        // initNavigation above uses findViewById and so does not depend on it.
        ButterKnife.bind(this);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        menuAdapter = new HomeMenuAdapter(this);
        gridView.setAdapter(menuAdapter);
        // Each tap builds a MenuClickListener from the tapped position, so what a tile opens
        // depends only on its index, which must match the order of HomeMenuAdapter.menuItems.
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        MenuClickListener menuClickListener = new MenuClickListener(position, view.getContext());
                        menuClickListener.onClick(view);
                    }
                });

        new StartupTask(this);
        // Both fetches run as incremental refreshes, each sending the date stored after its last
        // successful refresh; the two tasks are independent and may finish in either order.
        loadOwners(true);
        loadRenters(true);
        fileStore.loadDefaultPersonImage(this);
        // Each button has one fixed target; only downloads checks a condition before opening it.
        dashboardButton.setOnClickListener(view -> openDashboard(view));
        downloadsButton.setOnClickListener(view -> openDownloads(view));
        helpButton.setOnClickListener(view -> openHelp(view));
        try {
            // DealStatus is read as a string and parsed, and the card is shown only when it parses
            // to 0; a missing key throws JSONException, and a non-numeric value throws
            // NumberFormatException.
            if (Integer.parseInt(MyApplication.societyData.getJSONObject("_Society").getString("DealStatus")) == 0) {
                // Before the wizard is started, the prompt sheet and the setup card appear; after
                // that, the guide card appears and a tap on it launches GuideActivity through
                // guideLauncher.
                if (!Prefs.isWizardStarted(this)) {
                    showSetupWizard();
                } else {
                    showGuideCard();
                    wizardCard.setOnClickListener(view -> openGuide(view));
                }
            }

        } catch (JSONException e) {
            // Rethrowing as unchecked makes activity creation fail instead of showing a
            // half-configured screen.
            throw new RuntimeException(e);
        }
    }

    /**
     * The drawer's header: the user's name and mobile, and the button to the user's account.
     */
    private void initNavigation() {
        TextView txtUserName = findViewById(R.id.txtUserName);
        TextView txtMobile = findViewById(R.id.txtMobile);
        try {
            txtUserName.setText(MyApplication.userData.getString("UserName"));
            // If a key is missing the exception is only logged, so the name may already be set
            // while the mobile keeps its layout text.
            txtMobile.setText("M: " + MyApplication.userData.getString("UserMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btnMyAccount).setOnClickListener(view -> {
            Intent intent = new Intent(this, MyAccount.class);
            intent.putExtra("caller", "myaccount");
            startActivity(intent);
        });
    }

    /**
     * Both card states share one card and its two text views; this method and showSetupWizardCard
     * differ only in the text, and their callers set the click listener.
     */
    private void showGuideCard() {
        wizardCard.setVisibility(View.VISIBLE);
        cardTitle.setText("Guide");
        cardSubTitle.setText("A guide to using AppSociety");
    }

    /**
     * welcomeSheet is assigned in showSetupWizard, which is the only place this listener is
     * attached, so it is non-null here. The sheet is shown again only when it is not added.
     */
    private void openWelcomeSheet(View view) {
        if (!welcomeSheet.isAdded())
            welcomeSheet.show(getSupportFragmentManager(), "WELCOME_BOTTOM_SHEET");
    }

    /**
     * The result value is not inspected. The finish dialog appears only while Prefs reports
     * it has not been shown.
     */
    private void onWizardFinished(ActivityResult result) {
        if (!Prefs.isFinishDialogShown(this)) {
            WizardFinishFullScreenDialog dialog = new WizardFinishFullScreenDialog();
            dialog.show(getSupportFragmentManager(), "wiz_finish_dialog");
        }
    }

    private void openDashboard(View view) {
        Intent intent = new Intent(this, UserDashboard.class);
        startActivity(intent);
    }

    private void openDownloads(View view) {
        // Points at the downloads folder under the app's private files directory; only its
        // existence is tested, so an empty folder still opens UserDownloads.
        String path = getFilesDir().getPath() + "/downloads";
        File downloadsDir = new File(path);
        if (downloadsDir.exists()) {
            Intent intent = new Intent(this, UserDownloads.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "You haven't downloaded anything yet", Toast.LENGTH_LONG).show();
        }
    }

    private void openHelp(View view) {
        Intent intent = new Intent(this, Help.class);
        startActivity(intent);
    }

    /**
     * Launching through guideLauncher rather than startActivity is what makes the return from
     * GuideActivity reach onWizardFinished.
     */
    private void openGuide(View view) {
        Intent intent = new Intent(this, GuideActivity.class);
        guideLauncher.launch(intent);
    }

    /**
     * Performs the same launch as openGuide; onResume attaches this one to the card.
     */
    private void openGuideFromResume(View view) {
        Intent intent = new Intent(this, GuideActivity.class);
        guideLauncher.launch(intent);
    }

    private void showSetupWizardCard() {
        wizardCard.setVisibility(View.VISIBLE);
        cardTitle.setText("Setup Wizard");
        cardSubTitle.setText("Setup your society in a few clicks");
    }

    protected void loadOwners(boolean refresh) {
        try {
            // Fallback UpdatedOnAfter value. With refresh true it is replaced by the date stored
            // in the societyId_ownerrefresh.txt file, or written into that file when the file is
            // missing. With refresh false this default is sent and the file is left alone.
            String updatedOnAfter = "1900-01-01";

            if (refresh) {
                // The file name starts with the society id, so each society keeps its own refresh
                // point.
                if (fileStore.fileExists(this, MyApplication.societyId + "_ownerrefresh.txt")) {
                    updatedOnAfter = fileStore.readTextFile(this, MyApplication.societyId + "_ownerrefresh.txt");
                } else {
                    fileStore.saveTextFile(updatedOnAfter, this, MyApplication.societyId + "_ownerrefresh.txt");
                }
            }
            URL url = new URL("https://api.residents.example/api/unitowner");
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("UpdatedOnAfter", updatedOnAfter);
            // The task's public fields must be set before execute. type chooses the branch in
            // handleResponse: any type containing "owners" stores unitMembers, and only
            // "updatedowners" also stores updatedOwners, downloads images and moves the refresh
            // date forward.
            ApiRequestTask taskSearch = new ApiRequestTask();
            taskSearch.url = url;
            taskSearch.params = params;
            taskSearch.method = "GET";
            taskSearch.message = "Getting list of Owners";
            if (refresh) {
                taskSearch.type = "updatedowners";
            } else {
                taskSearch.type = "allowners";
            }
            // execute runs request on a background thread and handleResponse on the main thread;
            // the MalformedURLException caught below can come only from the URL constructor.
            taskSearch.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected void loadRenters(boolean refresh) {
        try {
            // Mirrors loadOwners, using the renter endpoint, the societyId_renterrefresh.txt file
            // and the renter type names.
            String updatedOnAfter = "1900-01-01";

            if (refresh) {
                if (fileStore.fileExists(this, MyApplication.societyId + "_renterrefresh.txt")) {
                    updatedOnAfter = fileStore.readTextFile(this, MyApplication.societyId + "_renterrefresh.txt");
                } else {
                    fileStore.saveTextFile(updatedOnAfter, this, MyApplication.societyId + "_renterrefresh.txt");
                }
            }
            URL url = new URL("https://api.residents.example/api/unitrenter");
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("UpdatedOnAfter", updatedOnAfter);
            ApiRequestTask taskSearch = new ApiRequestTask();
            taskSearch.url = url;
            taskSearch.params = params;
            taskSearch.method = "GET";
            taskSearch.message = "Getting list of Renters";
            if (refresh) {
                taskSearch.type = "updatedrenters";
            } else {
                taskSearch.type = "allrenters";
            }
            taskSearch.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates and shows a new sheet and replaces welcomeSheet, then points the card's
     * tap at openWelcomeSheet so the same sheet can be reopened.
     */
    protected void showSetupWizard() {
        showSetupWizardCard();
        welcomeSheet = new SetupPromptSheet();
        welcomeSheet.show(getSupportFragmentManager(), "WELCOME_BOTTOM_SHEET");
        wizardCard.setOnClickListener(view -> openWelcomeSheet(view));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The drawer helper receives the new configuration before the base class handles it.
        navigationHelper.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenuHelper.onCreateOptionsMenu(menu, getMenuInflater());
        // Returning true displays the menu that OptionsMenuHelper has just inflated.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, and if it consumes the item the other handlers
        // never see it; the options helper's result is ignored, so the base class is still called
        // after it.
        if (navigationHelper.onOptionsItemSelected(item))
            return true;
        optionsMenuHelper.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, by which point navigationHelper has been created and initialised.
        navigationHelper.onPostCreate();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        navigationHelper.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        try {
            // Runs on every resume, including the first one right after onCreate, so the card may
            // be set up twice; Prefs.update is called before isWizardStarted and getCurrentStep
            // are read.
            if (Integer.parseInt(MyApplication.societyData.getJSONObject("_Society").getString("DealStatus")) == 0) {
                Prefs.update(this);
                if (Prefs.isWizardStarted(this)) {
                    // The wizard has been started, so the welcome prompt is no longer needed
                    if (welcomeSheet != null) {
                        welcomeSheet.dismiss();
                    }
                    showGuideCard();
                    wizardCard.setOnClickListener(view -> openGuideFromResume(view));
                    // While DealStatus parses to 0 and the wizard is started, a current step of 6
                    // shows this dialog on every resume; this path does not consult
                    // isFinishDialogShown.
                    if (Prefs.getCurrentStep(this) == 6) {
                        new WizardFinishFullScreenDialog().show(getSupportFragmentManager(), "final_fsd");
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The base resume is called only after the card and dialogs have been updated.
        super.onResume();
    }

    /**
     * Provides the grid's tiles: the label comes from menuItems by position and the icon from a
     * switch on the same index, so label and icon stay aligned only while both follow one order.
     */
    public static class HomeMenuAdapter extends BaseAdapter {
        public String[] menuItems = new String[]{"Society Directory", "Important Contacts", "My Accounts", "Notice Board", "Member Requests", "Visitor Management", "Notifications", "Society Accounts", "Reports", "Polls", "Document Library", "Society Management"};
        private final Context context;

        public HomeMenuAdapter(Context ctx) {
            context = ctx;

        }

        @Override
        public int getCount() {
            return menuItems.length;
        }

        /**
         * The grid's click handler uses the position alone, so a null item and an id of 0 are
         * never consulted here.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            View gridViewItem = v;

            if (gridViewItem == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated only when no recycled view is passed in; a recycled view keeps any
                // children added earlier, and the next step clears those.
                gridViewItem = inflater.inflate(R.layout.activity_user_home_screen_item, null);
            }

            TextView txtItem = (TextView) gridViewItem.findViewById(R.id.txtItem);
            ImageView imgItem = (ImageView) gridViewItem.findViewById(R.id.imgItem);
            LinearLayout llItem = (LinearLayout) gridViewItem.findViewById(R.id.llItem);
            // A recycled tile can still carry the count label added for position 6; removing it
            // first keeps the label off other tiles and prevents two labels stacking on the
            // notifications tile.
            View oldCountLabel = llItem.findViewWithTag("notificationCount");
            if (oldCountLabel != null) {
                llItem.removeView(oldCountLabel);
            }

            txtItem.setText(menuItems[i]);
            // The notifications tile shows the number of pending items
            if (i == 6) {
                try {
                    // NotificationCount is read as a string. For example, "3" adds a red "3
                    // Item(s)" label and "0" adds nothing; a missing key is logged and no label is
                    // added.
                    int notCount = Integer.parseInt(MyApplication.userData.getString("NotificationCount"));
                    if (notCount > 0) {
                        LinearLayout linearLayout = (LinearLayout) gridViewItem.findViewById(R.id.llItem);
                        TextView textView = new TextView(context);
                        textView.setTag("notificationCount");
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setText(MyApplication.userData.getString("NotificationCount") + " Item(s)");
                        textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorred));
                        linearLayout.addView(textView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Positions outside 0 to 11 keep whatever image the view already had, though getCount
            // never produces them.
            switch (i) {
                case 0:
                    imgItem.setImageResource(R.drawable.ic_directory);

                    break;
                case 1:
                    imgItem.setImageResource(R.drawable.ic_contacts);

                    break;
                case 2:
                    imgItem.setImageResource(R.drawable.ic_myaccounts);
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
                    imgItem.setImageResource(R.drawable.ic_accounts);
                    break;

                case 8:
                    imgItem.setImageResource(R.drawable.ic_reports);
                    break;
                case 9:
                    imgItem.setImageResource(R.drawable.ic_polls);
                    break;
                case 10:
                    imgItem.setImageResource(R.drawable.ic_doclib);
                    break;
                case 11:
                    imgItem.setImageResource(R.drawable.ic_committee);
                    break;
                default:
                    break;
            }
            return gridViewItem;
        }
    }

    /**
     * Makes one API call per instance, and an AsyncTask can be executed only once. It is an inner
     * class so handleResponse can use this activity for context, fileStore and finish.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        HttpRequester apiClient;
        public String message = "";
        public JSONObject body = null;
        /**
         * Name-value pairs that request passes unchanged to HttpRequester.requestObject.
         */
        public HashMap params;
        public String type = "";
        public String method = "GET";

        protected JSONObject request(Void... voids) {
            JSONObject res = null;
            // apiClient is created in onPreExecute, so request works only when reached through
            // execute; body stays null for the GET calls made here.
            res = apiClient.requestObject(url.toString(), method, params, body, AdminActivity.this);
            return res;
        }

        /**
         * Branches on Status: OK stores data by type, but only for GET requests; NOT OK with the
         * message Authentication Failed ends the activity; every other response shows its
         * StatusMessage in a dialog.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if (this.method.equals("GET")) {

                        if (this.type.equals("settings")) {
                            MyApplication.settingsData = response;
                        }
                        if (this.type.contains("owners")) {
                            // A null or empty array leaves the stored data and the refresh file
                            // untouched, so the next refresh sends the previous date again.
                            if (!response.isNull("UnitOwners") && response.getJSONArray("UnitOwners").length() > 0) {
                                MyApplication.unitMembers = response.getJSONArray("UnitOwners");
                                if (this.type.equals("updatedowners")) {
                                    MyApplication.updatedOwners = response.getJSONArray("UnitOwners");
                                    fileStore.downloadOwnerImages(AdminActivity.this);
                                    // Store yesterday's date as the point to fetch changes from next time
                                    Calendar now = Calendar.getInstance();
                                    Date date = new Date(now.getTimeInMillis());
                                    now.setTime(SocietyActivity.addDays(date, -1));
                                    String day = "";
                                    // The day is padded to two digits, so day 7 becomes "07"; the
                                    // month is Calendar's 0-based month plus one, written without
                                    // padding, so a month value of 2 is written as "3".
                                    if (String.valueOf(now.get(Calendar.DAY_OF_MONTH)).length() < 2) {
                                        day = 0 + String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                                    } else {
                                        day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                                    }
                                    String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + day;
                                    // This string is what loadOwners reads back as UpdatedOnAfter
                                    // on the next refresh.
                                    fileStore.saveTextFile(today, AdminActivity.this, MyApplication.societyId + "_ownerrefresh.txt");
                                }
                            }
                        }
                        if (this.type.contains("renters")) {
                            if (!response.isNull("UnitRenters") && response.getJSONArray("UnitRenters").length() > 0) {
                                // Repeats the owner steps with UnitRenters, updatedRenters, the
                                // renter images and the renter refresh file.
                                MyApplication.unitMembers = response.getJSONArray("UnitRenters");
                                if (this.type.equals("updatedrenters")) {
                                    MyApplication.updatedRenters = response.getJSONArray("UnitRenters");
                                    fileStore.downloadRenterImages(AdminActivity.this);
                                    Calendar now = Calendar.getInstance();
                                    Date date = new Date(now.getTimeInMillis());
                                    now.setTime(SocietyActivity.addDays(date, -1));
                                    String day = "";
                                    if (String.valueOf(now.get(Calendar.DAY_OF_MONTH)).length() < 2) {
                                        day = 0 + String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                                    } else {
                                        day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
                                    }
                                    String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + day;
                                    fileStore.saveTextFile(today, AdminActivity.this, MyApplication.societyId + "_renterrefresh.txt");
                                }
                            }
                        }
                    }
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    Toast.makeText(AdminActivity.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Both the owner task and the renter task can reach this branch, so each can
                    // show the toast and call finish.
                    finish();
                } else {
                    // This also covers NOT OK with any other message; a missing StatusMessage
                    // throws JSONException, which the catch below logs.
                    fileStore.showMessageDialog(response.getString("StatusMessage"),
                            AdminActivity.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so each task gets its own requester
            // before the network call starts.
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Keeps the network call off the main thread by handing it to request.
            return request(voids);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // Runs on the main thread, so handleResponse can update views, show toasts and
            // dialogs, and call finish.
            handleResponse(response);
        }
    }
}
