/*
 * Robolectric tests of the admin side: the admin home grid and drawer, the downloads button, the
 * dashboard's cards and year switch, help articles, society info, the society management menu,
 * user management, and society admins and managers. Phone.start runs before every test. Most tests
 * then log in as admin, open one screen, drive its views or menu items, and check the next started
 * activity, toasts, visible texts or stored tables. The shared helpers are home, tap and
 * contextItem. tap settles after each click so the listener's work is done before the assertions.
 */
package obvira.appsociety;

import static obvira.appsociety.StartJobsTest.next;
import static obvira.appsociety.StartJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import obvira.appsociety.ui.AdminActivity;

import app.common.SocietyActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Admin home, dashboard, help, society administration. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /**
     * Reaches the admin home as the app does: it restores the saved admin session, opens
     * MainActivity, and then opens the AdminActivity that MainActivity starts, using the Intent
     * that next returns.
     */
    static AdminActivity home() {
        Phone.restore("admin");
        Activity main = open(obvira.appsociety.ui.MainActivity.class, null);
        return open(AdminActivity.class, next(main, AdminActivity.class));
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter with no convertView and
     * passed with the adapter's item id. Settling afterwards lets the click's work finish before
     * the caller asserts.
     */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Phone.settle();
    }

    @Test
    public void adminHomeLoadsTheSocietyAndOpensItsTiles() throws Exception {
        AdminActivity home = home();
        // Loading the home screen fills the current financial year and the society's other
        // settings, which are read back here through a plain SocietyActivity instance.
        assertEquals("2", MyApplication.currentFinancialYear.getString("FYId"));
        assertEquals("1", new SocietyActivity().getOtherSetting("DEFAULT_BANK_LEDGERID"));
        assertTrue(new SocietyActivity().fileExists(home, "1_ownerrefresh.txt"));
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(12, grid.getAdapter().getCount());
        // Tiles are clicked by position with id 0, and next checks which screen was started: tile
        // 11 opens SocietyManagement and tile 2 opens MyAccounts. The order of the tiles is
        // therefore part of what is tested.
        grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 0);
        next(home, SocietyManagement.class);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        next(home, MyAccounts.class);
        // The count is changed only in userData. Rebuilding tile 6 with getView picks it up, so
        // the tile reads the count each time it is drawn.
        MyApplication.userData.put("NotificationCount", "3");
        assertTrue(Phone.texts(home).size() > 0 && ((android.view.ViewGroup) grid.getAdapter().getView(6, null, grid)
                .findViewById(R.id.llItem)).getChildCount() == 1); // "3 Item(s)" under Notifications
    }

    @Test
    public void adminDrawerAndMenuOpenTheirScreens() {
        AdminActivity home = home();
        ListView drawer = home.findViewById(R.id.navList);
        // Drawer items are DrawerItem objects shown by their title field. Position 0 must be
        // Society Info for the position 4 tapped next to reach user management.
        assertEquals("Society Info", ((obvira.appsociety.DrawerItem) drawer.getAdapter().getItem(0)).title);
        tap(drawer, 4); // after Society Info, Switch User, Switch Society, Search Vehicles
        assertEquals(UserManage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The options menu is driven two ways: a RoboMenuItem passed straight to
        // onOptionsItemSelected, and the shadow's clickMenuItem. The alert setting item leads to
        // UnitUpdate.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_societyinfo));
        next(home, SocietyInfo.class);
        shadowOf(home).clickMenuItem(R.id.action_alertsetting);
        next(home, UnitUpdate.class);
    }

    @Test
    public void downloadsOpenTheSavedFilesOrSayThereAreNone() throws Exception {
        AdminActivity home = home();
        // Before any downloads folder exists, the button only shows a toast.
        home.findViewById(R.id.btnDownloads).performClick();
        assertEquals("You haven't downloaded anything yet", ShadowToast.getTextOfLatestToast());
        // Downloads are read from files/downloads, and one empty PDF is enough to give the list a
        // row.
        File dir = new File(home.getFilesDir(), "downloads");
        dir.mkdirs();
        new File(dir, "Bill-A-101.pdf").createNewFile();
        home.findViewById(R.id.btnDownloads).performClick();
        UserDownloads downloads = open(UserDownloads.class, next(home, UserDownloads.class));
        tap(downloads.findViewById(R.id.lvDownloads), 0);
        // Tapping the row starts an ACTION_VIEW intent whose data ends with the file's name.
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("Bill-A-101.pdf"));
    }

    @Test
    public void dashboardShowsTheYearAndOpensItsCards() throws Exception {
        Phone.login("admin");
        // The cached ledgers are cleared both in memory and in Ledgers.txt, so the dashboard has
        // to load them again. This is why the first tap on the unposted card does not open the
        // voucher yet.
        MyApplication.ledgerData = null;
        RuntimeEnvironment.getApplication().deleteFile("Ledgers.txt");
        UserDashboard dashboard = open(UserDashboard.class, null);
        // The bank balance is shown with the Rs. prefix and grouped thousands, and its card opens
        // the ledger view of the bank account.
        assertEquals("Rs. 150,000", StartJobsTest.text(dashboard, R.id.txtBankBalance));
        assertEquals("0", StartJobsTest.text(dashboard, R.id.txtUnPostedBR));
        dashboard.findViewById(R.id.cvBankBalance).performClick();
        Activity ledger = Phone.open(next(dashboard, LedgerView.class));
        assertEquals("State Bank - Savings", StartJobsTest.text(ledger, R.id.txtLedgerName));
        dashboard.findViewById(R.id.cvLastBill).performClick();
        next(dashboard, BillBatch.class);
        dashboard.findViewById(R.id.cvUnPostedBR).performClick(); // ledgers still loading: asked to retry
        Phone.settle();
        dashboard.findViewById(R.id.cvUnPostedBR).performClick();
        // After settling, the second tap opens Voucher. The voucher type is then checked in
        // MyApplication and the main ledger type on the voucher itself.
        Voucher voucher = (Voucher) Phone.open(next(dashboard, Voucher.class));
        assertEquals(6L, MyApplication.voucherTypeId);
        assertEquals("Bank-Dr;", voucher.mainLedgerType);
    }

    @Test
    public void dashboardSwitchesOnlyToAListedYear() throws Exception {
        Phone.login("admin");
        UserDashboard dashboard = open(UserDashboard.class, null);
        // The first listed financial year serves as the valid choice. 2099 is typed first because
        // it is not in the list.
        String lastYear = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(0).getString("FYShortDesc");
        // Each pass opens the year dialog, types into spnFY and presses the positive button. The
        // valid pass shows no toast of its own, so the latest toast after the loop is still the
        // refusal of 2099, while the current year shows the listed one.
        for (String typed : new String[] {"2099", lastYear}) {
            dashboard.findViewById(R.id.cvFY).performClick();
            android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
            ((android.widget.TextView) dialog.findViewById(R.id.spnFY)).setText(typed);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.settle();
        }
        assertEquals("Select a Financial Year to Switch", ShadowToast.getTextOfLatestToast());
        assertEquals(lastYear, StartJobsTest.text(dashboard, R.id.txtCurrentFY));
    }

    @Test
    public void helpListsModulesArticlesAndShowsOne() {
        Phone.login("admin");
        Help help = open(Help.class, null);
        android.widget.AutoCompleteTextView module = help.findViewById(R.id.spnModule);
        // Module 1 is Accounts. Calling the item click listener with position 1 loads that
        // module's articles, and two of them are expected.
        assertEquals("Accounts", module.getAdapter().getItem(1));
        module.getOnItemClickListener().onItemClick(null, null, 1, 0);
        Phone.settle();
        ListView articles = help.findViewById(R.id.lvKA);
        assertEquals(2, articles.getAdapter().getCount());
        tap(articles, 1);
        // Tapping article 1 opens HelpView, which shows the article's title and its last-updated
        // line with the fixed prefix.
        HelpView view = open(HelpView.class, next(help, HelpView.class));
        assertEquals("Post a receipt", StartJobsTest.text(view, R.id.txtKATitle));
        assertEquals("Last Updated On : 10/05/2024", StartJobsTest.text(view, R.id.txtLastUpdatedDate));
    }

    @Test
    public void societyInfoShowsTheSocietyAndCopiesItsCode() throws Exception {
        Phone.login("admin");
        SocietyInfo info = open(SocietyInfo.class, null);
        assertEquals("GREEN", StartJobsTest.text(info, R.id.txtSocietyCode));
        // The end icon of the society code field is clicked directly inside its TextInputLayout,
        // which puts the code on the clipboard.
        assertEquals("https://web.housing-portal.example/GREEN/Account/MemberRegisterApp", StartJobsTest.text(info, R.id.txtRegnStepsURL));
        ((com.google.android.material.textfield.TextInputLayout) info.findViewById(R.id.tilAppSocietyCode)).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) info.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("GREEN", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void societyInfoKeepsTheSocietyWhenTheCallFails() throws Exception {
        Phone.login("admin");
        // The invalid token makes the society call fail, and the society data that is already
        // loaded must keep its code.
        MyApplication.authToken = "expired";
        open(SocietyInfo.class, null);
        assertEquals("GREEN", MyApplication.societyData.getJSONObject("_Society").getString("SocietyCode"));
    }

    @Test
    public void societyManagementOpensItsAreas() {
        Phone.login("admin");
        SocietyManagement menu = open(SocietyManagement.class, null);
        ListView groups = menu.findViewById(R.id.lvManagement);
        // Each inner array lists, in row order, the screens opened by the rows of one management
        // group. Group 0 has two rows, and groups 1 and 2 have one each.
        Class<?>[][] opens = {{obvira.appsociety.Committee.class, obvira.appsociety.Meeting.class},
                {obvira.appsociety.ui.stock.StockActivity.class}, {obvira.appsociety.ui.staff_management.StaffManagementActivity.class}};
        for (int g = 0; g < opens.length; g++) {
            // Rows are taken from a newly built group view and clicked directly, because each
            // group's entries are children of its tblItem rather than list items.
            android.view.ViewGroup rows = groups.getAdapter().getView(g, null, groups).findViewById(R.id.tblItem);
            for (int r = 0; r < opens[g].length; r++) {
                rows.getChildAt(r).performClick();
                next(menu, opens[g][r]);
            }
        }
    }

    @Test
    public void userManagementDeletesUnlocksAndOpensAUser() throws Exception {
        Phone.login("admin");
        // Super admin is switched on before the screen is built.
        MyApplication.isSuperAdmin = true;
        UserManage screen = open(UserManage.class, null);
        ListView units = screen.findViewById(R.id.lvUsers);
        assertEquals(2, units.getAdapter().getCount()); // A-101 (owner) and A-102 (renter)
        View owner = units.getAdapter().getView(0, null, units);
        // Deleting asks for confirmation, and the positive button of the latest dialog confirms
        // it. Afterwards the stored Users table no longer holds the owner user.
        Phone.tap(owner.findViewById(R.id.btnDel));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(Phone.texts(screen).contains("User Deleted Successfully."));
        assertTrue(!Phone.table("Users").toString().contains("\"UserName\":\"owner\""));
        View renter = units.getAdapter().getView(1, null, units).findViewById(R.id.txtUserName);
        // A long click on a user name unlocks that user. A plain click opens MyAccount with caller
        // usermanage and puts that user in managedUserData.
        renter.performLongClick();
        Phone.settle();
        assertTrue(Phone.texts(screen).contains("User Unlocked Successfully."));
        renter.performClick();
        Intent account = next(screen, MyAccount.class);
        assertEquals("usermanage", account.getStringExtra("caller"));
        assertEquals("renter", MyApplication.managedUserData.getString("UserName"));
        ListView myUnits = open(MyAccount.class, account).findViewById(R.id.lvMyUnits);
        assertEquals(1, myUnits.getAdapter().getCount());
        View unit = myUnits.getAdapter().getView(0, null, myUnits);
        assertEquals("A/102", ((android.widget.TextView) unit.findViewById(R.id.txtUnitNo)).getText().toString());
    }

    @Test
    public void societyAdminsAreListedAddedAndDeleted() throws Exception {
        Phone.login("admin");
        SocietyAdmin admins = open(SocietyAdmin.class, null);
        android.widget.AutoCompleteTextView society = admins.findViewById(R.id.spnSociety);
        // The society is typed and then picked through the listener at position 0, which loads
        // that society's admins. One admin is listed at the start.
        society.setText("Green Meadows Co-operative Housing Society Ltd.");
        society.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Phone.settle();
        ListView list = admins.findViewById(R.id.lvAdmins);
        assertEquals(1, list.getAdapter().getCount());
        // A new admin is added through the menu and the details form. After saving, the list shows
        // two admins and the new one is the second stored row.
        shadowOf(admins).clickMenuItem(R.id.action_new_societyadmin);
        SocietyAdminDetails form = open(SocietyAdminDetails.class, next(admins, SocietyAdminDetails.class));
        StartJobsTest.type(form, R.id.txtAdminFirstName, "Kiran");
        StartJobsTest.type(form, R.id.txtAdminMobile, "9811111111");
        StartJobsTest.type(form, R.id.txtAdminEmail, "kiran@mail.example");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kiran", Phone.table("SocietyAdmins").getJSONObject(1).getString("AdminFirstName"));
        // The delete action reads the admin from MyApplication.selectedSocietyAdmin, so it is set
        // before the Delete item is sent.
        MyApplication.selectedSocietyAdmin = (org.json.JSONObject) list.getAdapter().getItem(0);
        admins.onContextItemSelected(contextItem("Delete", 0));
        Phone.settle();
        assertEquals(1, Phone.table("SocietyAdmins").length());
    }

    @Test
    public void societyManagersAreListedEditedAndDeleted() throws Exception {
        Phone.login("admin");
        SocietyManager managers = open(SocietyManager.class, null);
        android.widget.Spinner society = managers.findViewById(R.id.spnSociety);
        // Selecting spinner position 0 loads that society's managers.
        society.setSelection(0);
        Phone.settle();
        ListView list = managers.findViewById(R.id.lvAdmins);
        assertEquals(1, list.getAdapter().getCount());
        // Edit and Delete both act on selectedObject. The edit is saved back to the same stored
        // row, and Delete then empties both the list and the table.
        MyApplication.selectedObject = (org.json.JSONObject) list.getAdapter().getItem(0);
        managers.onContextItemSelected(contextItem("Edit", 0));
        SocietyManagerDetails form = open(SocietyManagerDetails.class, next(managers, SocietyManagerDetails.class));
        assertEquals("Vikram", StartJobsTest.text(form, R.id.txtManagerFirstName));
        StartJobsTest.type(form, R.id.txtManagerLastName, "Joshi-Rao");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals("Joshi-Rao", Phone.table("SocietyManagers").getJSONObject(0).getString("ManagerLastName"));
        managers.onContextItemSelected(contextItem("Delete", 0));
        Phone.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Phone.table("SocietyManagers").length());
    }

    /**
     * Builds a context menu item with the given title. Its menu info points at position with id 0
     * and no target view, as a long press on that list row would give.
     */
    static RoboMenuItem contextItem(String title, int position) {
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
        item.setTitle(title);
        return item;
    }
}
