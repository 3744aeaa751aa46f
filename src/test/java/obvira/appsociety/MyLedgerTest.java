/*
 * Posts a voucher through the API as the owner, then opens My Ledger from the accounts menu and
 * checks the unit's statement. The statement must have two rows, the second a 500 credit with its
 * running balance, and the unit picker must hold only the owner's unit. Its download action must
 * write a PDF under downloads and start a viewer for it.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My Ledger - the member's unit ledger statement for the current year. */
@RunWith(RobolectricTestRunner.class)
public class MyLedgerTest {

    @Test
    public void myLedgerShowsTheUnitsStatement() throws Exception {
        TestSession.login("owner");
        // The voucher's two lines balance each other, 500 debit on ledger 2 and 500 credit on
        // ledger 11, and the statement then shows one credit row.
        JSONArray lines = new JSONArray().put(new JSONObject().put("LedgerId", 2).put("Dr", "500").put("Cr", "0"))
                .put(new JSONObject().put("LedgerId", 11).put("Dr", "0").put("Cr", "500"));
        // The token is URL-encoded because it goes into the query string.
        Phone.api("POST", "/api/voucher?_SocietyId=1&_AuthToken=" + java.net.URLEncoder.encode(MyApplication.authToken, "UTF-8"),
                new JSONObject().put("SocietyId", 1).put("VoucherTypeId", 3).put("FYId", MyApplication.currentFinancialYear.getString("FYId"))
                        .put("VoucherDate", ReportsTest.today()).put("Narration", "April dues").put("InstrumentDrawn", "")
                        .put("InstrumentNo", "").put("InstrumentDate", "0001-01-01").put("VoucherDetails", lines));
        MyAccounts menu = Robolectric.buildActivity(MyAccounts.class).setup().get();
        shadowOf((ListView) menu.findViewById(R.id.lvMyAccounts)).performItemClick(0);
        MyLedgerView ledger = Robolectric.buildActivity(MyLedgerView.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = ledger.findViewById(R.id.lvLedgerDetails);
        // Two rows are awaited; the credit from the voucher is the second.
        Phone.waitFor("the statement", 5000, () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("A-101 Ravi Kulkarni", ((TextView) ledger.findViewById(R.id.spnUnitLedger)).getText().toString());
        assertEquals(1, ((android.widget.AutoCompleteTextView) ledger.findViewById(R.id.spnUnitLedger)).getAdapter().getCount());
        View receipt = rows.getAdapter().getView(1, null, rows);
        assertEquals("500", ((TextView) receipt.findViewById(R.id.txtCr)).getText().toString());
        // The balance column uses a thousands separator, and after the 500 credit it reads 2,000.
        assertEquals("2,000", ((TextView) receipt.findViewById(R.id.txtBal)).getText().toString());

        shadowOf(ledger).clickMenuItem(R.id.action_download);
        // peekNextStartedActivity leaves the intent queued, so it can be polled until the viewer
        // starts, and the pop below can still read its MIME type.
        Phone.waitFor("the pdf to open", 10000, () -> shadowOf(ledger).peekNextStartedActivity() != null);
        // The file name is LedgerReport- followed by the unit picker's text with its spaces
        // removed.
        assertTrue(new java.io.File(ledger.getFilesDir(), "downloads/LedgerReport-A-101RaviKulkarni.pdf").length() > 0);
        assertEquals("application/pdf", shadowOf(ledger).getNextStartedActivity().getType());
    }
}
