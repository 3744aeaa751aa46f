/*
 * Robolectric tests of voucher entry: journal vouchers with Dr and Cr columns, standard cash and
 * bank vouchers with one amount column, and label-voucher totals. newVoucher sets the voucher-type
 * globals, opens the voucher list and starts its new-voucher form. addLine then fills one line
 * through the add-ledger dialog, field reads a row's input from the lines table, and savedLines
 * presses Save and returns the saved voucher's detail lines. The tests depend on the order of
 * ledgers in each dialog's list and on the Vouchers table holding nothing before the save.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A voucher entered line by line through the add-ledger dialogs; label vouchers. */
@RunWith(RobolectricTestRunner.class)
public class VoucherEntryTest {

    @Before
    public void setUp() {
        TestSession.login("admin");
        // Built and settled once after login; the activity itself is not kept.
        Robolectric.buildActivity(SocietyAccounts.class).setup();
        Phone.settle();
    }

    /** The voucher list of a type (as SocietyAccounts' item sets it), its "new voucher" screen. */
    static Activity newVoucher(Class<? extends Activity> screen, String name, int typeId, String rules) {
        // Set before the voucher list is built, since that screen is opened with no intent extras.
        MyApplication.voucherTypeName = name;
        MyApplication.voucherTypeId = typeId;
        MyApplication.voucherLedgerFilter = rules;
        Voucher vouchers = Robolectric.buildActivity(Voucher.class).setup().get();
        ListView list = vouchers.findViewById(R.id.lvvoucher);
        // Tapping Go loads the list; waitFor polls for up to 5000 ms until an adapter exists, and
        // only then is the new-voucher menu item clicked.
        Phone.tap(vouchers.findViewById(R.id.imgGo));
        Phone.waitFor("vouchers", 5000, () -> list.getAdapter() != null);
        shadowOf(vouchers).clickMenuItem(R.id.action_new_voucher);
        android.content.Intent next = shadowOf(vouchers).getNextStartedActivity();
        // Checks that the voucher type opens the expected form: VoucherDetails for the journal,
        // VoucherDetailsStd for cash and bank.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(screen, next).setup().get();
        ((TextView) form.findViewById(R.id.txtNarration)).setText("Society repairs");
        return form;
    }

    /** Adds a line in the open add-ledger dialog: ledger `ledger` of the list, amounts typed in. */
    static void addLine(Activity form, int ledger, String... amounts) {
        // Each click opens a new dialog, which getLatestDialog picks up.
        form.findViewById(R.id.btnAddLedger).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView box = dialog.findViewById(R.id.spnLedger);
        // The ledger is chosen by its position in the adapter, with filtering off so no dropdown
        // opens.
        box.setText(String.valueOf(box.getAdapter().getItem(ledger)), false);
        // One amount fills txtAmount on the standard form; two fill txtDr then txtCr on the
        // journal form, so addLine(form, 0, "600", "0") types 600 as Dr and 0 as Cr.
        int[] ids = amounts.length == 1 ? new int[] {R.id.txtAmount} : new int[] {R.id.txtDr, R.id.txtCr};
        for (int i = 0; i < ids.length; i++) ((TextView) dialog.findViewById(ids[i])).setText(amounts[i]);
        // button1 is the dialog's positive button, which adds the line to the form.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    static TextView field(ViewGroup table, int row, int id) {
        // Rows are the table's children in order, so after a delete the later rows shift down by
        // one index.
        return table.getChildAt(row).findViewById(id);
    }

    static JSONArray savedLines(Activity form) throws Exception {
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        JSONArray vouchers = Phone.table("Vouchers");
        // Exactly one voucher must be stored; the form's texts are the failure message, so a
        // validation message shows up in the report.
        assertEquals(Phone.texts(form).toString(), 1, vouchers.length());
        return vouchers.getJSONObject(0).getJSONArray("VoucherDetails");
    }

    @Test
    public void journalLinesAfterADeleteKeepTheirOwnAmounts() throws Exception {
        Activity form = newVoucher(VoucherDetails.class, "Journal Voucher", 9, "None");
        addLine(form, 0, "600", "0");   // State Bank Dr 600
        addLine(form, 1, "0", "500");   // Cash Cr 500
        addLine(form, 3, "0", "100");   // A-101 Cr 100
        ViewGroup table = form.findViewById(R.id.tblDrCr);
        // Deleting row 1 (the Cash line) moves the A-101 line to index 1; its Cr is raised to 600
        // to balance the 600 Dr.
        table.getChildAt(1).findViewById(R.id.btnDel).performClick();
        field(table, 1, R.id.txtCr).setText("600");

        JSONArray lines = savedLines(form);
        assertEquals(2, lines.length());
        assertEquals("A-101 Ravi Kulkarni", lines.getJSONObject(1).getString("LedgerName"));
        assertEquals(600, lines.getJSONObject(1).getDouble("Cr"), 0.001);
    }

    @Test
    public void journalWithPaiseThatBalancesIsSaved() throws Exception {
        Activity form = newVoucher(VoucherDetails.class, "Journal Voucher", 9, "None");
        // Paise amounts balance exactly: Dr 100.10 + 200.20 equals Cr 300.30, so all three lines
        // are saved.
        addLine(form, 0, "100.10", "0");
        addLine(form, 1, "200.20", "0");
        addLine(form, 3, "0", "300.30");
        assertEquals(3, savedLines(form).length());
    }

    @Test
    public void cashPaymentNeedsAnAmountThenSavesItsLines() throws Exception {
        Activity form = newVoucher(VoucherDetailsStd.class, "Cash Payment", 7, "Cash-Cr;");
        addLine(form, 0, "300");
        ViewGroup table = form.findViewById(R.id.tblAmounts);
        // Deleting the only line leaves Save with no amounts, so it shows the message and stores
        // nothing.
        table.getChildAt(0).findViewById(R.id.btnDel).performClick();
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(Phone.texts(form).contains("Please enter Ledger Amounts."));
        assertEquals(0, Phone.table("Vouchers").length());

        addLine(form, 0, "300");
        addLine(form, 1, "200");
        // Two lines, then row 0 deleted: the 200 line moves to row 0 and is changed to 250.
        table.getChildAt(0).findViewById(R.id.btnDel).performClick();
        field(table, 0, R.id.txtAmount).setText("250");
        ((TextView) form.findViewById(R.id.txtInstNo)).setText("RB-0417"); // a number, no date
        JSONArray lines = savedLines(form);
        assertEquals("RB-0417", Phone.table("Vouchers").getJSONObject(0).getString("InstrumentNo"));
        // Two lines are stored: the typed line as Dr 250 and a Cash line with the same 250 as Cr,
        // which was never typed as a line.
        assertEquals(2, lines.length());
        assertEquals(250, lines.getJSONObject(0).getDouble("Dr"), 0.001);
        assertEquals("Cash", lines.getJSONObject(1).getString("LedgerName"));
        assertEquals(250, lines.getJSONObject(1).getDouble("Cr"), 0.001);

        // reopened (it has no instrument date): the cash line is the main ledger, the other one a line item
        Voucher vouchers = Robolectric.buildActivity(Voucher.class).setup().get();
        ListView list = vouchers.findViewById(R.id.lvvoucher);
        Phone.tap(vouchers.findViewById(R.id.imgGo));
        // Waits for the one saved voucher to be listed before choosing Edit on it.
        Phone.waitFor("vouchers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TestSession.choose(vouchers, list, 0, "Edit");
        Activity edit = Robolectric.buildActivity(VoucherDetailsStd.class, shadowOf(vouchers).getNextStartedActivity()).setup().get();
        Phone.settle();
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.tblAmounts)).getChildCount());
    }

    @Test
    public void bankReceiptTakesItsInstrumentDateFromTheShownIcon() throws Exception {
        Activity form = newVoucher(VoucherDetailsStd.class, "Bank Receipt", 6, "Bank-Dr;");
        addLine(form, 3, "700");
        ((TextView) form.findViewById(R.id.txtInstNo)).setText("445566");
        // The end icon inside the instrument-date layout is found by its Material id and must be
        // shown before it is clicked.
        View icon = form.findViewById(R.id.dteIns).findViewById(com.google.android.material.R.id.text_input_end_icon);
        assertTrue(icon.isShown());
        icon.performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        String shown = ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.dteIns)).getEditText().getText().toString();
        assertEquals(((TextView) form.findViewById(R.id.txtInstDate)).getText().toString(), shown); // the field's own text
        assertFalse(shown.isEmpty());
        savedLines(form);
        // The stored date is compared by prefix, so any time part after the date still passes.
        assertTrue(Phone.table("Vouchers").getJSONObject(0).getString("InstrumentDate").startsWith(ReportsTest.today()));
    }

    @Test
    public void labelVouchersShowEachLabelsTotals() throws Exception {
        // Balanced lines, Dr 400 on ledger 5 and Cr 400 on ledger 2, are posted straight to the
        // API with label 1, without the form.
        JSONArray lines = new JSONArray().put(new JSONObject().put("LedgerId", 5).put("Dr", "400").put("Cr", "0"))
                .put(new JSONObject().put("LedgerId", 2).put("Dr", "0").put("Cr", "400"));
        Phone.api("POST", "/api/voucher?_SocietyId=1&_AuthToken=" + java.net.URLEncoder.encode(MyApplication.authToken, "UTF-8"),
                new JSONObject().put("SocietyId", 1).put("VoucherTypeId", 7).put("FYId", MyApplication.currentFinancialYear.getString("FYId"))
                        .put("VoucherDate", ReportsTest.today()).put("Narration", "Pump repair").put("InstrumentDrawn", "")
                        .put("InstrumentNo", "").put("InstrumentDate", "").put("VoucherDetails", lines)
                        .put("VoucherLabels", new JSONArray().put(new JSONObject().put("LabelId", 1))));
        SocietyAccounts accounts = Robolectric.buildActivity(SocietyAccounts.class).setup().get();
        ListView menu = accounts.findViewById(R.id.lvSocietyAccounts);
        // Item 2 of the accounts menu holds the vouchers group; child 5 of its table is the
        // Voucher Labels entry.
        ViewGroup vouchers = menu.getAdapter().getView(2, null, menu).findViewById(R.id.tblItem);
        assertEquals("Voucher Labels", ((TextView) vouchers.getChildAt(5).findViewById(R.id.title)).getText().toString());
        vouchers.getChildAt(5).performClick();
        Activity labels = Robolectric.buildActivity(LabelVoucher.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        ListView list = labels.findViewById(R.id.lvLabelVoucher);
        // Waits until both labels are listed; only the first is checked.
        Phone.waitFor("labels", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View repairs = list.getAdapter().getView(0, null, list);
        assertEquals("Repairs", ((TextView) repairs.findViewById(R.id.txtLabelName)).getText().toString());
        // The voucher's 400 credit shows as this label's credit total, with a count of 1.
        assertEquals("INR 400.0", ((TextView) repairs.findViewById(R.id.txtTotalCredits)).getText().toString());
        assertEquals("1", ((TextView) repairs.findViewById(R.id.txtCrCount)).getText().toString());
    }
}
