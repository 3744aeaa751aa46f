/*
 * Follows one receipt voucher from its creation through the API to the owner's receipt list, the
 * receipt screen and its downloaded PDF. Phone.waitFor is used wherever a result arrives later
 * than the action that causes it.
 */
package obvira.appsociety;

import static org.junit.Assert.assertFalse;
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

/** A member's receipts, one opened as a receipt and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Test
    public void memberOpensAReceipt() throws Exception {
        TestSession.login("owner");
        // Two balanced lines of 2875: a debit on ledger 2 and a credit on ledger 11.
        JSONArray lines = new JSONArray().put(new JSONObject().put("LedgerId", 2).put("Dr", "2875").put("Cr", "0"))
                .put(new JSONObject().put("LedgerId", 11).put("Dr", "0").put("Cr", "2875")); // ledger 11: unit A-101
        // The instrument fields are sent empty, so the receipt text shows a blank instrument
        // number, which gives the double space, and N/A for the date.
        Phone.api("POST", "/api/voucher?_SocietyId=1&_AuthToken=" + MyApplication.authToken, new JSONObject().put("VoucherTypeId", 3)
                .put("FYId", MyApplication.currentFinancialYear.getString("FYId")).put("VoucherDate", "2026-04-10").put("Narration", "April")
                .put("InstrumentDrawn", "").put("InstrumentNo", "").put("InstrumentDate", "").put("VoucherDetails", lines));
        MyReceiptView receipts = Robolectric.buildActivity(MyReceiptView.class).setup().get();
        ListView list = receipts.findViewById(R.id.lvReceiptDetails);
        // The list may have no adapter yet, so the condition checks for null before counting; it
        // waits up to 5000 ms for the single receipt.
        Phone.waitFor("receipts", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(receipts).getNextStartedActivity();
        ReceiptView receipt = Robolectric.buildActivity(ReceiptView.class, next).setup().get();
        assertTrue(Phone.texts(receipt).contains("Receipt No: 3/1"));
        assertTrue(Phone.texts(receipt).toString(), Phone.texts(receipt).contains("Received with thanks from A/101 a sum of Rs. 2875.0 through Cash Receipt vide Instrument No.  Instrument Date N/A."));

        shadowOf(receipt).clickMenuItem(R.id.action_download);
        TestSession.confirm();
        // The PDF is expected under downloads in the app's files directory, with the unit in its
        // name, and is polled for up to 10000 ms until it is non-empty.
        java.io.File pdf = new java.io.File(receipt.getFilesDir(), "downloads/ReceiptReport-A101.pdf");
        Phone.waitFor("the receipt pdf", 10000, () -> pdf.length() > 0);
        // The extracted text runs the label and the value together, so the amount is matched as
        // "Amount2875.0".
        assertTrue(Phone.pdfText(pdf), Phone.pdfText(pdf).contains("Amount2875.0"));
        assertFalse(Phone.pdfText(pdf), Phone.pdfText(pdf).contains("0001-01-01")); // a cash voucher's instrument date prints empty
    }
}
