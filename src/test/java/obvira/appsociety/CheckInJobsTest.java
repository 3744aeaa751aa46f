/*
 * Drives the guard's visitor check-in screens under Robolectric, with Phone.start() run before
 * each test. One test opens the pre-authorised list from the guard's home menu, checks the first
 * listed visitor in through the row's context menu, and reads the stored visitor back from
 * Phone.table. The other seeds a visitor checked in today, finds him by mobile number on the
 * returning-visitor screen and checks him in again through the form that "Re Check-In" starts.
 * Both tests pick menu entries through the static contextMenu helper.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;


import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obvira.appsociety.ui.visitor_managment.check_in.CheckInPreAuthorizedVisitor;
import obvira.appsociety.ui.visitor_managment.check_in.CheckInReturningVisitor;
import stubserver.Store;

/** The guard checks in a visitor a member has pre-authorised for today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckInJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /** Long-presses a row of a list screen and picks an entry of its context menu. */
    static void contextMenu(ListView list, int row, String entry) {
        // The menu is shown for the row's child view and then taken as the latest dialog cast to
        // AlertDialog. Every entry whose text equals the given one is clicked, so a text that
        // matches nothing clicks nothing, and the test can only fail later, at its assertions.
        list.showContextMenuForChild(list.getChildAt(row));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView entries = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (String.valueOf(entries.getItemAtPosition(i)).equals(entry)) entries.performItemClick(null, i, i);
        }
        Phone.settle();
    }

    @Test
    public void guardChecksInAPreAuthorisedVisitor() throws Exception {
        Activity home = GuardJobsTest.home("guard");
        RecyclerView menu = home.findViewById(R.id.activity_security_recycler_view);
        // Adapter position 3, the fourth entry of the guard's home menu, opens the screen that the
        // next line requires to be CheckInPreAuthorizedVisitor.
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity list = Phone.open(GuardJobsTest.started(home));
        assertTrue(list instanceof CheckInPreAuthorizedVisitor);
        assertTrue(Phone.texts(list).contains("ANIL MEHTA"));

        contextMenu(list.findViewById(R.id.lvvisitor), 0, "Check-In");
        // After checking in row 0, the stored record at index 1 of the Visitors table must carry
        // today's date from Store.today() as its CheckInDate.
        JSONObject anil = Phone.table("Visitors").getJSONObject(1);
        assertEquals(Store.today(), anil.getString("CheckInDate"));

        ((android.widget.AutoCompleteTextView) list.findViewById(R.id.spnUnit)).setText("A/1", false);
        // The unit text is set with filtering off, so no choice is made from the dropdown list;
        // tapping Go must then raise a dialog whose message asks for a unit from the list.
        Phone.tap(list.findViewById(R.id.imgGo));
        assertEquals("Please select a unit from the list.",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void guardChecksInAReturningVisitorAgain() throws Exception {
        // Seeds one visitor checked in today at UnitId 3 with mobile 9877712345; the rest of the
        // test finds him again by that number.
        VisitorViewJobsTest.checkedInToday("{SocietyId:1, VisitorCategoryId:1, VisitorTypeId:1, VisitTypeId:3, UnitId:3,"
                + " VisitorName:'PLUMBER PRAKASH', VisitorMobileNo:'9877712345', TotalHeadCount:1, CheckInTime:'08:00'}");

        // The search screen is built directly rather than reached through the home menu.
        Activity search = Robolectric.buildActivity(CheckInReturningVisitor.class).setup().visible().get();
        ((EditText) search.findViewById(R.id.txtMobileNo)).setText("9822222222"); // ANIL MEHTA, only expected
        Phone.tap(search.findViewById(R.id.imgGo));
        Phone.settle();
        // Searching for a number that belongs to an expected visitor returns no rows on this
        // screen.
        assertEquals(0, ((ListView) search.findViewById(R.id.lvvisitor)).getCount());
        ((EditText) search.findViewById(R.id.txtMobileNo)).setText("9877712345");
        Phone.tap(search.findViewById(R.id.imgGo));
        Phone.settle();
        contextMenu(search.findViewById(R.id.lvvisitor), 0, "Re Check-In");
        // "Re Check-In" starts the visitor form, and the form arrives with the seeded visitor's
        // name filled in.
        Activity form = Phone.open(GuardJobsTest.started(search));
        assertEquals("PLUMBER PRAKASH", ((EditText) form.findViewById(R.id.txtVisitorName)).getText().toString());
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray visitors = Phone.table("Visitors");
        // The last row of the table is the new check-in; it keeps the seeded name and UnitId 3,
        // and the table must then hold four rows.
        JSONObject again = visitors.getJSONObject(visitors.length() - 1);
        assertEquals("PLUMBER PRAKASH", again.getString("VisitorName"));
        assertEquals(3, again.getInt("UnitId"));
        assertEquals(4, visitors.length());
    }
}
