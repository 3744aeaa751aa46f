/*
 * Drives the poll screens through Robolectric in three scenarios: an admin adds a poll with
 * options, a member votes, and an admin resets one poll's results. Each next screen is built from
 * the intent the previous one started, and Phone.settle usually runs between an action and the
 * assertions that read its result. open must run after login, and the reset test logs in first
 * because its setup API calls need MyApplication.authToken.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PollTest {
    Poll polls;
    ListView list;

    /**
     * Logs in only for a non-null user, and does so before the Poll activity is built; pass null
     * when the test has already logged in.
     */
    void open(String user) {
        if (user != null) TestSession.login(user);
        polls = Robolectric.buildActivity(Poll.class).setup().get();
        Phone.settle();
        list = polls.findViewById(R.id.lvPoll);
    }

    @Test
    public void adminAddsAPollWithOptions() throws Exception {
        open("admin");
        // The admin starts with one poll row, and the saved poll must make it two.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(polls).clickMenuItem(R.id.action_new_poll);
        PollDetails form = Robolectric.buildActivity(PollDetails.class, shadowOf(polls).getNextStartedActivity()).setup().get();
        Phone.settle();
        TestSession.pick(form.findViewById(R.id.spnPollType), "Single choice");
        ((EditText) form.findViewById(R.id.txtPollQuestion)).setText("Install solar panels?");
        ((EditText) form.findViewById(R.id.txtPollCode)).setText("solar 1");
        ((CheckBox) form.findViewById(R.id.chkStatus)).setChecked(true);
        // Three options are added, the last a duplicate, each in its own dialog: getLatestDialog
        // finds the one just opened, and confirm closes it before the next click opens another.
        for (String option : new String[] {"Yes", "No", "No"}) {
            form.findViewById(R.id.btnAddOption).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txtOptionText)).setText(option);
            TestSession.confirm();
        }
        // the second "No" is deleted: only that option leaves the poll
        ((LinearLayout) form.findViewById(R.id.tblInfo)).getChildAt(2).findViewById(R.id.btnDel).performClick();
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        // The new poll is expected at index 2 of Polls, with its code "solar 1" stored upper-cased
        // and with the space removed.
        JSONObject poll = Phone.table("Polls").getJSONObject(2);
        assertEquals("SOLAR1", poll.getString("PollCode"));
        assertEquals(2, poll.getJSONArray("PollOptions").length());
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // The label must read "Last Updated: ", then two two-digit fields and a four-digit
            // year joined by slashes, then a two-digit hour and minute, then AM or PM.
            assertTrue(((TextView) row.findViewById(R.id.txtPollTime)).getText().toString().matches("Last Updated: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
            assertEquals("0", ((TextView) row.findViewById(R.id.txtResponses)).getText().toString());
        }
    }

    @Test
    public void memberVotes() throws Exception {
        open("owner");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PollResponse vote = Robolectric.buildActivity(PollResponse.class, shadowOf(polls).getNextStartedActivity()).setup().get();
        ((LinearLayout) vote.findViewById(R.id.tblOption)).getChildAt(1).performClick();
        // The second option row is picked and saved, so the stored response must hold PollOptionId
        // "2" and the owner's UnitId "1", and the thank-you screen must show "No".
        vote.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        JSONObject stored = Phone.table("PollResponses").getJSONObject(0);
        assertEquals("2", stored.getString("PollOptionId"));
        assertEquals("1", stored.getString("UnitId"));
        // The Poll list behind the vote screen must already count one response for row 0 without
        // being rebuilt.
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(0)).getString("ResponseCount"));
        Intent thanks = shadowOf(vote).getNextStartedActivity();
        PollThankYou screen = Robolectric.buildActivity(PollThankYou.class, thanks).setup().get();
        Phone.settle();
        ListView responses = screen.findViewById(R.id.lvPoll);
        assertEquals(1, responses.getAdapter().getCount());
        assertEquals("Option Selected: No", ((TextView) responses.getAdapter().getView(0, null, responses).findViewById(R.id.txtOptionText)).getText().toString());
    }

    @Test
    public void resetClearsTheVotesOfThePollItWasAskedFor() throws Exception {
        TestSession.login("admin");
        // Sets PollStatus "1" on poll 2 and sends back the PollOptions of the second stored Polls
        // record, then posts one response on option 3, so row 1 starts with one vote.
        JSONObject reopen = new JSONObject().put("PollId", 2).put("PollStatus", "1").put("PollOptions", Phone.table("Polls").getJSONObject(1).getJSONArray("PollOptions"));
        Phone.api("PUT", "/api/poll?_AuthToken=" + MyApplication.authToken, reopen);
        Phone.api("POST", "/api/pollresponse?_AuthToken=" + MyApplication.authToken,
                new JSONObject().put("PollId", 2).put("SocietyId", 1).put("UnitId", 1).put("UserId", 2).put("PollOptionId", 3));
        open(null);
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(1)).getString("ResponseCount"));
        // Once confirmed, Reset Results from row 1's menu must empty PollResponses, leave row 0's
        // question as it was, and drop row 1's count to "0".
        TestSession.choose(polls, list, 1, "Reset Results");
        TestSession.confirm();
        Phone.settle();
        assertEquals(0, Phone.table("PollResponses").length());
        assertEquals("Paint the building this year?", ((JSONObject) list.getAdapter().getItem(0)).getString("PollQuestion"));
        assertEquals("0", ((JSONObject) list.getAdapter().getItem(1)).getString("ResponseCount"));
    }
}
