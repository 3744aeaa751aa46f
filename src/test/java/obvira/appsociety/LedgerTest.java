/*
 * Checks ledger groups and ledgers as an admin. One case adds a group and expects it to be
 * appended to the stored LedgerGroups and drawn last in the list with a zero debit balance dated
 * today. Another filters the ledgers by group, then edits the single cash ledger into a renamed
 * ledger of another group while keeping its stored opening balance. It then switches the type
 * filter and adds two ledgers whose rows must show name, group and a zero balance. The last case
 * adds two opening balances through a dialog, edits one in its row, and checks that both are saved
 * in order.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Ledger groups listed by type and a new one added; a ledger opened for editing and renamed, and two added. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    @Test
    public void addsALedgerGroup() throws Exception {
        TestSession.login("admin");
        LedgerGroup groups = Robolectric.buildActivity(LedgerGroup.class).setup().get();
        ListView list = groups.findViewById(R.id.lvLedgerGroup);
        // Waiting for a non-empty adapter, not just a present one, makes sure the seeded groups
        // are on screen before the new-group menu is used.
        Phone.waitFor("groups", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        groups.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_ledgergroup));
        Intent next = shadowOf(groups).getNextStartedActivity();
        // The details screen is built from the exact intent the list started, so it runs the way
        // the list launched it.
        LedgerGroupDetails details = Robolectric.buildActivity(LedgerGroupDetails.class, next).setup().get();
        ((EditText) details.findViewById(R.id.txtLedgerGroupDesc)).setText("Festival Funds");
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray stored = Phone.table("LedgerGroups");
        // Seven stored groups, with the new name at index 6, shows that the save appended a row
        // instead of replacing one.
        assertEquals(7, stored.length());
        assertEquals("Festival Funds", stored.getJSONObject(6).getString("LedgerGroupDesc"));
        // the new row shows its balance at once
        android.view.View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Festival Funds", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The subtitle holds today's date in dd/MM/yyyy with Locale.US, so the expected text is
        // built at run time to match.
        assertEquals("Rs. 0 Dr (" + new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date()) + ")",
                ((TextView) row.findViewById(R.id.subTitle)).getText().toString());
    }

    @Test
    public void aLedgerOpensFilledForEditingIsRenamedAndTwoAreAdded() throws Exception {
        TestSession.login("admin");
        Ledger ledgers = Robolectric.buildActivity(Ledger.class).setup().get();
        ListView list = ledgers.findViewById(R.id.lvLedger);
        Phone.waitFor("ledgers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Picking the group filter must narrow the list to one ledger; the count is polled because
        // the filtered list may not be in place when the pick returns.
        TestSession.pick(ledgers.findViewById(R.id.spnLedgerGroup), "Cash in Hand");
        Phone.waitFor("the cash ledger", 5000, () -> list.getAdapter().getCount() == 1);
        TestSession.choose(ledgers, list, 0, "Edit");
        LedgerDetails form = Robolectric.buildActivity(LedgerDetails.class, shadowOf(ledgers).getNextStartedActivity()).setup().get();
        Phone.settle();
        EditText name = form.findViewById(R.id.txtLedgerName);
        assertEquals("Cash", name.getText().toString());
        // The nature field is an EditText showing the chosen text, so the form counts as filled
        // only when both the name and the nature read back correctly.
        assertEquals("Cash", ((EditText) form.findViewById(R.id.spnLedgerNature)).getText().toString());

        // renamed and moved to Bank Accounts, it keeps the seed's opening balance of Dr 5,000; its row shows the new group at once
        name.setText("Petty Cash");
        TestSession.pick(form.findViewById(R.id.spnLedgerGroup), "Bank Accounts");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // Index 1 of the stored Ledgers is the ledger being edited; its group id is stored as the
        // string 2 after Bank Accounts is picked, and its first opening-balance entry must still
        // read 5000.
        org.json.JSONObject cash = Phone.table("Ledgers").getJSONObject(1);
        assertEquals("Petty Cash", cash.getString("LedgerName"));
        assertEquals("2", cash.getString("LedgerGroupId"));
        assertEquals("5000", cash.getJSONArray("LedgerOBs").getJSONObject(0).getString("Dr"));
        // The edited row stays at position 0 even though its new group no longer matches the
        // filter, so the adapter item was updated in place rather than the list being reloaded.
        android.view.View edited = list.getAdapter().getView(0, null, list);
        assertEquals("Petty Cash", ((TextView) edited.findViewById(R.id.title)).getText().toString());
        assertEquals("Bank Accounts", ((TextView) edited.findViewById(R.id.subTitle)).getText().toString());
        // The status text formats the amount with a thousands separator and a Dr side.
        assertEquals("Rs. 5,000 Dr", ((TextView) edited.findViewById(R.id.status)).getText().toString());

        // two new expense ledgers show their name, group and balance at once
        TestSession.pick(ledgers.findViewById(R.id.spnLedgerType), "Expense");
        // With the Expense type chosen the list holds two ledgers, so the two added below must
        // land at positions 2 and 3.
        Phone.waitFor("the expense ledgers", 5000, () -> list.getAdapter().getCount() == 2);
        String[] added = {"Garden Supplies", "Pest Control"};
        // Each pass opens a fresh new-ledger form from the list and saves it; the adapter grows by
        // one per save, giving 2 + 2 = 4.
        for (String ledgerName : added) {
            ledgers.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_ledger));
            LedgerDetails newForm = Robolectric.buildActivity(LedgerDetails.class, shadowOf(ledgers).getNextStartedActivity()).setup().get();
            TestSession.pick(newForm.findViewById(R.id.spnLedgerGroup), "Society Expenses");
            TestSession.pick(newForm.findViewById(R.id.spnLedgerNature), "General");
            ((EditText) newForm.findViewById(R.id.txtLedgerName)).setText(ledgerName);
            newForm.findViewById(R.id.btnSave).performClick();
            Phone.settle();
        }
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < added.length; i++) {
            android.view.View row = list.getAdapter().getView(2 + i, null, list);
            assertEquals(added[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Society Expenses", ((TextView) row.findViewById(R.id.subTitle)).getText().toString());
            assertEquals("Rs. 0 Dr", ((TextView) row.findViewById(R.id.status)).getText().toString());
            // A ledger row splits the balance from its date: status holds the amount and subStatus
            // holds As on with today's date, unlike the group row, which joins them in one
            // subtitle.
            assertEquals("As on " + new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date()),
                    ((TextView) row.findViewById(R.id.subStatus)).getText().toString());
        }
    }

    @Test
    public void aNewLedgerKeepsTheOpeningBalanceAsEditedInItsRow() throws Exception {
        TestSession.login("admin");
        Ledger ledgers = Robolectric.buildActivity(Ledger.class).setup().get();
        ListView list = ledgers.findViewById(R.id.lvLedger);
        Phone.waitFor("ledgers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ledgers.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_ledger));
        LedgerDetails form = Robolectric.buildActivity(LedgerDetails.class, shadowOf(ledgers).getNextStartedActivity()).setup().get();
        TestSession.pick(form.findViewById(R.id.spnLedgerGroup), "Society Expenses");
        TestSession.pick(form.findViewById(R.id.spnLedgerNature), "General");
        ((EditText) form.findViewById(R.id.txtLedgerName)).setText("Lift Fund");
        // The first balance is for the current financial year; the second uses the society's first
        // listed year, and LedgerOBs must keep them in the order they were added.
        addOpeningBalance(form, MyApplication.currentFinancialYear, "700");
        // then its amount is changed in the row, and one for the year before is added, before saving
        ((EditText) ((android.view.ViewGroup) form.findViewById(R.id.tblInfo)).getChildAt(0).findViewById(R.id.txtDr)).setText("750");
        addOpeningBalance(form, MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").getJSONObject(0), "300");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        JSONArray stored = Phone.table("Ledgers");
        // The new ledger is the last stored row.
        JSONArray balances = stored.getJSONObject(stored.length() - 1).getJSONArray("LedgerOBs");
        assertEquals("750", balances.getJSONObject(0).getString("Dr"));
        assertEquals("300", balances.getJSONObject(1).getString("Dr"));
    }

    /** Adds a debit opening balance on the first day of the year, the year typed, not picked. */
    static void addOpeningBalance(LedgerDetails form, org.json.JSONObject year, String debit) throws Exception {
        // The add button opens a dialog, which is taken as the latest dialog shown, and its fields
        // are filled directly.
        form.findViewById(R.id.btnAddOB).performClick();
        android.app.Dialog add = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DateFrom is read by position as yyyy-MM-dd: characters 8–10 give the day, 5–7 the month
        // and 0–4 the year, which are rejoined as the dd/MM/yyyy the date field takes.
        String from = year.getString("DateFrom");
        ((TextView) add.findViewById(R.id.spnFY)).setText(year.getString("FYShortDesc"));
        ((TextView) add.findViewById(R.id.txtOBDate)).setText(from.substring(8, 10) + "/" + from.substring(5, 7) + "/" + from.substring(0, 4));
        ((TextView) add.findViewById(R.id.txtDr)).setText(debit);
        ((androidx.appcompat.app.AlertDialog) add).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
