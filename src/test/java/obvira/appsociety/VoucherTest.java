/*
 * Robolectric tests of the Cash Receipt voucher list. A balanced receipt is posted to the stub
 * server, then listed, posted from the list's context menu or the view's Post button, viewed and
 * downloaded as a PDF. setUp signs in as admin, builds the query string for API calls and sets the
 * voucher-type globals the list screen is opened with. receipt builds the voucher body from one Dr
 * line and one Cr line.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The vouchers of a type, one voucher viewed, downloaded and posted; Dr must equal Cr. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    /**
     * Query string of society id and token, built after login and prefixed to each voucher API
     * path.
     */
    String auth;

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
        auth = "?_SocietyId=1&_AuthToken=" + MyApplication.authToken;
        Robolectric.buildActivity(SocietyAccounts.class).setup();
        Phone.settle();
        // what SocietyAccounts sets for its "Cash Receipt" item
        MyApplication.voucherTypeName = "Cash Receipt";
        MyApplication.voucherTypeId = 3;
        MyApplication.voucherLedgerFilter = "Cash-Dr;";
    }

    /**
     * Dr goes on ledger 2 and Cr on ledger 11; both tests pass 500 and 500, so the voucher
     * balances.
     */
    JSONObject receipt(String dr, String cr) throws Exception {
        JSONArray lines = new JSONArray().put(new JSONObject().put("LedgerId", 2).put("Dr", dr).put("Cr", "0"))
                .put(new JSONObject().put("LedgerId", 11).put("Dr", "0").put("Cr", cr));
        return new JSONObject().put("SocietyId", 1).put("VoucherTypeId", 3).put("FYId", MyApplication.currentFinancialYear.getString("FYId"))
                .put("VoucherDate", ReportsTest.today()).put("Narration", "April dues")
                .put("InstrumentDrawn", "").put("InstrumentNo", "").put("InstrumentDate", "0001-01-01")
                .put("VoucherDetails", lines);
    }

    @Test
    public void listsViewsAndPostsAVoucher() throws Exception {
        Phone.api("POST", "/api/voucher" + auth, receipt("500", "500"));
        Voucher vouchers = Robolectric.buildActivity(Voucher.class).setup().get();
        ListView list = vouchers.findViewById(R.id.lvvoucher);
        Phone.tap(vouchers.findViewById(R.id.imgGo));
        Phone.waitFor("vouchers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // The menu item is sent straight to onContextItemSelected without a long-press, so the
        // selected voucher is set here first.
        MyApplication.selectedVoucher = (JSONObject) list.getAdapter().getItem(0);
        vouchers.onContextItemSelected(BillBatchTest.rowItem("Post", 0, 1));
        Phone.settle();
        assertEquals("true", Phone.table("Vouchers").getJSONObject(0).getString("Posted"));
        // Both the stored row and the list's own item must read Posted, so the list's data is
        // updated in place.
        assertEquals("true", ((JSONObject) list.getAdapter().getItem(0)).getString("Posted"));

        shadowOf(list).performItemClick(0);
        Phone.settle();
        Intent next = shadowOf(vouchers).getNextStartedActivity();
        VoucherView view = Robolectric.buildActivity(VoucherView.class, next).setup().get();
        // The view shows the poster's name and today's date in dd/MM/yyyy.
        assertTrue(Phone.texts(view).contains("admin on " + new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date())));

        shadowOf(view).clickMenuItem(R.id.action_download);
        TestSession.confirm();
        java.io.File pdf = new java.io.File(view.getFilesDir(), "downloads/VoucherReport-3-1.pdf");
        // Polls for up to 10000 ms until the PDF has content.
        Phone.waitFor("the voucher pdf", 10000, () -> pdf.length() > 0);
        // The extracted text has no spaces between cells, so the Cr ledger's row, with Dr 0.0 and
        // Cr 500.0, reads as one run.
        assertTrue(Phone.pdfText(pdf), Phone.pdfText(pdf).contains("A-101RaviKulkarni0.0500.0"));
    }

    @Test
    public void voucherViewPostsTheVoucher() throws Exception {
        Phone.api("POST", "/api/voucher" + auth, receipt("500", "500"));
        Voucher vouchers = Robolectric.buildActivity(Voucher.class).setup().get();
        ListView list = vouchers.findViewById(R.id.lvvoucher);
        Phone.tap(vouchers.findViewById(R.id.imgGo));
        Phone.waitFor("vouchers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Phone.settle();
        VoucherView view = Robolectric.buildActivity(VoucherView.class, shadowOf(vouchers).getNextStartedActivity()).setup().get();
        // The view's Post button posts the voucher and fills txtPostedBy; the list behind it shows
        // the change too.
        view.findViewById(R.id.btnPost).performClick();
        Phone.settle();
        assertEquals("true", Phone.table("Vouchers").getJSONObject(0).getString("Posted"));
        assertEquals("admin", ((android.widget.TextView) view.findViewById(R.id.txtPostedBy)).getText().toString());
        assertEquals("true", ((JSONObject) list.getAdapter().getItem(0)).getString("Posted"));
    }
}
