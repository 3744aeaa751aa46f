/*
 * Builds the My Society screen as a vertical list of eight tappable rows, one for each society
 * section, and opens the matching activity when a row is tapped. Once the view is created, the
 * bound container is cleared and refilled from resSectionTitles, and each row's icon and subtitle
 * are picked by its index. The tap handler passes that same index to openSection, so the title
 * array, the icon switch and the navigation switch must all keep one order. Most sections are
 * gated by a permission code checked through utils, and Society Accounts is also gated by the
 * loaded application settings and the user's type.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.Contacts;
import obvira.appsociety.Directory;
import obvira.appsociety.DocLib;
import obvira.appsociety.MyApplication;
import obvira.appsociety.Notice;
import obvira.appsociety.Poll;
import obvira.appsociety.R;
import obvira.appsociety.Reports;
import obvira.appsociety.Request;
import obvira.appsociety.SocietyAccounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import base.BaseFragment;

import org.json.JSONException;

@SuppressLint("NonConstantResourceId")
public class MySocietyFragment extends BaseFragment {
    /**
     * Container that receives one inflated row per section; it is bound from R.id.lvMySociety in
     * onViewCreated before populateList uses it.
     */
    @BindView (R.id.lvMySociety)
    LinearLayout mySocietyLinearLayout;
    /**
     * Scroll view around the list; populateList keeps its scrollbar permanently shown.
     */
    @BindView (R.id.hvwMySociety)
    ScrollView mySocietyScrollView;
    /**
     * Row titles by index; the same index picks the icon and subtitle in populateList and the
     * target screen in openSection, so inserting or reordering an entry here sends every later row
     * to the wrong screen.
     */
    public String[] resSectionTitles = {
            "Society Directory",
            "Important Contacts",
            "Notice Board",
            "Member Requests",
            "Society Accounts",
            "Reports",
            "Polls",
            "Document Library"
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to come first, because populateList reads the bound fields and would hit a
        // NullPointerException otherwise.
        ButterKnife.bind(this, view);

        initRootView(view);
        setupToolbar(R.id.toolbar, view, "My Society");
        populateList();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the rows from scratch; clearing first means a repeated call replaces the rows
     * instead of appending a second set of eight.
     */
    protected void populateList() {

        mySocietyLinearLayout.removeAllViews();

        RelativeLayout item;
        TextView title;
        TextView description;
        ImageView icon;

        LayoutInflater mInflater = requireActivity().getLayoutInflater();
        // Each row fills the parent's width and height and gets layout weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        for (int key = 0; key < resSectionTitles.length; key++) {
            // Inflating with a null parent drops any layout params declared on the item's root,
            // which is why params is set explicitly on the next line.
            item = (RelativeLayout) mInflater.inflate(R.layout.activity_listview_item_default, null);
            item.setLayoutParams(params);

            title = (TextView) item.findViewById(R.id.title);
            description = (TextView) item.findViewById(R.id.subTitle);
            icon = (ImageView) item.findViewById(R.id.icon);

            title.setText(resSectionTitles[key]);
            // The index picks the icon and subtitle; an index with no case here, which can only
            // happen if resSectionTitles grows past eight, keeps whatever the item layout shows by
            // default.
            switch (key) {
                case 0:
                    icon.setImageResource(R.drawable.ic_directory);
                    description.setText("View list of all the units in the society and their details");
                    break;
                case 1:
                    icon.setImageResource(R.drawable.ic_contacts);
                    description.setText("Key contacts & emails for essential connections within your society");
                    break;
                case 2:
                    icon.setImageResource(R.drawable.ic_notice);
                    description.setText("Updates & announcements for you by the society");
                    break;
                case 3:
                    icon.setImageResource(R.drawable.ic_request);
                    description.setText("Submit & track your complaints/requests");
                    break;
                case 4:
                    icon.setImageResource(R.drawable.ic_accounts);
                    description.setText("Manage maintenance bills, receipts & payments in your society");
                    break;
                case 5:
                    icon.setImageResource(R.drawable.ic_reports);
                    description.setText("Access your society's financial & other reports");
                    break;
                case 6:
                    icon.setImageResource(R.drawable.ic_polls);
                    description.setText("Answer polls created by your society");
                    break;

                case 7:
                    icon.setImageResource(R.drawable.ic_doclib);
                    description.setText("View or download documents for your unit/society");
                    break;
            }
            // Copy of the loop index, because a lambda can only capture an effectively final
            // variable; tapping the third row passes 2 and opens the notice board.
            final int countKey = key;
            item.setOnClickListener(view -> onSectionClick(countKey, view));
            mySocietyLinearLayout.addView(item);
        }

        // A zero fade duration with fading disabled keeps the scrollbar visible at all times.
        mySocietyScrollView.setScrollBarFadeDuration(0);
        mySocietyScrollView.setScrollbarFadingEnabled(false);
    }

    private void onSectionClick(int position, View view) {
        openSection(position, view.getContext());
    }

    /**
     * Maps a row index to its opener; cases are matched by value, so their order here does not
     * matter, and an index outside 0 to 7 does nothing.
     */
    private void openSection(int position, Context context) {
        switch (position) {
            case 0:
                openDirectory(context);
                break;
            case 4:
                openSocietyAccounts(context);
                break;
            case 1:
                openContacts(context);
                break;
            case 2:
                openNotices(context);
                break;
            case 3:
                openRequests(context);
                break;
            case 5:
                openReports(context);
                break;
            case 6:
                openPolls(context);
                break;
            case 7:
                openDocLib(context);
                break;
        }
    }

    /**
     * Each gated opener starts its activity only when utils.canView accepts the section's code,
     * here "CT"; otherwise it shows a long toast and the user stays on this screen.
     */
    protected void openContacts(Context context) {
        if (utils.canView("CT")) {
            Intent main = new Intent(context, Contacts.class);
            context.startActivity(main);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openDirectory(Context context) {
        if (utils.canView("SD")) {
            Intent main = new Intent(context, Directory.class);
            context.startActivity(main);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openNotices(Context context) {
        if (utils.canView("NT")) {
            Intent main = new Intent(context, Notice.class);
            context.startActivity(main);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    private void openDocLib(Context context) {
        if (utils.canView("DL")) {
            Intent main = new Intent(context, DocLib.class);
            context.startActivity(main);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }
    private void openRequests(Context context) {
        if (utils.canView("MR")) {
            Intent main = new Intent(context, Request.class);
            context.startActivity(main);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Polls and Reports open directly, with no view-permission check.
     */
    private void openPolls(Context context) {
        Intent main = new Intent(context, Poll.class);
        context.startActivity(main);
    }

    private void openReports(Context context) {
        Intent main = new Intent(context, Reports.class);
        context.startActivity(main);
    }

    /**
     * Access is decided from the settings and user record cached in MyApplication. For example,
     * UserTypeId "2" with RESTRICT_ACCOUNTS_MEM "1" shows the refusal dialog, while "0" opens the
     * screen; any other user type opens it without reading the setting.
     */
    private void openSocietyAccounts(Context context) {
        try {
            // A null settingsData means settings are still being retrieved. The user is asked to
            // retry rather than entering accounts before the restriction can be read.
            if(MyApplication.settingsData != null){
                // User type 2 may be barred from accounts by the RESTRICT_ACCOUNTS_MEM setting
                if(MyApplication.userData.getString("UserTypeId").equals("2")){
                    if(!utils.getOtherSetting("RESTRICT_ACCOUNTS_MEM").equals("1")){
                        Intent main = new Intent(context, SocietyAccounts.class);
                        context.startActivity(main);
                    }else{
                        utils.showMessageDialog("Users are not authorized to view Society Accounts. Contact Society office to get access.", context, "OK, Got It!", null);
                    }
                }else{
                    Intent main = new Intent(context, SocietyAccounts.class);
                    context.startActivity(main);
                }
            }else{
                utils.showMessageDialog("Still retrieving settings.... please try again after a few seconds.", context, "OK, Got It!", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout without attaching it, because the fragment host adds the returned view
     * to container itself; attaching here as well would add it twice.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_society, container, false);
    }

}
