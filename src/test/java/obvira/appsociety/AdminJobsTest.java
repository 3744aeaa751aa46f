package obvira.appsociety;

import static obvira.appsociety.StartJobsTest.next;
import static obvira.appsociety.StartJobsTest.open;
import static obvira.appsociety.StartJobsTest.session;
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

/** Issue 10: admin home, dashboard, help, society administration. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    @Before
    public void setUp() {
        Phone.start();
        MyApplication.currentFinancialYear = null;
        MyApplication.settingsData = null;
    }

    static AdminActivity home() {
        Phone.restore("admin");
        Activity main = open(obvira.appsociety.ui.MainActivity.class, null);
        return open(AdminActivity.class, next(main, AdminActivity.class));
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Phone.settle();
    }

    @Test
    public void adminHomeLoadsTheSocietyAndOpensItsTiles() throws Exception {
        AdminActivity home = home();
        assertEquals("2", MyApplication.currentFinancialYear.getString("FYId"));
        assertEquals("1", new SocietyActivity().getOtherSetting("DEFAULT_BANK_LEDGERID"));
        assertTrue(new SocietyActivity().fileExists(home, "1_ownerrefresh.txt"));
        GridView grid = home.findViewById(R.id.gridview);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(11, null, grid), 11, 0);
        next(home, SocietyManagement.class);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 0);
        next(home, MyAccounts.class);
        MyApplication.userData.put("NotificationCount", "3");
        assertTrue(Phone.texts(home).size() > 0 && ((android.view.ViewGroup) grid.getAdapter().getView(6, null, grid)
                .findViewById(R.id.llItem)).getChildCount() == 1); // "3 Item(s)" under Notifications
    }

    @Test
    public void adminDrawerAndMenuOpenTheirScreens() {
        AdminActivity home = home();
        ListView drawer = home.findViewById(R.id.navList);
        assertEquals("Society Info", ((obvira.appsociety.DrawerItem) drawer.getAdapter().getItem(0)).title);
        tap(drawer, 4); // after Society Info, Switch User, Switch Society, Search Vehicles
        assertEquals(UserManage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_societyinfo));
        next(home, SocietyInfo.class);
        shadowOf(home).clickMenuItem(R.id.action_alertsetting);
        next(home, UnitUpdate.class);
    }

    @Test
    public void downloadsOpenTheSavedFilesOrSayThereAreNone() throws Exception {
        AdminActivity home = home();
        home.findViewById(R.id.btnDownloads).performClick();
        assertEquals("You haven't downloaded anything yet", ShadowToast.getTextOfLatestToast());
        File dir = new File(home.getFilesDir(), "downloads");
        dir.mkdirs();
        new File(dir, "Bill-A-101.pdf").createNewFile();
        home.findViewById(R.id.btnDownloads).performClick();
        UserDownloads downloads = open(UserDownloads.class, next(home, UserDownloads.class));
        tap(downloads.findViewById(R.id.lvDownloads), 0);
        Intent view = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("Bill-A-101.pdf"));
    }

    static void adminWithCurrentYear() throws Exception {
        session("admin");
        org.json.JSONArray years = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
        for (int i = 0; i < years.length(); i++)
            if (years.getJSONObject(i).getString("IsCurrent").equals("true")) MyApplication.currentFinancialYear = years.getJSONObject(i);
    }

    @Test
    public void dashboardShowsTheYearAndOpensItsCards() throws Exception {
        adminWithCurrentYear();
        MyApplication.ledgers = null;
        RuntimeEnvironment.getApplication().deleteFile("Ledgers.txt");
        UserDashboard dashboard = open(UserDashboard.class, null);
        assertEquals("Rs. 150,000", StartJobsTest.text(dashboard, R.id.txtBankBalance));
        assertEquals("0", StartJobsTest.text(dashboard, R.id.txtUnPostedBR));
        dashboard.findViewById(R.id.cvBankBalance).performClick();
        next(dashboard, LedgerView.class);
        assertEquals(1, MyApplication.ledgerViewFilter.getLong("LedgerId"));
        dashboard.findViewById(R.id.cvLastBill).performClick();
        next(dashboard, BillBatch.class);
        dashboard.findViewById(R.id.cvUnPostedBR).performClick(); // ledgers still loading: asked to retry
        Phone.settle();
        dashboard.findViewById(R.id.cvUnPostedBR).performClick();
        next(dashboard, Voucher.class);
        assertEquals(6L, MyApplication.voucherTypeId);
    }

    @Test
    public void dashboardSwitchesOnlyToAListedYear() throws Exception {
        adminWithCurrentYear();
        UserDashboard dashboard = open(UserDashboard.class, null);
        String lastYear = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(0).getString("FYShortDesc");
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
}
