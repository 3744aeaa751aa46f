/*
 * Robolectric tests of the guard's visitor work against the stub server: checking a visitor out
 * and deleting one from the day's list, calling about a visitor and reading the call log, and how
 * the visit screen reacts to society settings. setUp starts the phone fresh before each test.
 * checkedInToday posts a visitor through the API as the guard so the day's list has a row, and
 * courierView walks from the guard home search to the seeded visit. Assertions read both the
 * screens' texts and the stub server's tables.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obvira.appsociety.ui.call_log.CallLogActivity;
import obvira.appsociety.ui.visitor_managment.VisitorView;
import stubserver.Store;

/** One visitor seen by the guard, a call to the member through IVR, the call logs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VisitorViewJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /** The guard logs in and records this visitor as checked in today. */
    static void checkedInToday(String visitor) throws Exception {
        // The visitor is written in lenient JSON (unquoted keys, single-quoted strings), which
        // org.json's parser accepts; CheckInDate is then set to the stub server's today so the
        // visit counts as today's.
        JSONObject guard = Phone.login("guard");
        JSONObject json = new JSONObject(visitor);
        json.put("CheckInDate", Store.today());
        // The token goes into a query string, so it is URL-encoded first.
        Phone.api("POST", "/api/visitor?_AuthToken=" + URLEncoder.encode(guard.getString("AuthToken"), "UTF-8"), json);
    }

    /** The guard finds the seed courier by phone and opens the visit. */
    private static Activity courierView() throws Exception {
        // The phone number searched for is the seeded courier's, whose visit is the first result.
        Activity home = GuardJobsTest.home("guard");
        ((TextInputLayout) home.findViewById(R.id.activity_security_phone_number_layout)).getEditText().setText("9811111111");
        home.findViewById(R.id.activity_security_search_button).performClick();
        Phone.settle();
        RecyclerView results = home.findViewById(R.id.activity_security_search_results_recycler_view);
        // Clicking result 0 records a started intent, which Phone.open then runs as the visit
        // screen.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity view = Phone.open(GuardJobsTest.started(home));
        assertTrue(view instanceof VisitorView);
        return view;
    }

    @Test
    public void guardChecksOutAVisitorFromTheDaysList() throws Exception {
        checkedInToday("{SocietyId:1, VisitorCategoryId:1, VisitorTypeId:1, VisitTypeId:3, UnitId:2,"
                + " VisitorName:'AC MECHANIC', VisitorMobileNo:'9888888888', TotalHeadCount:1, CheckInTime:'00:01', AuthorisedBy:'2'}");

        Activity list = Robolectric.buildActivity(Visitor.class).setup().visible().get();
        Phone.settle();
        assertTrue(Phone.texts(list).contains("AC MECHANIC"));
        // Row 0 is the visitor just posted; the positive button of the confirmation dialog
        // performs the check-out.
        CheckInJobsTest.contextMenu(list.findViewById(R.id.lvvisitor), 0, "Check-out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();

        JSONArray visitors = Phone.table("Visitors");
        // Only the last Visitors row is checked, the one posted in this test.
        assertEquals(Store.today(), visitors.getJSONObject(visitors.length() - 1).getString("CheckOutDate"));
    }

    @Test
    public void guardDeletesAVisitorAndTheListIsFreeAgain() throws Exception {
        checkedInToday("{SocietyId:1, VisitorCategoryId:1, VisitorTypeId:1, VisitTypeId:3, UnitId:2,"
                + " VisitorName:'WRONG ENTRY', VisitorMobileNo:'9888888877', TotalHeadCount:1, CheckInTime:'00:01'}");

        Activity list = Robolectric.buildActivity(Visitor.class).setup().visible().get();
        Phone.settle();
        CheckInJobsTest.contextMenu(list.findViewById(R.id.lvvisitor), 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();

        // The whole table is searched as text, so any row still holding the name fails the test.
        assertFalse(Phone.table("Visitors").toString().contains("WRONG ENTRY"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "Deleting Visitor..." dialog
    }

    @Test
    public void guardCallsTheSocietyAboutAVisitorAndSeesTheCallLog() throws Exception {
        Activity view = courierView();
        assertTrue(Phone.texts(view).contains("RAJU COURIER"));
        assertTrue(Phone.texts(view).contains("A/101"));

        Shadows.shadowOf(view).clickMenuItem(R.id.visitor_view_call);
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // One society number is offered, shown masked except for its last digits; tapping it logs
        // a call with the full number.
        assertEquals(1, numbers.getCount());
        assertEquals("***** *0001", ((android.widget.TextView) numbers.getAdapter().getView(0, null, numbers)).getText().toString());
        numbers.performItemClick(null, 0, 0);
        Phone.settle();
        // The first CallLogs row holds the number dialled.
        assertEquals("9800000001", Phone.table("CallLogs").getJSONObject(0).getString("number"));

        Shadows.shadowOf(view).clickMenuItem(R.id.action_call_logs);
        Activity logs = Phone.open(GuardJobsTest.started(view));
        assertTrue(logs instanceof CallLogActivity);
        RecyclerView list = logs.findViewById(R.id.activity_call_log_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        // An id with no call logs opens the screen in its empty state.
        Activity none = Phone.open(new android.content.Intent(logs, CallLogActivity.class).putExtra("visitorId", "999"));
        assertEquals(android.view.View.VISIBLE, none.findViewById(R.id.no_logs_text_view).getVisibility());
    }

    @Test
    public void visitOpensForASocietyWithASecondMobile() throws Exception {
        JSONObject guard = Phone.login("guard");
        // Mobile2 is added to the cached society data before the visit screen is built, so the
        // screen is created with it present.
        MyApplication.societyData.getJSONObject("_Society").put("Mobile2", 9822222222L);
        // selectedVisitor is set before the screen is built, since the screen is opened with no
        // intent extras.
        MyApplication.selectedVisitor = Phone.api("GET", "/api/visitor/1?_AuthToken="
                + URLEncoder.encode(guard.getString("AuthToken"), "UTF-8"), null).getJSONArray("Visitors").getJSONObject(0);
        Activity view = Robolectric.buildActivity(VisitorView.class).setup().visible().get();
        Phone.settle();
        assertTrue(Phone.texts(view).contains("RAJU COURIER"));
    }

    @Test
    public void noCallsForASocietyThatAlertsBySms() throws Exception {
        JSONObject guard = Phone.login("guard");
        // With the SMS flag on, the toolbar keeps the call-log item but leaves out the call item,
        // for which findItem returns null.
        MyApplication.societyData.getJSONObject("_Society").put("VisitorSMSFlag", true);
        MyApplication.selectedVisitor = Phone.api("GET", "/api/visitor/1?_AuthToken="
                + URLEncoder.encode(guard.getString("AuthToken"), "UTF-8"), null).getJSONArray("Visitors").getJSONObject(0);
        Activity view = Robolectric.buildActivity(VisitorView.class).setup().visible().get();
        Phone.settle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) view.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_call_logs) != null);
        assertTrue(menu.findItem(R.id.visitor_view_call) == null);
    }
}
