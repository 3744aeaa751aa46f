/*
 * Tests the bulk charge screen as admin. With two units chosen, the sinking fund row is switched
 * to a new rate and quantity and applied, and then both the stored bulk charge and the first
 * unit's next bill are checked. With no units chosen, Apply only shows a message. The first test
 * reuses BillTest.batch to generate the bill that must show the change.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new rate and quantity for one charge applied to the chosen units, and billed. */
@RunWith(RobolectricTestRunner.class)
public class BulkChargeTest {

    @Test
    public void appliesANewQuantityToChosenUnits() throws Exception {
        TestSession.login("admin");
        // The units come from the loaded society data, and the first two are put in selectedUnits,
        // which BulkCharge reads as its chosen units.
        JSONArray units = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
        MyApplication.selectedUnits = new JSONArray().put(units.getJSONObject(0)).put(units.getJSONObject(1)); // as UnitSelectorActivity leaves them
        BulkCharge bulk = Robolectric.buildActivity(BulkCharge.class).setup().get();
        Phone.settle();

        View sinkingFund = null;
        ViewGroup table = bulk.findViewById(R.id.tblCharges);
        // Rows with no spnBulkAction are passed over, and the loop keeps the last row that has
        // one.
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (row.findViewById(R.id.spnBulkAction) != null) sinkingFund = row; // the last charge row: SINK, not linked to area
        }
        AutoCompleteTextView action = sinkingFund.findViewById(R.id.spnBulkAction);
        // The text is set with filtering off, and then the listener is called with position 1, so
        // the screen reacts as it would to a real pick of New.
        action.setText("New", false);
        action.getOnItemClickListener().onItemClick(null, null, 1, 0);
        ((EditText) sinkingFund.findViewById(R.id.txtRate)).setText("600");
        ((EditText) sinkingFund.findViewById(R.id.txtQuantity)).setText("2");
        ((AutoCompleteTextView) bulk.findViewById(R.id.spnBulkMainAction)).setText("New Charge", false);
        ((TextView) bulk.findViewById(R.id.txtEffectiveDate)).setText("01/04/2026");
        // The main action and effective date are typed straight into their fields before Apply is
        // pressed.
        bulk.findViewById(R.id.btnApply).performClick();
        Phone.settle();

        JSONObject sent = Phone.table("BulkCharges").getJSONObject(0);
        assertEquals(2, sent.getJSONArray("BulkChargeUnits").length());
        // The details follow the charge order, so index 1 is the sinking fund. Rate and quantity
        // are sent as the typed strings.
        JSONObject sink = sent.getJSONArray("BulkChargeDetails").getJSONObject(1);
        assertEquals("New", sink.getString("Action"));
        assertEquals("600", sink.getString("Rate"));
        assertEquals("2", sink.getString("Quantity"));

        // the next bill of A/101: its maintenance as before and the sinking fund at 2 x 600
        BillTest.batch();
        Bill bills = Robolectric.buildActivity(Bill.class, new Intent(RuntimeEnvironment.getApplication(), Bill.class).putExtra("SelectedUnitId", "1")).setup().get();
        ListView list = bills.findViewById(R.id.lvbill);
        Phone.waitFor("bills", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The bill with the old sinking fund of 500 comes to 2875.0, and the new fund is 2 x 600 =
        // 1200. The net is therefore 2875.0 - 500 + 1200 = 3575.0.
        assertTrue(Phone.texts(bills).toString(), Phone.texts(bills).contains("Rs. 3575.0"));
    }

    @Test
    public void applyBeforeChoosingUnitsAsksForThem() {
        TestSession.login("admin");
        // selectedUnits is cleared before the screen opens, so Apply has no units to use.
        MyApplication.selectedUnits = null;
        BulkCharge bulk = Robolectric.buildActivity(BulkCharge.class).setup().get();
        Phone.settle();
        bulk.findViewById(R.id.btnApply).performClick();
        Phone.settle();
        org.junit.Assert.assertTrue(Phone.texts(bulk).contains("Select applicable Units for applying charges."));
    }
}
