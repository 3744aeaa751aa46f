/*
 * Drives the interest-override list screen as an admin under Robolectric. The first case creates
 * an override from the new-item menu, edits it from the row's context menu and deletes it through
 * a confirmed dialog. After each step it checks both the list adapter and the stored
 * InterestOverrides table. The second case types part of a unit code into the list screen's unit
 * field before opening a new override, and expects the form to show the full unit.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A unit's interest overrides for the current year; one added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InterestOverrideTest {

    @Test
    public void addsEditsAndDeletesAnOverride() throws Exception {
        TestSession.login("admin");
        InterestOverride overrides = Robolectric.buildActivity(InterestOverride.class).setup().get();
        ListView list = overrides.findViewById(R.id.lvInterest);
        // getAdapter() is null until the list has loaded, so the condition tests for null before
        // anything later reads the count or rows.
        Phone.waitFor("overrides", 5000, () -> list.getAdapter() != null);
        overrides.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_interestoverride));
        // getNextStartedActivity removes the intent it returns, so the later call at the edit step
        // gets the edit form and not this add form again.
        android.app.Activity added = Phone.open(org.robolectric.Shadows.shadowOf(overrides).getNextStartedActivity());
        StartJobsTest.type(added, R.id.txtBillDate, "05/04/2026");
        StartJobsTest.type(added, R.id.txtPrincipal, "2875");
        StartJobsTest.type(added, R.id.txtInterest, "40");
        StartJobsTest.type(added, R.id.txtInterestArrear, "0");
        added.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // The count and the row title are read straight from the same adapter after saving, so the
        // new row must appear without rebuilding the activity.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("101", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString()); // its unit at once

        // The shared MyApplication.selectedRecord is set to the first adapter item before Edit is
        // chosen, so the form has that row available when it opens.
        MyApplication.selectedRecord = (JSONObject) list.getAdapter().getItem(0);
        overrides.onContextItemSelected(BillBatchTest.rowItem("Edit", 0, list.getAdapter().getItemId(0)));
        android.app.Activity form = Phone.open(org.robolectric.Shadows.shadowOf(overrides).getNextStartedActivity());
        // The row title shows the bare unit number, while the edit form's unit field shows it with
        // its wing prefix.
        assertEquals("A/101", StartJobsTest.text(form, R.id.spnUnit));
        StartJobsTest.type(form, R.id.txtInterest, "55");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // The edit is checked in storage rather than in the list: the first stored row must now
        // hold the interest as the string 55.
        assertEquals("55", Phone.table("InterestOverrides").getJSONObject(0).getString("Interest"));

        // Delete goes through a confirmation; only after its positive button is clicked are the
        // table and the adapter both expected to be empty.
        overrides.onContextItemSelected(BillBatchTest.rowItem("Delete", 0, list.getAdapter().getItemId(0)));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(0, Phone.table("InterestOverrides").length());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aNewOverrideOpensWhenTheUnitTextIsPartlyTyped() throws Exception {
        TestSession.login("admin");
        InterestOverride overrides = Robolectric.buildActivity(InterestOverride.class).setup().get();
        ListView list = overrides.findViewById(R.id.lvInterest);
        Phone.waitFor("overrides", 5000, () -> list.getAdapter() != null);
        // Typing a partial unit code into the list screen's field, then opening a new override,
        // must give a form holding the one matching full unit.
        StartJobsTest.type(overrides, R.id.spnUnit, "A/10");
        overrides.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_interestoverride));
        android.app.Activity added = Phone.open(org.robolectric.Shadows.shadowOf(overrides).getNextStartedActivity());
        assertEquals("A/101", StartJobsTest.text(added, R.id.spnUnit));
    }
}
