/*
 * Opens one app screen per menu slot when a menu item is tapped. Each listener is built with a
 * fixed index and a Context. onClick maps indices 0 to 11 to private openers, each of which starts
 * the matching activity with an explicit Intent or refuses with a message. Several openers first
 * check view rights through the shared static appUtils, and the two accounts screens wait until
 * MyApplication.settingsData has been loaded.
 */
package app.common;

import obvira.appsociety.Contacts;
import obvira.appsociety.Directory;
import obvira.appsociety.DocLib;
import obvira.appsociety.MyAccounts;
import obvira.appsociety.MyApplication;
import obvira.appsociety.Notice;
import obvira.appsociety.Notification;
import obvira.appsociety.Poll;
import obvira.appsociety.Reports;
import obvira.appsociety.Request;
import obvira.appsociety.SocietyAccounts;
import obvira.appsociety.SocietyManagement;
import obvira.appsociety.ui.visitor_managment.VisitorManagement;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;

public class MenuClickListener implements View.OnClickListener {

    /**
     * Set once in the constructor; selects the single screen this listener opens.
     */
    private final int menuIndex;
    private Context context;
    /**
     * A single static helper shared by every listener, used for permission checks, setting lookups
     * and message dialogs.
     */
    static SocietyActivity appUtils = new SocietyActivity();

    // constructor
    public MenuClickListener(int menuIndex, Context context){
        this.menuIndex = menuIndex;
        this.context = context;
    }

    private void openDocLib(View v){
        // canView receives a short screen code. When it returns false, only a long Toast appears
        // and no screen opens.
        if(appUtils.canView("DL")) {
            Intent intent = new Intent(context, DocLib.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens without any permission or settings check.
     */
    private void openSocietyManagement(View v){
        Intent intent = new Intent(context, SocietyManagement.class);
        context.startActivity(intent);
    }

    private void openRequests(View v){
        if(appUtils.canView("MR")) {
            Intent intent = new Intent(context, Request.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    private void openMyAccounts(View v){

        // settingsData is null until settings have loaded. Until then, the user is asked to
        // retry instead of the screen opening.
        if(MyApplication.settingsData != null) {
            Intent intent = new Intent(context, MyAccounts.class);
            context.startActivity(intent);
        } else {
            appUtils.showMessageDialog("Still retrieving settings.... please try again after a few seconds.", context, "OK, Got It!", null);
        }

    }

    private void openNotifications(View v){
        Intent intent = new Intent(context, Notification.class);
        context.startActivity(intent);
    }

    private void openPolls(View v){
        Intent intent = new Intent(context, Poll.class);
        context.startActivity(intent);
    }

    private void openReports(View v){
        Intent intent = new Intent(context, Reports.class);
        context.startActivity(intent);
    }

    /**
     * Requires settings to be loaded. Users whose UserTypeId is "2" are refused with a dialog when
     * the RESTRICT_ACCOUNTS_MEM setting equals "1". Every other user type opens the screen
     * directly.
     */
    private void openSocietyAccounts(View v){

        if(MyApplication.settingsData != null) {
            try {
                // If UserTypeId is missing, getString throws and the catch only prints the error,
                // so nothing opens and no message is shown.
                if (MyApplication.userData.getString("UserTypeId").equals("2")) {
                    if (!appUtils.getOtherSetting("RESTRICT_ACCOUNTS_MEM").equals("1")) {
                        Intent intent = new Intent(context, SocietyAccounts.class);
                        context.startActivity(intent);
                    } else {
                        // display warning
                        appUtils.showMessageDialog("Users are not authorized to view Society Accounts. Contact Society office to get access.", context, "OK, Got It!", null);
                    }
                } else {
                    Intent intent = new Intent(context, SocietyAccounts.class);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            appUtils.showMessageDialog("Still retrieving settings.... please try again after a few seconds.", context, "OK, Got It!", null);
        }

    }

    /**
     * Opens visitor management with no permission check.
     */
    private void openVisitors(View v){
        Intent intent = new Intent(context, VisitorManagement.class);
        context.startActivity(intent);
    }

    protected void openContacts(View v){
        if(appUtils.canView("CT")) {
            Intent intent = new Intent(context, Contacts.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openDirectory(View v){
        if(appUtils.canView("SD")) {
            Intent intent = new Intent(context, Directory.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    protected void openNotices(View v){
        if(appUtils.canView("NT")) {
            Intent intent = new Intent(context, Notice.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "You don't have view permissions", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

        // The tests are independent, but every index is distinct, so at most one opener runs per
        // click. An index outside 0 to 11 does nothing.
        if(menuIndex == 0)
            openDirectory(v);

        if(menuIndex == 1)
            openContacts(v);

        if(menuIndex == 2)
            openMyAccounts(v);

        if(menuIndex == 3)
            openNotices(v);

        if(menuIndex == 4)
            openRequests(v);

        if(menuIndex == 5)
            openVisitors(v);

        if(menuIndex == 6)
            openNotifications(v);

        if(menuIndex == 7)
            openSocietyAccounts(v);

        if(menuIndex == 8)
            openReports(v);

        if(menuIndex == 9)
            openPolls(v);

        if(menuIndex == 10)
            openDocLib(v);

        if(menuIndex == 11)
            openSocietyManagement(v);

    }
}
