/*
 * Robolectric tests of the request list, its add and edit form and its status dialog, each run as
 * an owner whose list already holds one request. setUp opens Request and keeps its ListView.
 * details and newRequest build the RequestDetails form from the intent Request just started, so
 * they must follow a click that starts it. After each save the test calls Phone.settle and then
 * checks both Phone.table("Requests") and the list adapter, so a change has to reach the stored
 * rows and the shown rows alike.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    Request requests;
    ListView list;

    @Before
    public void setUp() {
        TestSession.login("owner");
        requests = Robolectric.buildActivity(Request.class).setup().get();
        Phone.settle();
        list = requests.findViewById(R.id.lvrequest);
    }

    /**
     * Takes the newest intent Request started, so it must be called once for each click that opens
     * the form.
     */
    RequestDetails details() {
        RequestDetails form = Robolectric.buildActivity(RequestDetails.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        Phone.settle();
        return form;
    }

    /** A new request of type "Request" for A/101, of this nature, saved from the list's menu. */
    private RequestDetails newRequest(String nature, String subject, String text) {
        shadowOf(requests).clickMenuItem(R.id.action_new_request);
        RequestDetails form = details();
        TestSession.pick(form.findViewById(R.id.spnUnit), "A/101");
        TestSession.pick(form.findViewById(R.id.spnRequestType), "Request");
        TestSession.pick(form.findViewById(R.id.spnRequestNature), nature);
        ((EditText) form.findViewById(R.id.txtRequestSubject)).setText(subject);
        ((EditText) form.findViewById(R.id.txtRequestText)).setText(text);
        // The form is saved with a unit, the Request type and the given nature chosen; callers
        // assert afterwards that the form is finishing.
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        return form;
    }

    @Test
    public void memberAddsAndEditsARequest() throws Exception {
        // The owner starts with one request, so the new one lands at index 1 of the table and the
        // row count goes from 1 to 2.
        assertEquals(1, list.getAdapter().getCount());
        RequestDetails form = newRequest("NOC", "NOC for sale", "Please issue an NOC.");
        assertTrue(form.isFinishing());
        JSONObject added = Phone.table("Requests").getJSONObject(1);
        assertEquals("NOC", added.getString("RequestNature"));
        assertEquals("NEW", added.getString("LastStatus"));
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the request that was already stored, so the edit form must open with its saved
        // subject before the subject is changed.
        TestSession.choose(requests, list, 0, "Edit");
        form = details();
        EditText subject = form.findViewById(R.id.txtRequestSubject);
        assertEquals("Leaking tap", subject.getText().toString());
        subject.setText("Leaking kitchen tap");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // The table row and adapter item 0 are both checked, so the list must show the edited
        // subject after the form returns, not only the server.
        assertEquals("Leaking kitchen tap", Phone.table("Requests").getJSONObject(0).getString("RequestSubject"));
        assertEquals("Leaking kitchen tap", ((JSONObject) list.getAdapter().getItem(0)).getString("RequestSubject"));
    }

    @Test
    public void requestOfTheSecondTypeIsEditedAndSaved() throws Exception {
        // The request added here becomes row 1. Editing only its subject must leave the nature
        // chosen at creation in place.
        newRequest("Parking", "Parking slot", "Please allot a slot.");

        TestSession.choose(requests, list, 1, "Edit");
        RequestDetails form = details();
        ((EditText) form.findViewById(R.id.txtRequestSubject)).setText("Parking slot B2");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        JSONObject saved = Phone.table("Requests").getJSONObject(1);
        assertEquals("Parking slot B2", saved.getString("RequestSubject"));
        assertEquals("Parking", saved.getString("RequestNature"));
    }

    @Test
    public void statusChangeWithRemarksShowsInTheHistory() throws Exception {
        // Change Status opens a dialog rather than a screen, so it is found through ShadowDialog
        // instead of a started intent.
        TestSession.choose(requests, list, 0, "Change Status");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSession.pick(dialog.findViewById(R.id.spnStatus), "In Progress");
        ((EditText) dialog.findViewById(R.id.txtStatusRemarks)).setText("Plumber booked");
        TestSession.confirm();
        Phone.settle();
        JSONObject request = Phone.table("Requests").getJSONObject(0);
        assertEquals("In Progress", request.getString("LastStatus"));
        assertEquals("In Progress", ((JSONObject) list.getAdapter().getItem(0)).getString("LastStatus"));

        TestSession.choose(requests, list, 0, "View History");
        RequestView view = Robolectric.buildActivity(RequestView.class, shadowOf(requests).getNextStartedActivity()).setup().get();
        ListView history = view.findViewById(R.id.lvHistory);
        // The status change adds a second history entry, item 1, after the one the request already
        // had, and that entry carries the remarks typed in the dialog.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Plumber booked", ((JSONObject) history.getAdapter().getItem(1)).getString("Remarks"));
    }
}
