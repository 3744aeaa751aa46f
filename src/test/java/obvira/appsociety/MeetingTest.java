/*
 * Covers two screens. As admin, the meeting list for the month has one row naming its creator.
 * Tapping that row opens the meeting view with its subject and type, and the view's attachment
 * menu item starts Attachment after setting the shared attachment source to meeting with id 1. The
 * enquiry form, used without logging in, sends an email that is stored with the sender address
 * lowercased and the name uppercased, and it is finishing once the confirmation is handled.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

    @Test
    public void meetingsOfTheMonthAreListedAndOneIsRead() {
        TestSession.login("admin");
        Meeting meetings = Robolectric.buildActivity(Meeting.class).setup().get();
        Phone.settle();
        ListView list = meetings.findViewById(R.id.lvmeeting);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Created by admin", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subStatus)).getText().toString());
        // performItemClick with a null view still runs the list's item listener for position 0.
        list.performItemClick(null, 0, 0);
        Phone.settle();
        MeetingView view = Robolectric.buildActivity(MeetingView.class, shadowOf(meetings).getNextStartedActivity()).setup().get();
        assertEquals("Lift maintenance contract", ((TextView) view.findViewById(R.id.txtMeetingSubject)).getText().toString());
        assertEquals("Meeting Type : Committee", ((TextView) view.findViewById(R.id.txtMeetingType)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.action_viewAttachment);
        assertEquals(Attachment.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // The menu handler sets these two shared fields as well as starting Attachment, and the
        // test checks both.
        assertEquals("meeting", MyApplication.attachmentSource);
        assertEquals(1, MyApplication.attachmentSourceId);
    }

    @Test
    public void enquiryIsSentAsAnEmail() throws Exception {
        // No login here: the enquiry form is exercised without a session.
        Phone.start();
        Enquiry enquiry = Robolectric.buildActivity(Enquiry.class).setup().get();
        ((EditText) enquiry.findViewById(R.id.txtName)).setText("Neha Joshi");
        ((EditText) enquiry.findViewById(R.id.txtContactNumber)).setText("9800000777");
        ((EditText) enquiry.findViewById(R.id.txtContactEmail)).setText("Neha@Mail.example");
        ((EditText) enquiry.findViewById(R.id.txtAddress)).setText("Lake View CHS, Aundh");
        enquiry.findViewById(R.id.btnSend).performClick();
        Phone.settle();
        // The contact email and the name were typed in mixed case; the stored email holds the
        // address lowercased and the name uppercased.
        assertEquals("neha@mail.example", Phone.table("Emails").getJSONObject(0).getString("FromEmailAddress"));
        assertEquals("NEHA JOSHI", Phone.table("Emails").getJSONObject(0).getString("FromName"));
        TestSession.confirm();
        // Finishing is checked only after the confirmation step.
        assertTrue(enquiry.isFinishing());
    }
}
