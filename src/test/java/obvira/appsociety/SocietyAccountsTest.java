/*
 * Tests that opening SocietyAccounts as an admin writes the ledger list and the ledger groups to
 * local files. It covers two cases: no cache at all, and a Ledgers.txt that holds unparsable JSON.
 * openAndCheckTheCache compares the number of cached ledgers with the server's Ledgers table, so a
 * partial or stale cache fails the check.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.SocietyActivity;

/** The society accounts menu caches the ledgers and ledger groups. */
@RunWith(RobolectricTestRunner.class)
public class SocietyAccountsTest {

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
    }

    /** Opens Society Accounts and checks that it cached every ledger and the groups. */
    private static void openAndCheckTheCache(Context ctx) throws Exception {
        Robolectric.buildActivity(SocietyAccounts.class).setup().get();
        Phone.settle();
        JSONObject ledgers = new JSONObject(new SocietyActivity().readTextFile(ctx, "Ledgers.txt"));
        assertEquals(Phone.table("Ledgers").length(), ledgers.getJSONArray("Ledgers").length());
        assertTrue(new SocietyActivity().fileExists(ctx, "LedgerGroups.txt"));
    }

    @Test
    public void opensAndCachesLedgersAndGroups() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both cache files are deleted, so the screen has to fetch them rather than read them.
        ctx.deleteFile("Ledgers.txt");
        ctx.deleteFile("LedgerGroups.txt");
        openAndCheckTheCache(ctx);
        assertNotNull(MyApplication.ledgerData);
    }

    @Test
    public void brokenLedgerCacheIsFetchedAgainWithTheGroups() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A JSON array that is cut off must not stop the screen. It has to fetch the ledgers again
        // and overwrite the file together with the groups.
        new SocietyActivity().saveTextFile("{\"Ledgers\": [", ctx, "Ledgers.txt");
        ctx.deleteFile("LedgerGroups.txt");
        openAndCheckTheCache(ctx);
    }
}
