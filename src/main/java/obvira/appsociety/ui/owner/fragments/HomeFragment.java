/*
 * Builds an owner's home screen from app-wide static state in MyApplication: unit rows, a visitor
 * menu, an account menu, an amenities entry, per-unit outstanding balances and per-unit vehicles.
 * Each row opens another screen, mostly after a permission check through utils. Outstandings come
 * from a server GET run by the inner ServerRequestTask. The response is stored in an
 * activity-scoped OwnerViewModel, and both its observer and the task rebuild the table from it.
 * Vehicles arrive through one VehicleListFetcher request per unit, and failures of those requests
 * reach onErrorResponse. Swipe-to-refresh, or the MyApplication.refreshOutstandings flag checked
 * on resume, fetches outstandings again.
 */
package obvira.appsociety.ui.owner.fragments;

import viewmodel.OwnerViewModel;

import obvira.appsociety.Bill;
import obvira.appsociety.MyApplication;
import obvira.appsociety.MyLedgerView;
import obvira.appsociety.MyPayments;
import obvira.appsociety.MyReceiptView;
import obvira.appsociety.request.current_user.CurrentUserTokenObject;
import obvira.appsociety.request.current_user.Unit;
import obvira.appsociety.request.vehicles.models.UnitVehicle;
import obvira.appsociety.request.vehicles.models.VehicleListModel;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.amenitites.AmenitiesActivity;
import obvira.appsociety.ui.online_payments.OnlinePayment;
import obvira.appsociety.UnitDetails;
import obvira.appsociety.ui.vehicles.VehicleMovementLogActivity;
import obvira.appsociety.ui.visitor_managment.MyVisitor;
import obvira.appsociety.ui.visitor_managment.visitor_details.MyVisitorDetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ContactGroup;
import app.common.HttpRequester;
import app.common.ListRowBinder;
import app.common.SocietyActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import base.BaseFragment;

import com.google.gson.Gson;

import listeners.VehicleListListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import remote.VehicleListFetcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class HomeFragment extends BaseFragment implements Response.ErrorListener, VehicleListListener {

    @BindView(obvira.appsociety.R.id.acitivity_home_screen_no_vehicles_message)
    TextView noVehicles;
    @BindView(obvira.appsociety.R.id.home_refresh_view)
    SwipeRefreshLayout refreshLayout;
    /**
     * Assigned only in observeOutstandings. loadOutstandings and ServerRequestTask.onPostExecute
     * dereference it, so observeOutstandings must have run before either of them.
     */
    private OwnerViewModel viewModel;
    @BindView(obvira.appsociety.R.id.llMyAccounts)
    LinearLayout accountsLinearLayout;
    @BindView(obvira.appsociety.R.id.tblUnits)
    TableLayout unitsTableLayout;
    @BindView(obvira.appsociety.R.id.llVisitors)
    LinearLayout visitorsLinearLayout;
    @BindView(obvira.appsociety.R.id.tblOutstanding)
    TableLayout outstandingTableLayout;
    @BindView(obvira.appsociety.R.id.llAmenities)
    LinearLayout amenitiesLinearLayout;
    /**
     * The id names a table, but the view is bound and used as a LinearLayout. Each vehicle row is
     * wrapped in a TableRow before it is added.
     */
    @BindView(obvira.appsociety.R.id.tblVehicles)
    LinearLayout vehiclesTableLayout;
    /**
     * Scratch list shared by populateVisitorMenu and populateAccountMenu, and each of them
     * replaces it. Click handlers capture only the row index, so the list's later contents do not
     * affect them.
     */
    private ArrayList menuItems = null;
    /**
     * Created in onViewCreated. ServerRequestTask shows and dismisses it when showProgress is
     * true.
     */
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
                obvira.appsociety.R.layout.fragment_home_screen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared as soon as the fetch starts, not when it succeeds, so a failed fetch
        // is not retried on the next resume.
        if (MyApplication.refreshOutstandings) {
            fetchOutstandings(true);
            MyApplication.refreshOutstandings = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must come first, because every populate method below touches the bound fields.
        ButterKnife.bind(this, view);
        // Created before loadOutstandings, because fetchOutstandings(true) shows this dialog from
        // onPreExecute.
        loadingDialog = new LoadingDialog(getParentFragmentManager());
        initRootView(view);
        setupToolbar(obvira.appsociety.R.id.toolbar, view, "Home");
        // Must precede loadOutstandings, which reads viewModel.outstandingData.
        observeOutstandings();
        populateUnits();
        populateVisitorMenu();
        populateAccountMenu();
        // When the activity-scoped view model already holds a response, for example after the view
        // is recreated, it is reused without a network call.
        loadOutstandings();
        loadUnitVehicles();
        addAmenitiesItem();
        setupRefreshListener();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupRefreshListener() {
        // A swipe starts a fetch that reports progress through the swipe spinner instead of the
        // loading dialog.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void addAmenitiesItem() {
        RelativeLayout relativeLayout = (RelativeLayout) requireActivity()
                .getLayoutInflater()
                .inflate(obvira.appsociety.R.layout.activity_listview_item_default, null);
        final TextView nameTextView = relativeLayout.findViewById(obvira.appsociety.R.id.title);
        final TextView roleTextView = relativeLayout.findViewById(obvira.appsociety.R.id.subTitle);
        final ImageView roleImageView = relativeLayout.findViewById(obvira.appsociety.R.id.icon);
        nameTextView.setText("Amenity Bookings");
        roleTextView.setText("Check availablity & book slot for your preferred amenity");
        roleImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(requireActivity().getResources(), obvira.appsociety.R.drawable.outline_pool_24, requireActivity().getTheme()));
        relativeLayout.setOnClickListener(this::openAmenities);
        TableRow tr = new TableRow(requireContext());
        tr.addView(relativeLayout);
        amenitiesLinearLayout.addView(tr);
    }

    private void openAmenities(View v) {
        // The "AMNTBK" permission is checked on click, not when the row is built, so the row is
        // always shown.
        if (utils.canView("AMNTBK")) {
            Intent intent = new Intent(requireContext(), AmenitiesActivity.class);
            startActivity(intent);
        } else
            Toast.makeText(requireContext(), "You do not have permission to view amenities", Toast.LENGTH_LONG).show();
    }

    private void onRefresh() {
        // The spinner keeps running until ServerRequestTask.onPostExecute calls
        // setRefreshing(false), which it does because showProgress is false here.
        refreshLayout.setRefreshing(true);
        fetchOutstandings(false);
    }

    private void populateUnits() {
        // With no userData the section is skipped silently and keeps whatever the layout already
        // contains.
        if (MyApplication.userData != null) {
            final LayoutInflater inflater = requireActivity().getLayoutInflater();
            ListRowBinder listRowBinder = new ListRowBinder();
            // Cleared so that a rebuild does not duplicate rows.
            unitsTableLayout.removeAllViews();
            try {
                JSONArray units = MyApplication.userData.getJSONArray("Units");
                for (int i = 0; i < units.length(); i++) {
                    // Reads the "Units" array again by index. Each row's listener captures its own
                    // unit object, which openUnitDetails later stores in
                    // MyApplication.selectedUnit.
                    JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
                    View inflated = inflater.inflate(obvira.appsociety.R.layout.activity_home_screen_user_unit_item, null);
                    inflated = listRowBinder.bindUnitDetails((TableRow) inflated, unit);
                    inflated.setOnClickListener(v -> openUnitDetails(unit, v));
                    unitsTableLayout.addView(inflated);
                }

            } catch (JSONException e) {
                // A JSONException, for example when "Units" is missing, is only logged, and rows
                // added before the failure stay on screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called once per vehicle response, and it never clears vehiclesTableLayout, so rows from
     * every unit accumulate. A null list hides the table and shows the no-vehicles message only
     * while no vehicle rows have been added.
     */
    private void populateVehicles(ArrayList<UnitVehicle> unitVehicles) {
        // A vehicle response can arrive after the view is gone, so nothing is touched then.
        if (!isAttached()) return;
        final LayoutInflater inflater = requireActivity().getLayoutInflater();

        if (unitVehicles != null) {
            noVehicles.setVisibility(View.GONE);
            vehiclesTableLayout.setVisibility(View.VISIBLE);
            for (final UnitVehicle unitVehicle : unitVehicles
            ) {
                RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(obvira.appsociety.R.layout.activity_listview_item_default, null);
                final TextView nameTextView = relativeLayout.findViewById(obvira.appsociety.R.id.title);
                final TextView roleTextView = relativeLayout.findViewById(obvira.appsociety.R.id.subTitle);
                final ImageView roleImageView = relativeLayout.findViewById(obvira.appsociety.R.id.icon);
                nameTextView.setText(unitVehicle.vehicleRegnNo);
                // A vehicleTypeId of 2 picks the two-wheeler icon, and any other value gets the
                // car icon.
                if (unitVehicle.vehicleTypeId == 2)
                    roleImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(requireActivity().getResources(), obvira.appsociety.R.drawable.baseline_two_wheeler_24, requireActivity().getTheme()));
                else
                    roleImageView.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(requireActivity().getResources(), obvira.appsociety.R.drawable.baseline_directions_car_24, requireActivity().getTheme()));

                // With wingCode "A" and unitNo 101, the subtitle reads "A/101"; %s formats either
                // field whatever its type.
                roleTextView.setText(String.format("%s/%s", unitVehicle.wingCode, unitVehicle.unitNo));
                relativeLayout.setOnClickListener(v -> openVehicleLog(unitVehicle, v));
                TableRow tr = new TableRow(requireContext());
                tr.addView(relativeLayout);
                vehiclesTableLayout.addView(tr);
            }
        } else if (vehiclesTableLayout.getChildCount() == 0) {
            vehiclesTableLayout.setVisibility(View.GONE);
            noVehicles.setVisibility(View.VISIBLE);
        }

    }

    private void openVehicleLog(UnitVehicle unitVehicle, View v) {
        final Intent intent = new Intent(requireContext(), VehicleMovementLogActivity.class);
        // Both extras are sent as strings through String.valueOf, so a null registration number
        // arrives as the text "null".
        intent.putExtra("VehicleId", String.valueOf(unitVehicle.unitVehicleId));
        intent.putExtra("RegnNo", String.valueOf(unitVehicle.vehicleRegnNo));
        startActivity(intent);
    }

    private void populateVisitorMenu() {
        // Replaces the shared list with the two visitor entries, in the order their indexes are
        // handled in openVisitorMenu.
        menuItems = new ArrayList();
        menuItems.add(new ContactGroup(1, "View Visitors", "Approve or Reject visitors for your unit", null));
        menuItems.add(new ContactGroup(2, "Invite and Pre-Authorize", "Pre-authorize your visitors for smooth check-in", null));
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        final ListRowBinder listRowBinder = new ListRowBinder();
        // Cleared so that a rebuild does not duplicate entries.
        visitorsLinearLayout.removeAllViews();

        for (int i = 0; i < menuItems.size(); i++) {
            View relativeLayout = inflater.inflate(obvira.appsociety.R.layout.activity_listview_item_default, null);
            relativeLayout = listRowBinder.bindServiceItem((RelativeLayout) relativeLayout, (ContactGroup) menuItems.get(i));
            // Copies the loop index into an effectively final local so the lambda can capture it.
            final int finalI = i;
            relativeLayout.setOnClickListener(v -> openVisitorMenu(finalI, v));
            visitorsLinearLayout.addView(relativeLayout);
        }
    }

    private void openVisitorMenu(final int position, View v) {
        // Returns without any message when society data has not loaded.
        if (MyApplication.societyData == null)
            return;

        // position is the row index: 0 is the first visitor entry and 1 the second.
        switch (position) {
            case 0:
                if (utils.canView("MYVT")) {
                    Intent intent = new Intent(v.getContext(), MyVisitor.class);
                    startActivity(intent);
                } else
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();

                break;
            case 1:
                // Inviting needs both view and add rights on "MYVT", not view alone.
                if (utils.canView("MYVT") && utils.canAdd("MYVT")) {
                    // Both statics are set before startActivity, so they are in place when the
                    // details screen starts.
                    MyApplication.formMode = 1;
                    MyApplication.selectedVisitor = null;
                    Intent intent = new Intent(v.getContext(), MyVisitorDetails.class);
                    startActivity(intent);
                } else {
                    if (v.getContext() != null)
                        Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void loadOutstandings() {
        // A null value means this activity has no stored response yet, so the fetch shows the
        // loading dialog.
        if (viewModel.outstandingData.getValue() == null) fetchOutstandings(true);
        else populateOutstandings((JSONObject) viewModel.outstandingData.getValue());
    }

    /**
     * Does nothing when getActivity() returns null. Rows are rebuilt from scratch, so calling it twice for
     * one response is harmless. A null or missing "UserUnitOutstandings" leaves the section empty.
     */
    private void populateOutstandings(JSONObject outstandings) {
        // A finished request can call this after the fragment has left its activity.
        if (getActivity() == null) return;

        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        final ListRowBinder listRowBinder = new ListRowBinder();
        // Rows are rebuilt from the given response only.
        outstandingTableLayout.removeAllViews();
        try {
            // isNull is true for both a missing key and a JSON null, so either case skips the
            // loop.
            if (!outstandings.isNull("UserUnitOutstandings")) {
                JSONArray units = outstandings.getJSONArray("UserUnitOutstandings");
                for (int i = 0; i < units.length(); i++) {
                    JSONObject unit = units.getJSONObject(i);
                    View inflated = inflater.inflate(obvira.appsociety.R.layout.activity_home_screen_user_outstanding_item, null);
                    inflated = listRowBinder.bindOutstanding((TableRow) inflated, unit);
                    // Each outstanding row holds two cards, and both open a screen for that row's
                    // own unit.
                    CardView cardView = inflated.findViewById(obvira.appsociety.R.id.cvMyLedger);
                    cardView.setOnClickListener(v -> openLedger(unit, v));

                    cardView = inflated.findViewById(obvira.appsociety.R.id.cvMyBill);
                    cardView.setOnClickListener(v -> openBill(unit, v));

                    outstandingTableLayout.addView(inflated);
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateAccountMenu() {
        // Replaces the shared list with five entries, indexed 0 to 4 in the order they are added.
        menuItems = new ArrayList();
        menuItems.add(new ContactGroup(1, "My Maintenance", "View or download Maintenance Bills raised for your unit", null));
        menuItems.add(new ContactGroup(2, "My Receipts", "View or download PDF copy of Receipt of all your payments", null));
        menuItems.add(new ContactGroup(3, "Report Payments", "Report NEFT/UPI/IMPS/CASH transfer done directly to Society", null));
        menuItems.add(new ContactGroup(4, "Pay Online", "Make payments Online thru ResidentHub and get instant receipt", null));
        menuItems.add(new ContactGroup(5, "My Ledger", "Details of all transactions for your unit ledger", null));
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        final ListRowBinder listRowBinder = new ListRowBinder();
        accountsLinearLayout.removeAllViews();

        for (int i = 0; i < menuItems.size(); i++) {
            View relativeLayout = inflater.inflate(obvira.appsociety.R.layout.activity_listview_item_default, null);
            relativeLayout = listRowBinder.bindMenuItem((RelativeLayout) relativeLayout, (ContactGroup) menuItems.get(i));
            final int finalI = i;
            // The index selects the branch in onAccountMenuClicked: 0 maintenance bills, 1
            // receipts, 2 report payments, 3 pay online, 4 ledger.
            relativeLayout.setOnClickListener(v -> onAccountMenuClicked(finalI, v));
            accountsLinearLayout.addView(relativeLayout);
        }


    }

    private void onAccountMenuClicked(final int pos, View v) {
        // These guards return silently when society data or its "FinancialYears" is missing.
        if (MyApplication.societyData == null)
            return;
        try {
            // A missing "_Society" object throws here; the exception is logged and nothing opens.
            if (MyApplication.societyData.getJSONObject("_Society").isNull("FinancialYears"))
                return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            if (pos == 0) {
                // Bill
                if (utils.canView("MM")) {
                    // Readiness check shared by every branch that opens a screen: settings must be
                    // loaded and "_Society" must have "Units"; otherwise the user is asked to
                    // retry.
                    if (MyApplication.settingsData == null || MyApplication.societyData.getJSONObject("_Society").isNull("Units")) {
                        utils.showMessageDialog("Still retrieving settings, please try after a few seconds", v.getContext(), "OK, Got It", null);
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), Bill.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
            } else if (pos == 1) {
                // MyReceipts
                if (utils.canView("MR")) {
                    if (MyApplication.settingsData == null || MyApplication.societyData.getJSONObject("_Society").isNull("Units")) {
                        utils.showMessageDialog("Still retrieving settings, please try after a few seconds", v.getContext(), "OK, Got It", null);
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), MyReceiptView.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
            } else if (pos == 2) {
                // Report Payments
                if (utils.canView("UP")) {
                    if (MyApplication.settingsData == null || MyApplication.societyData.getJSONObject("_Society").isNull("Units")) {
                        utils.showMessageDialog("Still retrieving settings, please try after a few seconds", v.getContext(), "OK, Got It", null);
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), MyPayments.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }
            } else if (pos == 3) {
                // Online Payment
                if (utils.canView("BP")) {
                    // Online payment needs the exact string "true". A missing "OnlinePayment" key
                    // throws, and the outer catch logs it without opening anything.
                    if (MyApplication.societyData.getJSONObject("_Society").getString("OnlinePayment").equals("true")) {
                        // The ledger-setting check runs before the readiness check, so an empty
                        // "APPSOC_LEDGERID" setting shows its message even while settings are
                        // still loading.
                        if (utils.getOtherSetting("APPSOC_LEDGERID").isEmpty()) {
                            utils.showMessageDialog("For online payments, your Society must assign a Ledger to debit 'ResidentHub'. Kindly create a ledger under 'Assets' to proceed with Online Payments.", v.getContext(), "OK, Got It!", null);
                            return;
                        }
                        if (MyApplication.settingsData == null || MyApplication.societyData.getJSONObject("_Society").isNull("Units")) {
                            utils.showMessageDialog("Still retreiving settings, please try after a few seconds", v.getContext(), "OK, Got It", null);
                            return;
                        }
                        Intent intent = new Intent(v.getContext(), OnlinePayment.class);
                        startActivity(intent);
                    } else
                        utils.showMessageDialog("Online Payment facility is not allowed for your Society. Kindly reach out to your Society office to request for it.", v.getContext(), "OK, Got It!", null);
                } else {
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }

            } else if (pos == 4) {
                // My Ledger
                if (utils.canView("ML")) {
                    if (MyApplication.settingsData == null || MyApplication.societyData.getJSONObject("_Society").isNull("Units")) {
                        utils.showMessageDialog("Still retrieving settings, please try after a few seconds", v.getContext(), "OK, Got It", null);
                        return;
                    }
                    Intent intent = new Intent(v.getContext(), MyLedgerView.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "You don't have view permissions", Toast.LENGTH_LONG).show();
                }

            } else if (pos == 5) {
                // Referral link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(obvira.appsociety.R.string.referurl)));
                startActivity(intent);
            }
        } catch (JSONException e) {
            // Any JSON failure in a branch is logged and no screen opens.
            e.printStackTrace();
        }


    }

    /**
     * Issues one fetch per unit in obj.units, and each result arrives separately in
     * onVehicleListLoaded. Unlike populateUnits, this assumes MyApplication.userData is non-null.
     */
    private void loadUnitVehicles() {
        // Converts the org.json userData to its string form and parses that with Gson into a typed
        // object whose units list drives the loop.
        CurrentUserTokenObject obj = (CurrentUserTokenObject) new Gson().fromJson(MyApplication.userData.toString(),
                CurrentUserTokenObject.class);
        for (Unit unit : obj.units
        ) {
            VehicleListFetcher vehicleListFetcher = new VehicleListFetcher();
            // Passes the fragment as both listeners: success reaches onVehicleListLoaded and
            // failure reaches onErrorResponse. For three units, three requests run, and their
            // callbacks add rows in whatever order they complete.
            vehicleListFetcher.fetchVehicles(String.valueOf(unit.unitId), this, this);
        }
    }

    /**
     * Does nothing when getActivity() returns null. The request identifies the caller by UserId from
     * userData. If UserId is missing, the JSONException is logged and no request is sent.
     */
    protected void fetchOutstandings(boolean showProgress) {
        try {
            if (getActivity() == null)
                return;

            URL url = null;
            url = new URL("https://api.backend.example/api/userunitoutstanding");
            // Raw map handed to HttpRequester as the request parameters.
            HashMap params = new HashMap();

            // String.valueOf turns a null society id or token into the text "null" instead of
            // throwing.
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_IdType", "UserId");
            // getString throws when "UserId" is absent, and the catch below logs it so no task is
            // created.
            params.put("_Id", MyApplication.userData.getString("UserId"));

            // A new task is built for each fetch, because an AsyncTask instance can be executed
            // only once.
            ServerRequestTask request = new ServerRequestTask();
            request.url = url;
            request.params = params;
            request.method = "GET";
            request.message = "Getting User Unit Outstandings...";
            request.action = "userunitoutstanding";
            request.showProgress = showProgress;
            request.execute();

        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The view model comes from requireActivity()'s provider rather than this fragment's, so outstandingData is
     * shared at that scope. It is not tied to this view's lifetime.
     */
    private void observeOutstandings() {
        viewModel = new ViewModelProvider(requireActivity()).get(OwnerViewModel.class);
        // The observer is bound to the view's lifecycle and is removed when the view is destroyed.
        // Registering while a value is already stored delivers that value once the view becomes
        // active, so the table can also be built here in addition to loadOutstandings.
        viewModel.outstandingData.observe(getViewLifecycleOwner(), jsonObject -> populateOutstandings((JSONObject) jsonObject));
    }

    private void openLedger(JSONObject outStanding, View v) {
        Intent intent = new Intent(v.getContext(), MyLedgerView.class);
        try {
            // A missing "UnitId" is logged and the ledger screen still starts, without the extra.
            intent.putExtra("SelectedUnitId", outStanding.getString("UnitId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void openBill(JSONObject outstanding, View v) {
        Intent intent = new Intent(v.getContext(), Bill.class);
        try {
            intent.putExtra("SelectedUnitId", outstanding.getString("UnitId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void openUnitDetails(JSONObject unit, View v) {
        // Shared static set before startActivity, so the unit details screen can find the clicked
        // unit.
        MyApplication.selectedUnit = unit;
        Intent intent = new Intent(v.getContext(), UnitDetails.class);
        startActivity(intent);
    }

    @Override
    public void onVehicleListLoaded(VehicleListModel model) {
        if (!isAttached()) return;
        // A null vehicle list is passed on, and populateVehicles decides whether to show the empty
        // message.
        populateVehicles(model._Unit.unitVehicles);
    }

    /**
     * Every VolleyError shows the same generic toast; nothing is shown once the UI is gone.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (!isAttached()) return;
        Toast.makeText(requireContext(), "Some error occurred please try again later", Toast.LENGTH_LONG).show();
    }

    /**
     * Non-static inner task, so it can reach the fragment's dialog, view model and views. The
     * caller sets the public fields before execute().
     */
    public class ServerRequestTask extends AsyncTask<Void, Void, JSONObject> {

        public URL url;
        public HashMap params;
        public String message = "";
        public JSONObject body = null;
        public String action = "";
        public String method = "GET";
        public boolean showProgress = true;
        HttpRequester helper;
        Context requestContext;

        protected void onPreExecute() {
            super.onPreExecute();
            // Only the outstanding fetch with showProgress set uses the blocking dialog;
            // cancelling it is disabled.
            if (action.equals("userunitoutstanding") && showProgress) {
                loadingDialog.setMessage(message); //Set message for displaying
                loadingDialog.showDialog(); //Show the dialog..
                loadingDialog.setCancelable(false);
            }
            helper = new HttpRequester();
            // Captured on the main thread so doInBackground never calls fragment methods off that
            // thread; requireContext throws if the fragment is already detached here.
            requestContext = requireContext();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // Runs off the main thread and returns whatever HttpRequester produces for the given
            // method, parameters and body.
            return helper.requestObject(url.toString(), method, params, body, requestContext);
        }

        protected void onPostExecute(JSONObject json) {

            // Returns before any view is touched once the fragment is no longer attached.
            if (!isAttached()) return;
            try {
                // Only a "Status" of "OK" stores data; the other statuses are handled in the
                // branches further down.
                if (json.getString("Status")
                        .equals("OK")) {

                    // Responses are stored only for GET requests; another method with an "OK"
                    // status changes nothing.
                    if (method.equals("GET")) {
                        if (action.equals("settings"))
                            MyApplication.settingsData = json;

                        if (action.contains("owners")) {
                            if (!json.isNull("UnitOwners")) {
                                if (json.getJSONArray("UnitOwners").length() > 0) {
                                    MyApplication.unitOccupants = json.getJSONArray("UnitOwners");
                                    if (action.equals("updatedowners")) {
                                        MyApplication.updatedOwners = json.getJSONArray("UnitOwners");
                                        utils.downloadOwnerImages(requireContext());
                                        Calendar cal = Calendar.getInstance();
                                        Date now = new Date(cal.getTimeInMillis());
                                        now = SocietyActivity.addDays(now, -1);
                                        cal.setTime(now);
                                        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                                        String content = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + day;
                                        utils.saveTextFile(content, requireContext(), String.valueOf(MyApplication.societyId) + "_ownerrefresh.txt");
                                    }
                                }
                            }
                        }


                        if (action.contains("renters")) {
                            if (!json.isNull("UnitRenters")) {
                                if (json.getJSONArray("UnitRenters").length() > 0) {
                                    MyApplication.unitOccupants = json.getJSONArray("UnitRenters");
                                    if (action.equals("updatedrenters")) {
                                        MyApplication.updatedRenters = json.getJSONArray("UnitRenters");
                                        utils.downloadRenterImages(requireContext());
                                        Calendar cal = Calendar.getInstance();
                                        Date now = new Date(cal.getTimeInMillis());
                                        now = SocietyActivity.addDays(now, -1);
                                        cal.setTime(now);
                                        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)).length() < 2 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
                                        String content = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + day;
                                        utils.saveTextFile(content, requireContext(), String.valueOf(MyApplication.societyId) + "_renterrefresh.txt");
                                    }
                                }
                            }
                        }

                        if (action.contains("userunitoutstanding")) {
                            // setValue triggers the view-lifecycle observer, which rebuilds the
                            // table, and the next line rebuilds it again from the same JSON.
                            viewModel.outstandingData.setValue(json);
                            populateOutstandings(json);
                        }
                    }
                } else if (json.getString("Status").equals("NOT OK")
                        && json.getString("StatusMessage").equals("Authentication Failed")) {
                    // if authentication failed, show message
                    Toast.makeText(getActivity(), "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    // Closes the hosting activity so the user must restart with a new token.
                    requireActivity().finish();
                } else
                    utils.showMessageDialog(json.getString("StatusMessage"), getActivity(), "OK, got it!", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs whatever the status or a JSON error. When showProgress is set,
            // loadingDialog.dismiss() is called; otherwise the swipe spinner from onRefresh is stopped.
            if (action.equals("userunitoutstanding")) {
                if (showProgress)
                    loadingDialog.dismiss();
                else
                    refreshLayout.setRefreshing(false);
            }
        }
    }

}
