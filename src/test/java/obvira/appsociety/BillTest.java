/*
 * Tests the bill screens on one generated batch: the batch's bill list, a single bill with its
 * charges table and downloaded PDF, and deleting one unit's bill. Before each test, setUp logs in
 * and builds the batch through the static batch helper. BulkChargeTest reuses that helper to bill
 * its changed charge.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bills of a batch and of a unit, and one bill and its PDF. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    JSONObject batch;

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
        batch = batch();
    }

    /** The April batch of the current year, its bills generated. */
    static JSONObject batch() throws Exception {
        // Every API call carries the society id and the current token as query parameters.
        String auth = "?_SocietyId=1&_AuthToken=" + MyApplication.authToken;
        String fy = MyApplication.currentFinancialYear.getString("FYId");
        // POST creates the batch for month 4 of the current financial year and returns it as the
        // first entry of BillBatches. The PUT of that same object then produces its bills, one per
        // unit, as the list test below waits for.
        JSONObject batch = Phone.api("POST", "/api/billbatch" + auth, new JSONObject().put("SocietyId", 1).put("FYId", fy).put("MonthId", 4)
                .put("BillDate", "2026-04-05").put("DueDate", "2026-04-20").put("ShowDueDate", "2026-04-20").put("Period", "April"))
                .getJSONArray("BillBatches").getJSONObject(0);
        Phone.api("PUT", "/api/billbatch" + auth, batch);
        return batch;
    }

    @Test
    public void batchBillsOpenOneBill() throws Exception {
        MyApplication.selectedBatch = batch;
        BatchBill bills = Robolectric.buildActivity(BatchBill.class).setup().get();
        ListView list = bills.findViewById(R.id.lvBatchBill);
        // The wait ends once every unit has its bill in the list.
        Phone.waitFor("bills", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == Phone.table("Units").length());

        // Row 0 is unit A/101. Its bill shows one tblCharges row for each stored charge.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(bills).getNextStartedActivity();
        BillDetails bill = Robolectric.buildActivity(BillDetails.class, next).setup().get();
        Phone.settle();
        assertEquals("A/101", ((TextView) bill.findViewById(R.id.txtUnitNo)).getText().toString());
        assertEquals(Phone.table("Charges").length(), ((android.view.ViewGroup) bill.findViewById(R.id.tblCharges)).getChildCount());

        shadowOf(bill).clickMenuItem(R.id.action_download);
        // The file name is built from the unit number without its slash and the period.
        java.io.File pdf = new java.io.File(bill.getFilesDir(), "downloads/BillReport-A101-April.pdf");
        Phone.waitFor("the bill pdf", 10000, () -> pdf.length() > 0);
        // The expected strings run labels and figures together with no spaces, and the extracted
        // text is the failure message.
        assertTrue(Phone.pdfText(pdf), Phone.pdfText(pdf).contains("SinkingFund500.01.0500.0"));
        assertTrue(Phone.pdfText(pdf), Phone.pdfText(pdf).contains("NetAmount2875.0"));
    }

    @Test
    public void unitBillIsDeleted() throws Exception {
        // The Bill screen lists one unit's bills, chosen by SelectedUnitId 1 in the Intent.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Bill.class).putExtra("SelectedUnitId", "1");
        Bill bills = Robolectric.buildActivity(Bill.class, intent).setup().get();
        ListView list = bills.findViewById(R.id.lvbill);
        Phone.waitFor("bills", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The delete handler reads the bill from MyApplication.billData, and the menu info carries
        // the adapter's id for row 0.
        MyApplication.billData = (JSONObject) list.getAdapter().getItem(0);
        bills.onContextItemSelected(BillBatchTest.rowItem("Delete", 0, list.getAdapter().getItemId(0)));
        Phone.settle();
        assertEquals(0, list.getAdapter().getCount());
        // Only that unit's bill is removed, and the batch keeps the bills of the other units.
        assertTrue(Phone.table("Bills").length() == Phone.table("Units").length() - 1);
    }
}
