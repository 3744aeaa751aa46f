package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obvira.appsociety.ui.visitor_managment.check_in.CheckInPreAuthorizedVisitor;
import stubserver.Store;

/** Issue 17, job 3: the guard checks in a visitor a member has pre-authorised for today. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckInJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /** Long-presses a row of a list screen and picks an entry of its context menu. */
    static void contextMenu(ListView list, int row, String entry) {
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
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        Activity list = GuardJobsTest.open(GuardJobsTest.started(home));
        assertTrue(list instanceof CheckInPreAuthorizedVisitor);
        assertTrue(Phone.texts(list).contains("ANIL MEHTA"));

        contextMenu(list.findViewById(R.id.lvvisitor), 0, "Check-In");
        JSONObject anil = Phone.table("Visitors").getJSONObject(1);
        assertEquals(Store.today(), anil.getString("CheckInDate"));
    }
}
