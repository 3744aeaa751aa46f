package obvira.appsociety;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 14 job 6: a member's receipts, one opened as a receipt. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Test
    public void memberOpensAReceipt() throws Exception {
        TestSession.login("owner");
        JSONArray lines = new JSONArray().put(new JSONObject().put("LedgerId", 2).put("Dr", "2875").put("Cr", "0"))
                .put(new JSONObject().put("LedgerId", 11).put("Dr", "0").put("Cr", "2875")); // ledger 11: unit A-101
        Phone.api("POST", "/api/voucher?_SocietyId=1&_AuthToken=" + MyApplication.authToken, new JSONObject().put("VoucherTypeId", 3)
                .put("FYId", MyApplication.currentFinancialYear.getString("FYId")).put("VoucherDate", "2026-04-10").put("Narration", "April")
                .put("InstrumentDrawn", "").put("InstrumentNo", "").put("InstrumentDate", "2026-04-10").put("VoucherDetails", lines));
        MyReceiptView receipts = Robolectric.buildActivity(MyReceiptView.class).setup().get();
        ListView list = receipts.findViewById(R.id.lvReceiptDetails);
        Phone.waitFor("receipts", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(receipts).getNextStartedActivity();
        ReceiptView receipt = Robolectric.buildActivity(ReceiptView.class, next).setup().get();
        assertTrue(Phone.texts(receipt).contains("Receipt No: 3/1"));
    }
}
