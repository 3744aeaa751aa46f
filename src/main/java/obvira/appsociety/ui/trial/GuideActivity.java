/*
 * Lists eight guide steps in a RecyclerView, each a GuideItem with a title, a subtitle, an icon
 * and an action that opens another screen. The four voucher actions first write a voucher type
 * name, id and ledger filter into MyApplication globals, which the Voucher screen reads after
 * launch. The floating button sends a callback-request email built from the stored user and
 * society JSON. A loading dialog stays up until EmailRequester answers through onResponse or
 * onError. onCreate must bind views before building the list, and must create the dialog before
 * any click can arrive.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.Bill;
import obvira.appsociety.Charge;
import obvira.appsociety.Directory;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.Voucher;
import obvira.appsociety.request.contact_us.models.EmailModel;
import obvira.appsociety.request.contact_us.models.EmailResponse;
import obvira.appsociety.request.current_society.CurrentSocietyObject;
import obvira.appsociety.request.current_user.CurrentUserTokenObject;
import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.trial.adapters.GuideAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.request.callback.EmailResponseListener;

import items.GuideItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import email.EmailRequester;

import prefs.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@SuppressLint("NonConstantResourceId")
public class GuideActivity extends BaseActivity implements EmailResponseListener {

    /**
     * Raw list filled by buildGuideItems and handed to GuideAdapter; list order is display order.
     */
    List guideItems;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private final EmailRequester callbackRequester = new EmailRequester();

    /**
     * Does not finish this activity, so Back returns to the guide.
     */
    private void openScreen(Class destination) {
        Intent intent = new Intent(GuideActivity.this, destination);
        startActivity(intent);
    }

    /**
     * Both dialog handlers only dismiss; the OK and Close buttons have no other effect.
     */
    private static void dismissOkDialog(DialogInterface anInterface, int i) {
        anInterface.dismiss();
    }

    private static void dismissCloseDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void openDirectory() {
        openScreen(Directory.class);
    }

    private void openCharges() {
        openScreen(Charge.class);
    }

    private void openApplyCharge() {
        openScreen(ApplyChargeActivity.class);
    }

    private void openBills() {
        openScreen(Bill.class);
    }

    /**
     * The four voucher openers differ only in the three globals they set. These must be assigned
     * before openScreen, because Voucher reads them once it starts.
     */
    private void openBankReceipt() {
        MyApplication.voucherTypeName = "Bank Receipt";
        MyApplication.voucherTypeId = 6L;
        MyApplication.voucherLedgerFilter = "Bank-Dr;";
        openScreen(Voucher.class);
    }

    private void openCashReceipt() {
        MyApplication.voucherTypeName = "Cash Receipt";
        MyApplication.voucherTypeId = 3L;
        MyApplication.voucherLedgerFilter = "Cash-Dr;";
        openScreen(Voucher.class);
    }

    private void openCashPayment() {
        MyApplication.voucherTypeName = "Cash Payment";
        MyApplication.voucherTypeId = 7L;
        MyApplication.voucherLedgerFilter = "Cash-Cr;";
        openScreen(Voucher.class);
    }

    private void openBankPayment() {
        MyApplication.voucherTypeName = "Bank Payment";
        MyApplication.voucherTypeId = 8L;
        MyApplication.voucherLedgerFilter = "Bank-Cr;";
        openScreen(Voucher.class);
    }

    private void buildGuideItems() {
        GuideItem guideItem = new GuideItem(
                "Update society unit details",
                "Go to society directory to update resident details",
                AppCompatResources.getDrawable(this, R.drawable.ic_directory),
                this::openDirectory
        );
        GuideItem guideItem2 = new GuideItem(
                "Create a new charge",
                "Go to list of charges in society accounts",
                AppCompatResources.getDrawable(this, R.drawable.ic_maintenance),
                this::openCharges
        );
        GuideItem guideItem3 = new GuideItem(
                "Apply or Remove charges in maintenance bills",
                "Apply or Remove any charge for one or more members",
                AppCompatResources.getDrawable(this, R.drawable.ic_voucher),
                this::openApplyCharge
        );
        GuideItem guideItem4 = new GuideItem(
                "View/Generate Maintenance Bills",
                "Generate maintenance bills for all your society residents",
                AppCompatResources.getDrawable(this, R.drawable.ic_maintenance),
                this::openBills
        );
        GuideItem guideItem5 = new GuideItem(
                "Add/Update member receipts",
                "Received in society bank account",
                AppCompatResources.getDrawable(this, R.drawable.ic_voucher),
                this::openBankReceipt
        );
        GuideItem guideItem6 = new GuideItem(
                "Add/Update member receipts",
                "Received in cash",
                AppCompatResources.getDrawable(this, R.drawable.ic_voucher),
                this::openCashReceipt
        );
        GuideItem guideItem7 = new GuideItem(
                "Add/Update society expenses",
                "From cash",
                AppCompatResources.getDrawable(this, R.drawable.ic_voucher),
                this::openCashPayment
        );
        GuideItem guideItem8 = new GuideItem(
                "Add/Update society expenses",
                "From society bank account",
                AppCompatResources.getDrawable(this, R.drawable.ic_voucher),
                this::openBankPayment
        );

        // Arrays.asList is fixed-size, so its items are copied into a new ArrayList below.
        final List<GuideItem> items = Arrays.asList(
                guideItem,
                guideItem2,
                guideItem3,
                guideItem4,
                guideItem5,
                guideItem6,
                guideItem7,
                guideItem8
        );

        guideItems = new ArrayList();
        guideItems.addAll(items);
    }

    private void setupRecyclerView() {
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same list object that buildGuideItems filled.
        final GuideAdapter adapter = new GuideAdapter(guideItems);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.request_callback_fab)
    void fabOnClick() {
        // Relies on loadingDialog, which onCreate creates after binding.
        loadingDialog.setMessage("Requesting Callback...");
        loadingDialog.showDialog();

        Gson jsonMapper = new Gson();
        // User and society data are re-parsed from their string form on every click.
        CurrentUserTokenObject currentUserTokenObject = jsonMapper.fromJson(MyApplication.userData.toString(), CurrentUserTokenObject.class);
        CurrentSocietyObject csObject = jsonMapper.fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);

        // Sends the user's name, city and state joined by a space, mobile number as text, a fixed
        // message and email. The reply comes back through onResponse or onError on this activity.
        callbackRequester.send(
                new EmailModel(1, currentUserTokenObject.userName, csObject.society.addressCity + " " + csObject.society.addressState,  String.valueOf(currentUserTokenObject.userMobile), "Requested a callback", currentUserTokenObject.userEmail),
                this
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initActivity();

        setupToolbar(R.id.toolbar);
        toolbar.setTitle("Guide");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Binding fills recyclerView, which setupRecyclerView needs, so it must come before that
        // call.
        ButterKnife.bind(this);

        buildGuideItems();
        setupRecyclerView();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onError(String message) {
        // The dialog is dismissed on both paths before the outcome is shown.
        loadingDialog.dismiss();
        Toast.makeText(this, "An error occurred please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(EmailResponse response) {
        loadingDialog.dismiss();
        if (response.status.equals("OK")) {
            // The callback-requested flag is stored only when the server answers OK.
            Prefs.setCallbackRequested(this, true);
            new MaterialAlertDialogBuilder(this)
                .setTitle("Request received")
                .setMessage("We have received your request for callback, we will get in touch with you within a few hours")
                .setPositiveButton("OK", GuideActivity::dismissOkDialog)
                .create()
                    .show();
        } else {
            new MaterialAlertDialogBuilder(this)
                .setTitle("Error")
                .setMessage(response.statusMessage)
                .setPositiveButton("Close", GuideActivity::dismissCloseDialog)
                .create()
                .show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar's up arrow as a Back press.
        getOnBackPressedDispatcher().onBackPressed();
        return super.onSupportNavigateUp();
    }
}
