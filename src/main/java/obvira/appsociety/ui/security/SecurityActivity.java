/*
 * Home screen for security staff. It shows a menu of visitor and directory features and a
 * phone-number search for earlier visitors. onCreate requests settings, finds views, sets up the
 * toolbar and navigation drawer, and then builds the menu list and an empty search-results list. A
 * search sends the typed number to VisitorApi, and the reply comes back through onSuccess or
 * onErrorResponse. Matches fill and reveal the results list with a clear button; no match opens
 * the new-visitor form. A settings reply with status OK is stored as JSON in
 * MyApplication.settingsData.
 */
package obvira.appsociety.ui.security;

import obvira.appsociety.Directory;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.settings.models.SettingsResponseModel;
import obvira.appsociety.request.visitors.models.VisitorResponseModel;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.Visitor;
import obvira.appsociety.VisitorDetails;
import obvira.appsociety.ui.visitor_managment.MyVisitor;
import obvira.appsociety.ui.visitor_managment.check_in.CheckInPreAuthorizedVisitor;
import obvira.appsociety.ui.visitor_managment.check_in.CheckInReturningVisitor;
import obvira.appsociety.ui.visitor_managment.visitor_details.MyVisitorDetails;

import adapters.SecurityMenuAdapter;
import adapters.VisitorSearchAdapter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CrashReporter;
import app.common.SocietyActivity;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import items.SecurityMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listeners.VisitorSearchListener;

import navigation.NavigationHelper;

import options.OptionsMenuHelper;

import org.json.JSONException;
import org.json.JSONObject;

import settings.SettingsRequest;

import api.VisitorApi;

public class SecurityActivity extends BaseActivity implements VisitorSearchListener, Response.ErrorListener {

    AppBarLayout appBar;
    OptionsMenuHelper menuHelper;
    NavigationHelper drawerHelper;
    LoadingDialog loadingDialog;
    RecyclerView visitorsRecyclerView;
    SecurityMenuAdapter visitorsAdapter;
    TextInputLayout phoneNumberLayout;
    MaterialButton searchButton;
    LinearLayout searchResultsLayout;
    RecyclerView searchResultsRecyclerView;
    MaterialButton clearButton;
    VisitorSearchAdapter searchResultsAdapter;
    List<SecurityMenuItem> menuItems;
    /**
     * This helper is used only to load the default person image in onCreate.
     */
    SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Starts as an empty immutable list. The search and clear handlers replace the whole list and
     * never modify it in place.
     */
    List searchResults = Collections.emptyList();

    private void loadMenuItems() {
        // Each entry holds a title, an icon, the activity class to open and a code string.
        // Arrays.asList returns a fixed-size list.
        menuItems = Arrays.asList(
                new SecurityMenuItem("Society Directory", R.drawable.ic_directory, Directory.class, "SD"),
                new SecurityMenuItem("Check In: New Visitor", R.drawable.ic_visitor, VisitorDetails.class, "VT"),
                new SecurityMenuItem("Check In: Returning Visitor", R.drawable.ic_visitor, CheckInReturningVisitor.class, "VT"),
                new SecurityMenuItem("Check In: Pre Authorized Visitor", R.drawable.ic_visitor, CheckInPreAuthorizedVisitor.class, "VT"),
                new SecurityMenuItem("Visitor List", R.drawable.ic_visitor, Visitor.class, "VT"),
                new SecurityMenuItem("Members Visitors", R.drawable.ic_visitor, MyVisitor.class, "MYVT"),
                new SecurityMenuItem("Invite & Authorize", R.drawable.ic_visitor, MyVisitorDetails.class, "MYVT")
        );
    }

    private void setupVisitorList() {

        visitorsAdapter = new SecurityMenuAdapter(menuItems, this);

        this.visitorsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.visitorsRecyclerView.setAdapter(visitorsAdapter);
        visitorsAdapter.notifyDataSetChanged();
    }

    private void setupSearchResults() {
        // Runs at start-up, after a successful search and on clear. Each call builds a new adapter
        // over whatever searchResults holds at that moment.
        searchResultsAdapter = new VisitorSearchAdapter(searchResults, this);
        searchResultsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchResultsRecyclerView.setAdapter(searchResultsAdapter);
        searchResultsAdapter.notifyDataSetChanged();
    }

    private void loadSettings() {
        // The reply arrives through the two method references, not as a return value.
        new SettingsRequest()
                .fetch(this::onSettingsLoaded, this::onSettingsError);
    }

    private void findSearchResultViews() {
        searchResultsLayout = findViewById(R.id.activity_security_search_results_layout);
        searchResultsRecyclerView = findViewById(R.id.activity_security_search_results_recycler_view);
        clearButton = findViewById(R.id.activity_security_search_results_clear_button);
    }

    private void findViews() {
        appBar = findViewById(R.id.appbar);
        visitorsRecyclerView = findViewById(R.id.activity_security_recycler_view);
        phoneNumberLayout = findViewById(R.id.activity_security_phone_number_layout);
        searchButton = findViewById(R.id.activity_security_search_button);
        searchResultsLayout = findViewById(R.id.activity_security_search_results_layout);
        loadingDialog = new LoadingDialog(this);
        // The message is set once here because the dialog is shown only for the phone search.
        loadingDialog.setMessage("Checking if user has checked in before");
        menuHelper = new OptionsMenuHelper(this);
    }

    private void onSettingsLoaded(SettingsResponseModel settings) {
        // Only status "OK" stores data. The response object is serialized back to JSON with Gson
        // and parsed into a JSONObject. A parse failure is rethrown as an unchecked exception.
        if (settings.status.equals("OK")) {
            Gson mapper = new Gson();
            String s = mapper.toJson(settings);

            try {
                MyApplication.settingsData = new JSONObject(s);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else if (settings.status.equals("NOT OK") && settings.statusMessage.equals("Authentication Failed")) {
            Toast.makeText(this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            Toast.makeText(this, "Error occurred please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSettingsError(VolleyError error) {
        Toast.makeText(this, "Some error occurred please try again later", Toast.LENGTH_SHORT).show();
    }

    private void clearSearchResults(View view) {
        // Rebuilding the adapter over an empty list removes the rows before the layout and the
        // clear button are hidden.
        searchResults = Collections.emptyList();
        setupSearchResults();
        searchResultsLayout.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
    }

    private void onSearchClicked(View view) {
        // Only the length is checked. For example, "98765" (5 characters) is rejected, while any
        // 10 or more characters pass, including non-digits.
        if (phoneNumberLayout.getEditText().getText().length() < 10) {
            Toast.makeText(this, "Please enter a valid phone number", Toast.LENGTH_SHORT).show();
        } else {
            // Both callbacks, onErrorResponse and onSuccess, dismiss loadingDialog before anything else.
            loadingDialog.showDialog();
            // The typed text is sent as entered. The activity is passed in two roles, so replies
            // return to this class.
            new VisitorApi().searchByPhone(this, this, String.valueOf(phoneNumberLayout.getEditText().getText()));
        }
    }

    private void setClearButtonListener() {
        clearButton.setOnClickListener(this::clearSearchResults);
    }

    private void setSearchButtonListener() {
        searchButton.setOnClickListener(this::onSearchClicked);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // drawerHelper is created in onCreate, so it already exists when configuration changes
        // arrive.
        drawerHelper.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        // Constructed only for its side effects on this activity
        new CrashReporter(this);
        // The settings request starts before the views are set up. Its callbacks touch no views,
        // only toasts, finish and MyApplication.settingsData.
        loadSettings();

        dialogHelper.loadDefaultPersonImage(this);
        initActivity();
        // findViews creates menuHelper and loadingDialog, which onCreateOptionsMenu and
        // onSearchClicked use without null checks.
        findViews();
        setupToolbar(R.id.toolbar);
        setupActionBar();
        // onPostCreate, onPrepareOptionsMenu and onOptionsItemSelected call drawerHelper without a
        // null check, so it must be created here during onCreate.
        drawerHelper = new NavigationHelper(this);
        drawerHelper.init();
        findSearchResultViews();
        setSearchButtonListener();
        // menuItems must exist before setupVisitorList passes it to the adapter.
        loadMenuItems();
        setupVisitorList();
        setupSearchResults();
        setClearButtonListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuHelper.onCreateOptionsMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer gets the first chance at the item. Otherwise menuHelper handles it, but its
        // result is not used, and super decides the return value.
        if (drawerHelper.onOptionsItemSelected(item)) return true;
        menuHelper.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        drawerHelper.onPostCreate();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerHelper.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loadingDialog.dismiss();
        Toast.makeText(this, "Some error occurred please try again later.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(VisitorResponseModel response) {
        loadingDialog.dismiss();
        // A non-empty list replaces searchResults and reveals the results list and the clear
        // button.
        if (response.visitors.size() > 0) {
            searchResults = response.visitors;
            setupSearchResults();
            searchResultsLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "No previous visitor found with the provided number", Toast.LENGTH_LONG).show();
            // With no match, formMode is set to 1 and VisitorDetails opens. VisitorDetails is the
            // same class as the "Check In: New Visitor" menu entry.
            MyApplication.formMode = 1;
            startActivity(new Intent(this, VisitorDetails.class));
        }
    }
}
