/*
 * Tests the committee screens as the admin user: the Committee list, the read-only CommitteeView
 * of members and the CommitteeDetails edit form. setUp logs in, builds the list and keeps the
 * activity and its ListView in fields, which a test may rebuild. Each test moves from the list to
 * a child activity through the intent it started, edits, saves, and then checks both the stored
 * "Committees" table and the list adapter. addTreasurer is the shared step that fills and confirms
 * the add-member dialog.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommitteeTest {
    /**
     * Reassigned by anEditReplacesTheRowThatWasEdited once a second committee exists, so later
     * lookups use the rebuilt list.
     */
    Committee committees;
    ListView list;

    @Before
    public void setUp() {
        TestSession.login("admin");
        committees = Robolectric.buildActivity(Committee.class).setup().get();
        Phone.settle();
        list = committees.findViewById(R.id.lvCommittee);
    }

    /** Adds Farhan Qureshi of B/101 as Treasurer through the form's add-member dialog. */
    private static void addTreasurer(CommitteeDetails form) {
        // The dialog's spinners are picked in order: unit, then an owner of that unit, then post.
        // The owner's label carries a date in parentheses, and the text has to match exactly.
        form.findViewById(R.id.btnAddMember).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSession.pick(dialog.findViewById(R.id.spnUnit), "B/101");
        TestSession.pick(dialog.findViewById(R.id.spnUnitOwner), "Farhan Qureshi (2020-04-01)");
        TestSession.pick(dialog.findViewById(R.id.spnPost), "Treasurer");
        TestSession.confirm();
    }

    @Test
    public void committeeMembersAreViewedAndAMemberIsAdded() throws Exception {
        // The seed holds one committee. Clicking it opens a view listing two members, so adding
        // the Treasurer makes three, with the new one at index 2.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CommitteeView view = Robolectric.buildActivity(CommitteeView.class, shadowOf(committees).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) view.findViewById(R.id.lvCommittee)).getAdapter().getCount());

        TestSession.choose(committees, list, 0, "Edit");
        CommitteeDetails form = Robolectric.buildActivity(CommitteeDetails.class, shadowOf(committees).getNextStartedActivity()).setup().get();
        Phone.settle();
        // The form shows the effective date as day/month/year.
        assertEquals("01/04/2024", ((TextView) form.findViewById(R.id.txtEffectiveDate)).getText().toString());
        addTreasurer(form);
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        JSONObject stored = Phone.table("Committees").getJSONObject(0);
        assertEquals(3, stored.getJSONArray("Members").length());
        assertEquals("Treasurer", stored.getJSONArray("Members").getJSONObject(2).getString("PostName"));
        // The list's own adapter item also holds three members after the form saves, without the
        // list being rebuilt.
        assertEquals(3, ((JSONObject) list.getAdapter().getItem(0)).getJSONArray("Members").length());
    }

    @Test
    public void aDeletedMemberStaysDeletedWhenAnotherIsAdded() throws Exception {
        TestSession.choose(committees, list, 0, "Edit");
        CommitteeDetails form = Robolectric.buildActivity(CommitteeDetails.class, shadowOf(committees).getNextStartedActivity()).setup().get();
        Phone.settle();
        ((android.view.ViewGroup) form.findViewById(R.id.tblInfo)).getChildAt(0).findViewById(R.id.btnDel).performClick();
        addTreasurer(form);
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        org.json.JSONArray members = Phone.table("Committees").getJSONObject(0).getJSONArray("Members");
        assertEquals(2, members.length());
        assertEquals("Secretary", members.getJSONObject(0).getString("PostName"));
    }

    @Test
    public void anEditReplacesTheRowThatWasEdited() throws Exception {
        // A second committee with no members is posted straight to the API, then the list is
        // rebuilt so that it shows at row 1.
        Phone.api("POST", "/api/committee?_AuthToken=" + MyApplication.authToken, new JSONObject()
                .put("SocietyId", 1).put("DateFrom", "2021-04-01").put("DateTo", "2024-03-31").put("Members", new org.json.JSONArray()));
        committees = Robolectric.buildActivity(Committee.class).setup().get();
        Phone.settle();
        list = committees.findViewById(R.id.lvCommittee);
        TestSession.choose(committees, list, 1, "Edit");
        CommitteeDetails form = Robolectric.buildActivity(CommitteeDetails.class, shadowOf(committees).getNextStartedActivity()).setup().get();
        Phone.settle();
        ((TextView) form.findViewById(R.id.txtEndDate)).setText("31/03/2023");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // After saving, item 1 holds the new end date and item 0 keeps its own, so the save
        // replaced the edited row and not the first one.
        assertEquals("2023-03-31", ((JSONObject) list.getAdapter().getItem(1)).getString("DateTo"));
        assertEquals("2027-03-31", ((JSONObject) list.getAdapter().getItem(0)).getString("DateTo"));
    }
}
