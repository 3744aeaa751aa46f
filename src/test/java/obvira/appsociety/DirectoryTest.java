/*
 * Tests the Directory unit list as admin: its total label, editing a unit through
 * DirectoryDetails, the wing filter's choices, deleting a unit from its context menu and creating
 * units from the options menu. Each test builds a fresh Directory after login and checks both the
 * stored "Units" table and the list adapter. The static Directory.unitAdapter is read directly to
 * check that the list holds the edited unit.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Before
    public void setUp() {
        TestSession.login("admin");
    }

    @Test
    public void directoryListsUnitsAndEditSavesTheUnit() throws Exception {
        Directory directory = Robolectric.buildActivity(Directory.class).setup().get();
        ListView units = directory.findViewById(R.id.lvUnits);
        // Six seeded units give six rows and the label "All Units : 6".
        assertEquals(6, units.getAdapter().getCount());
        assertEquals("All Units : 6", ((TextView) directory.findViewById(R.id.txtTotalUnits)).getText().toString());

        TestSession.choose(directory, units, 0, "Edit");
        Intent next = shadowOf(directory).getNextStartedActivity();
        DirectoryDetails details = Robolectric.buildActivity(DirectoryDetails.class, next).setup().get();
        Phone.settle();
        EditText unitNo = details.findViewById(R.id.txtUnitNo);
        assertEquals("101", unitNo.getText().toString());
        unitNo.setText("101A");
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        assertTrue(details.isFinishing());
        assertEquals("101A", Phone.table("Units").getJSONObject(0).optString("UnitNo"));
        // The static adapter's first item has the new unit number, so the edit reaches the list as
        // well as the table.
        assertEquals("101A", Directory.unitAdapter.items.optJSONObject(0).optString("UnitNo"));
    }

    @Test
    public void wingFilterOffersTheWingOfTheLastUnit() throws Exception {
        JSONArray units = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
        // The last unit is moved to a new wing in the shared society data before the activity is
        // built. The wing filter then offers four entries with "C Wing" at index 3, so the last
        // unit's wing is included.
        units.getJSONObject(units.length() - 1).put("WingId", "9").put("WingName", "C Wing");
        Directory directory = Robolectric.buildActivity(Directory.class).setup().get();
        AutoCompleteTextView wings = directory.findViewById(R.id.spnWing);
        assertEquals(4, wings.getAdapter().getCount());
        assertEquals("C Wing", wings.getAdapter().getItem(3));
    }

    @Test
    public void deleteAndCreateUnits() {
        Directory directory = Robolectric.buildActivity(Directory.class).setup().get();
        ListView units = directory.findViewById(R.id.lvUnits);
        // Row 5 is the sixth and last unit, and its context menu must offer Delete.
        assertTrue(TestSession.contextMenu(directory, units, 5).contains("Delete"));
        TestSession.choose(directory, units, 5, "Delete");
        Phone.settle();
        assertEquals(5, Phone.table("Units").length());
        assertEquals(5, units.getAdapter().getCount());

        shadowOf(directory).clickMenuItem(R.id.action_createunits);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText of the create-units dialog gets "2", so the five units left after the
        // delete become seven, both in the table and in the list.
        TestSession.first(dialog.getWindow().getDecorView(), EditText.class).setText("2");
        TestSession.confirm();
        Phone.settle();
        assertEquals(7, Phone.table("Units").length());
        assertEquals(7, units.getAdapter().getCount());
    }
}
