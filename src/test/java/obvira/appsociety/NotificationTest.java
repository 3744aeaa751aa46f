/*
 * Owner inbox tests. Setup builds the notification list. One test taps the first entry, which
 * marks it read in storage and opens NoticeView with the shared selected notice, whose category
 * line starts with a date. The other searches, clears the search, deletes the second entry with
 * its row button, and checks the table, the shared user data and the adapter, including after the
 * search is cleared once more.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    Notification inbox;
    ListView list;

    @Before
    public void setUp() {
        TestSession.login("owner");
        inbox = Robolectric.buildActivity(Notification.class).setup().get();
        Phone.settle();
        list = inbox.findViewById(R.id.lvNotifications);
    }

    @Test
    public void aTapMarksTheNoticeReadAndOpensIt() throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Phone.settle();
        assertEquals("true", Phone.table("Notifications").getJSONObject(0).getString("IsRead"));
        Intent intent = shadowOf(inbox).getNextStartedActivity();
        assertEquals(NoticeView.class.getName(), intent.getComponent().getClassName());
        assertEquals("Annual general meeting", MyApplication.selectedNotice.getString("NoticeSubject"));
        NoticeView notice = Robolectric.buildActivity(NoticeView.class, intent).setup().get();
        // The pattern requires a two-digit day and month and a four-digit year, followed by " -
        // Meeting".
        assertTrue(((android.widget.TextView) notice.findViewById(R.id.txtNoticeCategory)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} - Meeting"));
    }

    @Test
    public void searchAndDelete() throws Exception {
        // onQueryTextChange is called directly on the activity, so filtering is tested without a
        // search view.
        inbox.onQueryTextChange("welcome");
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
        inbox.onQueryTextChange("");
        Phone.settle();
        // The search is cleared first, so row 1 refers to the full list.
        Phone.tap(list.getAdapter().getView(1, null, list).findViewById(R.id.btnDeleteNotification));
        Phone.settle();
        assertEquals(1, Phone.table("Notifications").length());
        // Both the stored table and the shared userData list must lose the deleted entry.
        assertEquals(1, MyApplication.userData.getJSONArray("Notifications").length());
        assertEquals(1, list.getAdapter().getCount());
        // the deleted notification does not come back when the search is cleared
        inbox.onQueryTextChange("");
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
