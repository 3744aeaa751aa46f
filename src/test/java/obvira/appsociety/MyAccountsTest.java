/*
 * Checks, as the owner, that items 1 and 2 of the My Accounts list start Bill and MyReceiptView;
 * item 0, the ledger view, is covered by MyLedgerTest.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The My Accounts menu opens the member's bills and receipts. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountsTest {

    @Test
    public void opensMyBillsAndMyReceipts() throws Exception {
        TestSession.login("owner");
        MyAccounts menu = Robolectric.buildActivity(MyAccounts.class).setup().get();
        ListView list = menu.findViewById(R.id.lvMyAccounts);
        // Each getNextStartedActivity call removes the intent it returns, so the second check sees
        // only the activity started by the second click.
        shadowOf(list).performItemClick(1);
        assertEquals(Bill.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(2);
        assertEquals(MyReceiptView.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
