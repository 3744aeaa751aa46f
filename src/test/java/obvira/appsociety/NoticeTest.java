/*
 * Notice board tests. Setup logs in as the owner and builds the board, which fills a public list
 * and a user list for a date range. The tests check the list counts, opening a notice, narrowing
 * the range, and the admin's add, edit, notify and delete flow. The admin test logs in again and
 * rebuilds the board so that its menu and row actions run as that user. Each change is checked in
 * the stored Notices or Notifications table and in the public list's adapter, so the board must
 * update without being recreated.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Shared by all tests; the admin test rebuilds it after switching user.
     */
    Notice board;

    @Before
    public void setUp() {
        TestSession.login("owner");
        board = Robolectric.buildActivity(Notice.class).setup().get();
        Phone.settle();
    }

    @Test
    public void noticesOfTheRangeAreListedAndOneIsViewed() throws Exception {
        ListView publicList = board.findViewById(R.id.lvpublic);
        ListView userList = board.findViewById(R.id.lvuser);
        assertEquals(1, publicList.getAdapter().getCount());
        assertEquals(1, userList.getAdapter().getCount());

        // Tapping the first public notice starts NoticeView, and the view is built from that
        // intent to check the subject and the start of the text.
        publicList.performItemClick(null, 0, 0);
        Intent intent = shadowOf(board).getNextStartedActivity();
        NoticeView view = Robolectric.buildActivity(NoticeView.class, intent).setup().get();
        assertEquals("Annual general meeting", ((TextView) view.findViewById(R.id.txtNoticeSubject)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.txtNoticeText)).getText().toString().startsWith("The AGM"));
    }

    @Test
    public void aNarrowerRangeReloadsTheLists() {
        java.text.SimpleDateFormat form = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US);
        ((TextView) board.findViewById(R.id.txtDateFrom)).setText(form.format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L)));
        // After the date is set, clicking go reloads both lists for the new range.
        board.findViewById(R.id.imgGo).performClick();
        Phone.settle();
        assertEquals(0, ((ListView) board.findViewById(R.id.lvpublic)).getAdapter().getCount());
        assertEquals(1, ((ListView) board.findViewById(R.id.lvuser)).getAdapter().getCount());
    }

    @Test
    public void adminAddsEditsNotifiesAndDeletes() throws Exception {
        // Logging in again replaces the owner session from setup, and the board is rebuilt so it
        // runs as admin.
        TestSession.login("admin");
        board = Robolectric.buildActivity(Notice.class).setup().get();
        Phone.settle();
        ListView publicList = board.findViewById(R.id.lvpublic);

        shadowOf(board).clickMenuItem(R.id.action_new_notice);
        NoticeDetails form = Robolectric.buildActivity(NoticeDetails.class, shadowOf(board).getNextStartedActivity()).setup().get();
        TestSession.pick(form.findViewById(R.id.spnNoticeCategory), "General");
        ((EditText) form.findViewById(R.id.txtNoticeSubject)).setText("Water cut on Friday");
        ((EditText) form.findViewById(R.id.txtNoticeText)).setText("No water from 10 to 2. पानी नहीं रहेगा।");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        // The new notice is stored at index 2, after the two existing ones, and the public list
        // grows to two rows.
        assertEquals("Water cut on Friday", Phone.table("Notices").getJSONObject(2).getString("NoticeSubject"));
        assertEquals("No water from 10 to 2. पानी नहीं रहेगा।", Phone.table("Notices").getJSONObject(2).getString("NoticeText"));
        assertEquals(2, publicList.getAdapter().getCount());

        // Edit on row 0 opens the form filled with the notice that was already there, not the one
        // just added.
        TestSession.choose(board, publicList, 0, "Edit");
        form = Robolectric.buildActivity(NoticeDetails.class, shadowOf(board).getNextStartedActivity()).setup().get();
        Phone.settle();
        EditText subject = form.findViewById(R.id.txtNoticeSubject);
        assertEquals("Annual general meeting", subject.getText().toString());
        subject.setText("Annual general meeting (postponed)");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // The adapter item at row 0 now carries the new subject, so the list was updated in place.
        assertEquals("Annual general meeting (postponed)", ((JSONObject) publicList.getAdapter().getItem(0)).getString("NoticeSubject"));

        TestSession.choose(board, publicList, 0, "Send Notification");
        Phone.settle();
        // After the notification is sent, the stored Notifications must total exactly the count
        // written here.
        assertEquals(5 + 2, Phone.table("Notifications").length());

        // No dialog is clicked in the test after Delete is chosen; the table drops to two and the
        // list to one once things settle.
        TestSession.choose(board, publicList, 0, "Delete");
        Phone.settle();
        assertEquals(2, Phone.table("Notices").length());
        assertEquals(1, publicList.getAdapter().getCount());
    }
}
