package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 13 job 3: ledger groups listed by type and a new one added; a ledger opened for editing. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {

    @Test
    public void addsALedgerGroup() throws Exception {
        TestSession.login("admin");
        LedgerGroup groups = Robolectric.buildActivity(LedgerGroup.class).setup().get();
        ListView list = groups.findViewById(R.id.lvLedgerGroup);
        Phone.waitFor("groups", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        groups.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_ledgergroup));
        Intent next = shadowOf(groups).getNextStartedActivity();
        LedgerGroupDetails details = Robolectric.buildActivity(LedgerGroupDetails.class, next).setup().get();
        ((EditText) details.findViewById(R.id.txtLedgerGroupDesc)).setText("Festival Funds");
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray stored = Phone.table("LedgerGroups");
        assertEquals(7, stored.length());
        assertEquals("Festival Funds", stored.getJSONObject(6).getString("LedgerGroupDesc"));
    }

    @Test
    public void aLedgerOpensFilledForEditing() throws Exception {
        TestSession.login("admin");
        Ledger ledgers = Robolectric.buildActivity(Ledger.class).setup().get();
        ListView list = ledgers.findViewById(R.id.lvLedger);
        Phone.waitFor("ledgers", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        TestSession.choose(ledgers, list, 0, "Edit");
        LedgerDetails form = Robolectric.buildActivity(LedgerDetails.class, shadowOf(ledgers).getNextStartedActivity()).setup().get();
        Phone.settle();
        assertEquals("A-101 Ravi Kulkarni", ((EditText) form.findViewById(R.id.txtLedgerName)).getText().toString());
        assertEquals("Member", ((EditText) form.findViewById(R.id.spnLedgerNature)).getText().toString());
    }
}
