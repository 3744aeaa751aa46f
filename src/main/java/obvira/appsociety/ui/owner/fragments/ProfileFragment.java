/*
 * Builds the owner's profile screen. It shows the signed-in user's name, mobile number and email
 * from MyApplication.userData, and fills two LinearLayouts with rows built from OptionItem lists:
 * one for society features and one for general actions. Every row is inflated from the same layout
 * and runs its item's action on click. An action may open an activity, open a URL from a string
 * resource, check a utils.canView code before opening, or end the session. onViewCreated binds
 * views through ButterKnife before any populate method runs, because those methods write to the
 * bound fields.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.Login;
import obvira.appsociety.MyAccount;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.SearchVehicles;
import obvira.appsociety.SocietyInfo;
import obvira.appsociety.SwitchSociety;
import obvira.appsociety.UnitUpdate;
import obvira.appsociety.UserDownloads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.ArrayList;

import options.OptionItem;

import org.json.JSONException;

/**
 * ProfileFragment_ViewBinding fills the fields below when ButterKnife.bind runs in onViewCreated.
 * Until then they hold Java's default null.
 */
@SuppressLint("NonConstantResourceId")
public class ProfileFragment extends BaseFragment {
    @BindView(R.id.llSociety)
    LinearLayout societyLinearLayout;
    @BindView(R.id.llOthers)
    LinearLayout othersLinearLayout;
    @BindView(R.id.profile_card)
    MaterialCardView profileCard;
    @BindView(R.id.profile_username_textview)
    TextView usernameTV;
    @BindView(R.id.profile_email_textview)
    TextView emailTV;
    @BindView(R.id.profile_phone_number_textview)
    TextView phoneNoTV;

    /**
     * Both runners ignore the clicked view and only execute the item's action. The view parameter
     * is there so the method fits the click-listener lambda.
     */
    private static void runOtherAction(OptionItem item, View view) {
        item.action.execute();
    }

    private static void runSocietyAction(OptionItem item, View view) {
        item.action.execute();
    }

    /**
     * Opens the store listing for the hard-coded package id through an ACTION_VIEW intent with a
     * market: URI.
     */
    private void openPlayStore() {
        requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.residents")));
    }

    private void openContactUs() {
        // The URL is read from a string resource, so the link can change without touching this
        // method. openAboutUs and openTerms follow the same pattern.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requireActivity().getResources().getString(R.string.contactusurl)));
        requireActivity().startActivity(intent);
    }

    private void openAboutUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requireActivity().getResources().getString(R.string.aboutusurl)));
        requireActivity().startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requireActivity().getResources().getString(R.string.termsurl)));
        requireActivity().startActivity(intent);
    }

    /**
     * finish only marks the activity to close, so the startActivity call that follows still runs
     * from it, and Login takes over the screen.
     */
    private void switchUser() {
        Intent LoginIntent = new Intent(requireActivity(), Login.class);
        requireActivity().finish();
        requireActivity().startActivity(LoginIntent);
    }

    private void onProfileCardClick(View view) {
        openMyAccount();
    }

    private void openSocietyInfo() {
        // "SI" is the code passed to utils.canView. If the check returns false, only a long toast
        // is shown and nothing opens.
        if (utils.canView("SI")) {
            Intent intent = new Intent(requireActivity(), SocietyInfo.class);
            requireActivity().startActivity(intent);
        } else Toast.makeText(requireActivity(), "You don't have view permissions", Toast.LENGTH_LONG).show();
    }

    private void openVehicles() {
        if (utils.canView("SV")) {
            Intent intent = new Intent(requireActivity(), SearchVehicles.class);
            // The intent carries a Label extra along with the target class.
            intent.putExtra("Label", "Search Vehicles");
            requireActivity().startActivity(intent);
        } else Toast.makeText(requireActivity(), "You don't have view permissions", Toast.LENGTH_LONG).show();
    }

    private void openAlertSettings() {
        if (utils.canView("AS")) {
            // Alert settings open the UnitUpdate activity. A denied check shows its own toast
            // text, which differs from the other two checks.
            Intent intent = new Intent(requireActivity(), UnitUpdate.class);
            requireActivity().startActivity(intent);
        } else {
            Toast.makeText(requireActivity(), "You don't have permissions to view alert settings", Toast.LENGTH_LONG).show();
        }
    }

    private void populateOthersSection() {
        // The order of the add calls is the top-to-bottom order of the rows.
        ArrayList<OptionItem> items = new ArrayList<OptionItem>();

        items.add(new OptionItem(
                R.drawable.baseline_star_24,
                "Rate Us",
                "Rate us on PlayStore",
                this::openPlayStore
        ));

        items.add(new OptionItem(
                R.drawable.outline_sms_24,
                "Contact Us",
                "Reach out to connect",
                this::openContactUs
        ));

        items.add(new OptionItem(
                R.drawable.baseline_info_outline_24,
                "About Us",
                "A concise overview of who we are and what we stand for",
                this::openAboutUs
        ));

        items.add(new OptionItem(
                R.drawable.outline_description_24,
                "Terms & Conditions",
                "Rules for product or service usage",
                this::openTerms
        ));

        items.add(new OptionItem(
                R.drawable.ic_contact_picture,
                "Switch User",
                "Log in as another user in this society",
                this::switchUser
        ));

        items.add(new OptionItem(
                R.drawable.ic_societies,
                "Switch Society",
                "Log into another society",
                this::openSwitchSociety
        ));

        items.add(new OptionItem(
                R.drawable.ic_logout,
                "Log Out",
                "Securely end you session",
                this::logOut
        ));

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Removing all views first means a second call rebuilds the section instead of appending
        // duplicate rows.
        othersLinearLayout.removeAllViews();

        for (OptionItem item : items) {
            // With a null parent, the layout params on the row's XML root are not applied, so
            // addView gives the row LinearLayout's default params.
            View rowView = inflater.inflate(R.layout.activity_listview_item_default, null);
            // Set the data to the views in the row layout
            RelativeLayout relativeLayout = (RelativeLayout) rowView;
            TextView titleItem = (TextView) relativeLayout.findViewById(R.id.title);
            TextView subTitleItem = (TextView) relativeLayout.findViewById(R.id.subTitle);

            titleItem.setText(item.title);
            subTitleItem.setText(item.subtitle);

            ImageView itemIcon = relativeLayout.findViewById(R.id.icon);
            // The drawable is resolved against the activity theme, so theme attributes inside it
            // take the current theme's values.
            itemIcon.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().getResources(), item.iconRes, requireActivity().getTheme()));

            // The loop variable is captured per row, so each row runs only its own item's action.
            rowView.setOnClickListener(view -> runOtherAction(item, view));

            // Add the row view to the section layout
            othersLinearLayout.addView(rowView);
        }
    }

    private void bindProfileDetails() {
        profileCard.setOnClickListener(this::onProfileCardClick);

        try {
            // getString throws JSONException when a key is absent. The rest of the block is then
            // skipped: a missing UserName also leaves the phone text unset.
            usernameTV.setText(MyApplication.userData.getString("UserName"));
            phoneNoTV.setText(String.format("Mobile No: %s", MyApplication.userData.getString("UserMobile")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Email has its own try block, so a missing email key leaves the name and phone
            // untouched. An empty string shows the "<No Email>" placeholder.
            if (MyApplication.userData.getString("UserEmail").equals("")) {
                emailTV.setText("Email: <No Email>");
            } else {
                emailTV.setText("Email: " + MyApplication.userData.getString("UserEmail"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void populateSocietySection() {
        ArrayList<OptionItem> items = new ArrayList<OptionItem>();

        items.add(new OptionItem(
                R.drawable.ic_society,
                "Society Info",
                "Essential details & key information about the society",
                this::openSocietyInfo
        ));

        items.add(new OptionItem(
                R.drawable.ic_4w,
                "Vehicles List",
                "List of all the registered vehicles",
                this::openVehicles
        ));

        // This row checks no permission code; openDownloads only checks whether the downloads
        // directory exists.
        items.add(new OptionItem(
                R.drawable.ic_contact_picture,
                "My Downloads",
                "List of all the files downloaded",
                this::openDownloads
        ));

        items.add(new OptionItem(
                R.drawable.outline_notifications_24,
                "Alert Settings",
                "Change notification preferences",
                this::openAlertSettings
        ));

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Clearing the views first has the same effect as in populateOthersSection: rebuilding
        // does not duplicate rows.
        societyLinearLayout.removeAllViews();

        for (OptionItem item : items) {
            View rowView = inflater.inflate(R.layout.activity_listview_item_default, null);
            // Set the data to the views in the row layout
            RelativeLayout relativeLayout = (RelativeLayout) rowView;
            TextView titleItem = (TextView) relativeLayout.findViewById(R.id.title);
            TextView subTitleItem = (TextView) relativeLayout.findViewById(R.id.subTitle);

            titleItem.setText(item.title);
            subTitleItem.setText(item.subtitle);

            ImageView itemIcon = relativeLayout.findViewById(R.id.icon);
            itemIcon.setImageDrawable(ResourcesCompat.getDrawable(requireActivity().getResources(), item.iconRes, requireActivity().getTheme()));

            // Rows are built the same way as in the others section, but clicks go through
            // runSocietyAction.
            rowView.setOnClickListener(view -> runSocietyAction(item, view));

            // Add the row view to the section layout
            societyLinearLayout.addView(rowView);
        }
    }

    /**
     * Deletes the stored user file, drops the in-memory user data and closes the screen.
     * bindProfileDetails reads userData without a null check, so it must not run after this.
     */
    private void clearSessionAndExit(Context context) {
        utils.deleteInternalFile(context, "USR_DEF.txt");
        MyApplication.userData = null;
        requireActivity().finish();
    }

    private void openDownloads() {
        // The path is the app's internal files directory plus "/downloads". For example, a files
        // dir of /data/x/files gives /data/x/files/downloads.
        String filepath2 = requireActivity().getFilesDir().getPath() + "/" + "downloads";
        File file2 = new File(filepath2);
        // When isAdded() is false nothing happens and no message is shown. The check is only that the
        // downloads directory exists, so an empty directory still opens the list.
        if (isAdded()) {
            if (file2.exists()) {
                Intent intent = new Intent(requireContext(),UserDownloads.class);
                startActivity(intent);
            } else {
                Toast.makeText(requireContext(), "You haven't downloaded anything yet", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openMyAccount() {
        Intent myAccIntent = new Intent(requireActivity(), MyAccount.class);
        // The intent sends MyAccount a "caller" extra with the value "myaccount".
        myAccIntent.putExtra("caller", "myaccount");
        requireActivity().startActivity(myAccIntent);
    }

    private void openSwitchSociety() {
        Intent switchSocIntent = new Intent(requireActivity(), SwitchSociety.class);
        // This follows the switchUser sequence: the activity finishes, then SwitchSociety is
        // started from it.
        requireActivity().finish();
        requireActivity().startActivity(switchSocIntent);
    }

    private void logOut() {
        // The context goes to clearSessionAndExit, where it is used to delete the stored user
        // file.
        clearSessionAndExit(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first. The three calls below use the bound fields, which are still
        // null until this line runs.
        ButterKnife.bind(this, view);
        initRootView(view);
        setupToolbar(R.id.toolbar, view, "Profile");

        bindProfileDetails();
        populateSocietySection();
        populateOthersSection();

        super.onViewCreated(view, savedInstanceState);
    }
}
