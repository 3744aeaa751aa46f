/*
 * Robolectric test of the unit alert-settings screen, signed in as admin. It adds an alert setting
 * through the details form, edits a seeded one and deletes one, and checks both the list count and
 * the stored AlertSettings rows after each step. setUp builds the list screen, and details() turns
 * the intent that screen last started into a running form. Each details() call must come right
 * after the menu click or context-menu choice that started the form.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitUpdateTest {
    /**
     * Rebuilt in setUp before every test, so list state does not carry over between tests.
     */
    UnitUpdate screen;

    @Before
    public void setUp() {
        TestSession.login("admin");
        screen = Robolectric.buildActivity(UnitUpdate.class).setup().get();
        Phone.settle();
    }

    /**
     * Consumes the recorded intent, so one call matches one started form.
     */
    UnitUpdateDetails details() {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        UnitUpdateDetails form = Robolectric.buildActivity(UnitUpdateDetails.class, intent).setup().get();
        Phone.settle();
        return form;
    }

    @Test
    public void alertSettingsOfAUnitAreAddedEditedAndDeleted() throws Exception {
        ListView list = screen.findViewById(R.id.lvUpdateDetail);
        // One setting is listed before the add.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(screen).clickMenuItem(R.id.action_new_unitupdate);
        UnitUpdateDetails form = details();
        TestSession.pick(form.findViewById(R.id.spnAlertType), "E-mail");
        ((EditText) form.findViewById(R.id.txtAlertValue)).setText("ravi.k@mail.example");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        // The new row is read at index 2, and the delete below brings the table back to 2 rows, so
        // the table holds 3 rows after this add.
        JSONObject added = Phone.table("AlertSettings").getJSONObject(2);
        assertEquals("2", added.getString("AlertModeId"));
        assertEquals("1", added.getString("UnitId"));
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is the listed setting; its stored row is index 1 of the table, which the assertion
        // after saving reads.
        TestSession.choose(screen, list, 0, "Edit");
        form = details();
        EditText value = form.findViewById(R.id.txtAlertValue);
        assertEquals("9800000101", value.getText().toString());
        value.setText("9800000999");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals("9800000999", Phone.table("AlertSettings").getJSONObject(1).getString("AlertValue"));

        // Row 1 is the setting just added; confirming the dialog removes it, leaving 2 rows.
        TestSession.choose(screen, list, 1, "Delete");
        TestSession.confirm();
        Phone.settle();
        assertEquals(2, Phone.table("AlertSettings").length());
    }
}
