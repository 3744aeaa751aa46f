/*
 * Walks the admin through the Reports list: each test opens one row's screen with report, drives
 * its filters and taps, and checks the rows shown and the screens they open. It also checks the
 * PDF file, the viewer intent or the PdfRequests record that the download actions produce. Tests
 * that need a posted amount first call chargeA101, whose 700 appears in the trial balance lines
 * and in the Excess sent with PDF requests. Report rows are addressed by position, so reordering
 * the Reports list breaks these tests.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The Reports menu, as the admin: each report from its row, with its PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReportsTest {

    @Before
    public void setUp() {
        // Login must follow Phone.start, and every test runs as the admin.
        Phone.start();
        Phone.login("admin");
    }

    /** Taps the Reports row and opens the screen it starts. */
    static Activity report(int row) throws Exception {
        // A fresh Reports activity is built on each call, so one test can open several report
        // rows, as the owners test does.
        Activity reports = Robolectric.buildActivity(Reports.class).setup().visible().get();
        ListView list = reports.findViewById(R.id.lvReports);
        // The row's view comes from the adapter, its position doubles as the id, and the intent it
        // starts is then opened with Phone.open.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Phone.open(shadowOf(reports).getNextStartedActivity());
    }

    /**
     * Sets the dropdown text with filtering off, then calls the item listener once for each
     * adapter item whose text equals it, passing null views and the index as both position and id.
     * With no listener, only the text changes.
     */
    static void pick(Activity a, int dropdownId, String text) {
        AutoCompleteTextView field = a.findViewById(dropdownId);
        field.setText(text, false);
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (text.equals(field.getAdapter().getItem(i).toString()) && field.getOnItemClickListener() != null) {
                field.getOnItemClickListener().onItemClick(null, null, i, i);
            }
        }
    }

    /** A journal (amenity charge) of Rs. 700 on A-101's ledger and the maintenance income ledger, dated today. */
    static void chargeA101() throws Exception {
        // The token is URL-encoded because it goes into the query string.
        String token = "&_AuthToken=" + java.net.URLEncoder.encode(MyApplication.authToken, "UTF-8");
        JSONObject booking = new JSONObject("{\"UnitId\":1,\"AmenityId\":1,\"AmenitySlotId\":2,\"BookingDate\":\"" + today()
                + "\",\"TimingFrom\":\"16:00\",\"TimingTo\":\"18:00\",\"HeadCount\":1,\"ChargeAmount\":700}");
        // The booking id is taken from the first element of the response's Bookings array, and the
        // charge action on it must answer Status OK.
        String id = Phone.api("POST", "/api/amenitybooking?_SocietyId=1" + token, booking).getJSONArray("Bookings").getJSONObject(0).getString("BookingId");
        assertEquals("OK", Phone.api("PUT", "/api/amenitybooking/" + id + "?_Action=charge&_SocietyId=1" + token, null).getString("Status"));
    }

    static String today() {
        // Locale.US keeps the digits ASCII whatever the default locale is, while the date still
        // follows the default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    @Test
    public void ownersReportSearchesAndRequestsThePdf() throws Exception {
        Activity owners = report(0);
        assertTrue(owners instanceof ReportsOwner);
        // Report row 0 first lists A/102, and the "Shah" query, sent straight to
        // onQueryTextChange, must narrow the list to one owner.
        assertTrue(Phone.texts(owners).contains("A/102"));
        ((ReportsOwner) owners).onQueryTextChange("Shah");
        Phone.settle();
        ListView list = owners.findViewById(R.id.lvOwners);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(owners).clickMenuItem(R.id.action_pdf);
        Phone.settle();
        JSONArray requests = Phone.table("PdfRequests");
        // The PDF action must store exactly one PdfRequests record, addressed to the admin's
        // email.
        assertEquals(1, requests.length());
        assertEquals("admin@greenmeadows.example", requests.getJSONObject(0).getString("EmailTo"));
        Activity renters = report(1);
        // Row 1 opens the renters report, and the expected name keeps a double space.
        assertTrue(Phone.texts(renters).contains("Arjun  Nair"));
    }

    @Test
    public void memberOutstandingAppliesTheUnitTypeAndOpensTheUnitLedger() throws Exception {
        chargeA101();
        Activity outstanding = report(3);
        assertTrue(outstanding instanceof ReportsOutstanding);
        // No 1 BHK unit is outstanding, while the 2 BHK filter must yield one row whose
        // CurrentBalance "3200.0" shows in the total as "Rs. 3,200".
        pick(outstanding, R.id.spnUnitType, "1 BHK");
        outstanding.findViewById(R.id.btnShow).performClick();
        Phone.settle();
        ListView list = outstanding.findViewById(R.id.lvOutstanding);
        assertEquals(0, list.getAdapter().getCount());
        pick(outstanding, R.id.spnUnitType, "2 BHK");
        outstanding.findViewById(R.id.btnShow).performClick();
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3200.0", ((JSONObject) list.getAdapter().getItem(0)).getString("CurrentBalance"));
        assertTrue(Phone.texts(outstanding).contains("Total Outstanding : Rs. 3,200"));
        shadowOf(outstanding).clickMenuItem(R.id.action_download);
        // The download counts as done once a viewer intent is pending, and that intent is then
        // taken and must carry the PDF MIME type.
        Phone.waitFor("the pdf to open", 10000, () -> shadowOf(outstanding).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(outstanding).getNextStartedActivity().getType());

        // the row's context menu opens the unit's ledger statement
        MyApplication.selectedUnit = (JSONObject) list.getAdapter().getItem(0);
        android.view.MenuItem ledger = new org.robolectric.fakes.RoboMenuItem();
        ((org.robolectric.fakes.RoboMenuItem) ledger).setTitle("Open Unit Ledger");
        outstanding.onContextItemSelected(ledger);
        Activity statement = Phone.open(shadowOf(outstanding).getNextStartedActivity());
        List<String> texts = Phone.texts(statement);
        assertTrue(texts.toString(), texts.contains("A-101 Ravi Kulkarni"));
        assertTrue(texts.toString(), texts.contains("3,200"));
        // a voucher row of the statement opens the voucher
        ListView rows = statement.findViewById(R.id.lvLedgerDetails);
        // Row 1 of the statement must open VoucherView with the journal voucher held in
        // MyApplication.selectedVoucher.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Phone.settle();
        assertEquals(VoucherView.class.getName(), shadowOf(statement).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Journal Voucher", MyApplication.selectedVoucher.getString("VoucherTypeDesc"));
    }

    @Test
    public void cashBookShowsTheStatementAndDownloadsItsPdf() throws Exception {
        Activity cashBook = report(4);
        assertTrue(cashBook instanceof LedgerView);
        // The statement arrives later, so the test waits up to 5000 ms for its Opening Balance
        // text.
        Phone.waitFor("the statement", 5000, () -> Phone.texts(cashBook).contains("Opening Balance"));
        assertTrue(Phone.texts(cashBook).contains("5,000"));
        // a From date picked again filters the rows on the screen by their year and dates
        cashBook.findViewById(R.id.dteFrom).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ((android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The end icon opens a DatePickerDialog whose positive button accepts the preset date, and
        // the statement must still show its Opening Balance afterwards.
        Phone.settle();
        assertTrue(Phone.texts(cashBook).contains("Opening Balance"));
        shadowOf(cashBook).clickMenuItem(R.id.action_download);
        Phone.settle();
        File pdf = new File(cashBook.getFilesDir(), "downloads/LedgerReport-Cash.pdf");
        // LedgerReport-Cash.pdf is sized only after the viewer intent appears, so the file is
        // expected to be written by then.
        Phone.waitFor("the pdf to open", 10000, () -> shadowOf(cashBook).peekNextStartedActivity() != null);
        assertTrue(pdf.length() > 0);
        Intent view = shadowOf(cashBook).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void trialBalanceOpensAGroupThenALedgerAndItsVoucher() throws Exception {
        chargeA101();
        Activity tb = report(5);
        Phone.tap(tb.findViewById(R.id.imgGo));
        Phone.settle();
        assertTrue(Phone.texts(tb).contains("Members"));
        ListView groups = tb.findViewById(R.id.lvtrialbalance);
        // Items are clicked with a null view, so these listeners work from the position alone: row
        // 0 opens a group listing A-101, and that group's row 0 opens the ledger.
        groups.performItemClick(null, 0, 0);
        Activity group = Phone.open(shadowOf(tb).getNextStartedActivity());
        assertTrue(Phone.texts(group).contains("A-101 Ravi Kulkarni"));
        ListView ledgers = group.findViewById(R.id.lvtrialbalance);
        ledgers.performItemClick(null, 0, 0);
        Activity ledger = Phone.open(shadowOf(group).getNextStartedActivity());
        ListView lines = ledger.findViewById(R.id.lvtrialbalance);
        assertEquals(1, lines.getAdapter().getCount());
        // The ledger must hold one line, the 700 debit from chargeA101, and clicking that line
        // opens VoucherView.
        assertEquals("700.0", ((JSONObject) lines.getAdapter().getItem(0)).getString("Dr"));
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        Phone.settle();
        assertEquals(VoucherView.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incomeAndExpenditureSendsTheExcessWithItsPdfRequest() throws Exception {
        chargeA101();
        Activity pl = report(6);
        Phone.tap(pl.findViewById(R.id.imgGo));
        Phone.settle();
        android.widget.ExpandableListAdapter income = ((android.widget.ExpandableListView) pl.findViewById(R.id.expContainer)).getExpandableListAdapter();
        // The first child of group 0 must be Maintenance Income, the ledger that chargeA101
        // credits.
        assertEquals("Maintenance Income", ((JSONObject) income.getChild(0, 0)).getString("LedgerGroupDesc"));
        shadowOf(pl).clickMenuItem(R.id.action_pdf);
        Phone.settle();
        // The first PdfRequests record must carry _PLAccountReportInput with Excess 700 and
        // Deficit 0, compared within 0.001.
        JSONObject input = Phone.table("PdfRequests").getJSONObject(0).getJSONObject("_PLAccountReportInput");
        assertEquals(700, input.getDouble("Excess"), 0.001);
        assertEquals(0, input.getDouble("Deficit"), 0.001);
    }

    @Test
    public void balanceSheetListsAssetsAndLiabilitiesAndSendsTheExcess() throws Exception {
        chargeA101();
        Activity bs = report(7);
        Phone.tap(bs.findViewById(R.id.imgGo));
        Phone.settle();
        android.widget.ExpandableListView sides = bs.findViewById(R.id.expContainer);
        // Both sides are expanded so that their children are drawn before Phone.texts reads the
        // screen.
        sides.expandGroup(0);
        sides.expandGroup(1);
        Phone.settle();
        List<String> texts = Phone.texts(bs);
        assertTrue(texts.toString(), texts.contains("Reserve Fund"));
        assertTrue(texts.toString(), texts.contains("157,500"));
        assertTrue(texts.toString(), texts.contains("A-101 Ravi Kulkarni"));
        shadowOf(bs).clickMenuItem(R.id.action_pdf);
        Phone.settle();
        // The PDF request must be of type "balancesheet", and its _BalanceSheetReportInput must
        // carry the same Excess 700 and Deficit 0 as the income and expenditure report.
        assertEquals("balancesheet", Phone.table("PdfRequests").getJSONObject(0).getString("PDFInputType"));
        JSONObject input = Phone.table("PdfRequests").getJSONObject(0).getJSONObject("_BalanceSheetReportInput");
        assertEquals(700, input.getDouble("Excess"), 0.001);
        assertEquals(0, input.getDouble("Deficit"), 0.001);
    }
}
