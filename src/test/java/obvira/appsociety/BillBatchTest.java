/*
 * Drives a bill batch through its whole cycle as admin. It creates the batch in the details form,
 * generates its bills from the list's context menu and posts it. After each step it checks the
 * stored BillBatches and Bills tables and the shared batch adapter. rowItem fakes the context-menu
 * pick that a long press on a list row would produce.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** A new bill batch, its bills generated, then posted. */
@RunWith(RobolectricTestRunner.class)
public class BillBatchTest {

    /** A context-menu pick on the list row at this position. */
    static RoboMenuItem rowItem(String title, int position, long id) {
        // Only getMenuInfo is overridden. The target view is null, so the handler gets only the
        // position and id.
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, id);
            }
        };
        item.setTitle(title);
        return item;
    }

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
    }

    @Test
    public void newBatchIsGeneratedAndPosted() throws Exception {
        BillBatch batches = Robolectric.buildActivity(BillBatch.class).setup().get();
        Phone.settle();
        batches.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_bill_batch));
        Intent next = shadowOf(batches).getNextStartedActivity();
        BillBatchDetails details = Robolectric.buildActivity(BillBatchDetails.class, next).setup().get();
        // The dates fall in the January after the financial year's start year. For example, a
        // DateFrom beginning 2025 gives a bill date of 05/01/2026.
        int year = Integer.parseInt(MyApplication.currentFinancialYear.getString("DateFrom").substring(0, 4)) + 1;
        ((TextView) details.findViewById(R.id.txtBillDate)).setText("05/01/" + year);
        ((TextView) details.findViewById(R.id.txtDueDate)).setText("20/01/" + year);
        ((TextView) details.findViewById(R.id.txtShowDueDate)).setText("20/01/" + year);
        ((TextView) details.findViewById(R.id.txtPeriodDesc)).setText("January " + year);
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(1, Phone.table("BillBatches").length());
        assertEquals(1, BillBatch.batchAdapter.getCount());

        // The context handlers act on MyApplication.selectedBatch, so it is read again from the
        // adapter before each action, and posting uses the batch as it stands after generating.
        MyApplication.selectedBatch = (JSONObject) BillBatch.batchAdapter.getItem(0);
        batches.onContextItemSelected(rowItem("Generate/Regenerate", 0, 0));
        Phone.settle();
        // Generating makes one bill per unit.
        assertEquals(Phone.table("Units").length(), Phone.table("Bills").length());

        MyApplication.selectedBatch = (JSONObject) BillBatch.batchAdapter.getItem(0);
        batches.onContextItemSelected(rowItem("Post", 0, 0));
        Phone.settle();
        // Posting sets status id 4 in the stored batch, and the list shows that status as Posted.
        assertEquals("4", Phone.table("BillBatches").getJSONObject(0).getString("BillStatusId"));
        assertEquals("Posted", ((JSONObject) BillBatch.batchAdapter.getItem(0)).getString("BillStatus"));
    }
}
