/*
 * Tests the charges list and ChargeDetails as admin: adding a charge, refusing a charge type that
 * does not match a listed type exactly, and deleting a charge so that it also leaves the society's
 * in-memory charge list. Before each test, setUp logs in and opens and settles SocietyAccounts.
 * The stored Charges table starts with two rows, and the counts below build on that.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The charges list and a new charge saved through ChargeDetails. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
        Robolectric.buildActivity(SocietyAccounts.class).setup();
        Phone.settle();
    }

    @Test
    public void listsChargesAndAddsOne() throws Exception {
        Charge charges = Robolectric.buildActivity(Charge.class).setup().get();
        ListView list = charges.findViewById(R.id.lvCharge);
        Phone.waitFor("charges", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The new-charge menu item starts ChargeDetails, and that started Intent is used to build
        // the form.
        charges.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_charge));
        Intent next = shadowOf(charges).getNextStartedActivity();
        ChargeDetails details = Robolectric.buildActivity(ChargeDetails.class, next).setup().get();
        ((EditText) details.findViewById(R.id.txtChargeCode)).setText("SINK");
        ((EditText) details.findViewById(R.id.txtChargeDesc)).setText("Sinking Fund");
        ((EditText) details.findViewById(R.id.txtDefRate)).setText("250");
        ((AutoCompleteTextView) details.findViewById(R.id.spnChargeType)).setText("Maintenance", false);
        ((AutoCompleteTextView) details.findViewById(R.id.spnLedger)).setText("State Bank - Savings", false);
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        // The new charge is appended as the third stored row and carries the chosen ledger's name.
        JSONArray stored = Phone.table("Charges");
        assertEquals(3, stored.length());
        assertEquals("Sinking Fund", stored.getJSONObject(2).getString("ChargeDescription"));
        assertEquals("State Bank - Savings", stored.getJSONObject(2).getString("LedgerName"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aChargeTypeTypedInAnotherCaseIsRefused() throws Exception {
        // No list starts this form, so it takes its mode only from MyApplication.editMode, which
        // must therefore be set before the form is built.
        MyApplication.editMode = 1;
        ChargeDetails details = Robolectric.buildActivity(ChargeDetails.class).setup().get();
        ((EditText) details.findViewById(R.id.txtChargeCode)).setText("SINK");
        ((EditText) details.findViewById(R.id.txtChargeDesc)).setText("Sinking Fund");
        ((AutoCompleteTextView) details.findViewById(R.id.spnChargeType)).setText("maintenance", false);
        ((AutoCompleteTextView) details.findViewById(R.id.spnLedger)).setText("State Bank - Savings", false);
        // The lower-case type differs from the listed Maintenance only in case. The save is still
        // refused with the charge type message, and the table keeps its two rows.
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(2, Phone.table("Charges").length());
        org.junit.Assert.assertTrue(Phone.texts(details).contains("Select a Charge Type"));
    }

    @Test
    public void aDeletedChargeLeavesTheSocietysCharges() throws Exception {
        org.robolectric.android.controller.ActivityController<Charge> screen = Robolectric.buildActivity(Charge.class).setup();
        ListView list = screen.get().findViewById(R.id.lvCharge);
        Phone.waitFor("charges", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // TestSession.choose picks Delete from row 0's context menu.
        TestSession.choose(screen.get(), list, 0, "Delete");
        Phone.settle();
        // After the screen is destroyed, the in-memory society Charges must match the stored
        // table: one charge with the same ChargeId.
        screen.destroy();
        assertEquals(1, Phone.table("Charges").length());
        JSONArray offered = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Charges"); // Bulk Charge's rows
        assertEquals(1, offered.length());
        assertEquals(Phone.table("Charges").getJSONObject(0).getString("ChargeId"), offered.getJSONObject(0).getString("ChargeId"));
    }
}
