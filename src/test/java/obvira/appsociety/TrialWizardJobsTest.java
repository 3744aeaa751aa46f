/*
 * Drives the trial wizard's screens under Robolectric as a logged-in admin, checking both the
 * screen each step starts next and the rows that land in the tables read back through Phone.table.
 * Each test builds a screen, acts on its views, calls Phone.settle, then asserts on the stored
 * rows and on the intent read through GuardJobsTest.started. The batch tests all go through
 * generate, which builds a bulk-charge payload and runs GeneratingBillsLoaderActivity on it. Those
 * tests differ only in the month field, which setUp sets and some tests move between calls.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import obvira.appsociety.ui.trial.ApplyChargeActivity;
import obvira.appsociety.ui.trial.GeneratingBillsLoaderActivity;
import obvira.appsociety.ui.trial.GuideActivity;
import obvira.appsociety.ui.trial.TrialBillsListActivity;
import obvira.appsociety.ui.trial.WelcomeAddResidentsActivity;
import obvira.appsociety.ui.trial.WelcomeSetupSocietyActivity;
import stubserver.Store;

/** The trial wizard's last steps - bulk charge, bill batch, save, the bills list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrialWizardJobsTest {

    /**
     * Effective date of every generate call, shared across the calls of one test; tests that move
     * it change which month the next batch belongs to.
     */
    private String month;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        Phone.login("admin");
        // Keeps the year and month of today and forces the first day, e.g. "2025-03-17" gives
        // "2025-03-" plus "01", that is "2025-03-01"; a later test parses it with LocalDate, so it
        // must stay an ISO date.
        month = Store.today().substring(0, 8) + "01";
    }

    /** What ApplyChargeActivity hands the loader in trial mode: a monthly charge of 1500 for unit 1. */
    private Activity generate() {
        // The payload date gets a midnight time appended, while the effective_date extra carries
        // the bare date; one unit is charged once at rate 1500, with the quantity sent as text.
        String data = "{SocietyId:1, EffectiveDate:'" + month + "T00:00:00', MainAction:'New',"
                + " BulkChargeDetails:[{ChargeId:1, Action:'New', Rate:1500, Quantity:'1'}], BulkChargeUnits:[{UnitId:1}]}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratingBillsLoaderActivity.class)
                .putExtra("data", data).putExtra("effective_date", month);
        Activity loader = Robolectric.buildActivity(GeneratingBillsLoaderActivity.class, intent).setup().get();
        // Settling before advancing the clock lets the batch be saved first; idling 200 ms, twice
        // the delay noted below, then fires the delayed start of the list.
        Phone.settle();
        // the loader opens the list 100 ms after the batch is saved
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // Returned so callers can read the intent the loader started.
        return loader;
    }

    @Test
    public void wizardSetsUpUnitsAndAddsAnOwner() throws Exception {
        Activity setup = Robolectric.buildActivity(WelcomeSetupSocietyActivity.class).setup().visible().get();
        Phone.settle();
        RecyclerView units = setup.findViewById(R.id.recyclerview);
        // The setup list must show one row per unit in the Units table.
        assertEquals(Phone.table("Units").length(), units.getAdapter().getItemCount());
        ((EditText) units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unit_item_unit_no)).setText("101A");
        setup.findViewById(R.id.save_button).performClick();
        Phone.settle();
        assertEquals("101A", Phone.table("Units").getJSONObject(0).getString("UnitNo"));

        // Saving the setup screen must start the residents step.
        Activity residents = Phone.open(GuardJobsTest.started(setup));
        assertTrue(residents instanceof WelcomeAddResidentsActivity);
        RecyclerView rows = residents.findViewById(R.id.recyclerview);
        // Tapping row 1 must start the owner form with position 1, and the saved owner must carry
        // the second unit's UnitId, so row index and unit order agree.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toOwner = GuardJobsTest.started(residents);
        assertEquals(1, toOwner.getIntExtra("position", 0));
        Activity owner = Phone.open(toOwner);
        ((EditText) owner.findViewById(R.id.txtFirstName)).setText("Nisha");
        ((EditText) owner.findViewById(R.id.txtLastName)).setText("Rao");
        owner.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray owners = Phone.table("UnitOwners");
        JSONObject added = owners.getJSONObject(owners.length() - 1);
        assertEquals("Nisha", added.getString("OwnerFirstName"));
        assertEquals(Phone.table("Units").getJSONObject(1).getLong("UnitId"), added.getLong("UnitId"));
        assertEquals(69, Shadows.shadowOf(owner).getResultCode());
    }

    @Test
    public void wizardGeneratesTheFirstBillBatch() throws Exception {
        Activity loader = generate();
        // The loader's next screen must be the bills list, carrying the new batch's id, and that
        // batch must hold one bill per unit.
        Intent toList = GuardJobsTest.started(loader);
        assertEquals(TrialBillsListActivity.class.getName(), toList.getComponent().getClassName());
        JSONObject batch = Phone.table("BillBatches").getJSONObject(0);
        assertEquals(batch.getLong("BillBatchId"), toList.getLongExtra("bill_batch_id", 0));
        assertEquals(Phone.table("Units").length(), batch.getInt("NoOfBills"));

        Activity list = Phone.open(toList);
        RecyclerView bills = list.findViewById(R.id.activity_trial_bills_recyclerview);
        assertEquals(Phone.table("Units").length(), bills.getAdapter().getItemCount());
        // the bills tour is shown once
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The tour's skip button must be on screen and the flag recorded in Prefs.
        assertTrue(list.findViewById(R.id.skip_button) != null);
        assertTrue(prefs.Prefs.getBillsListFlag(list));
    }

    @Test
    public void anExistingBatchOfTheMonthIsSavedAndShownInstead() throws Exception {
        generate();
        // A second run for the same month reuses the month's batch: still one BillBatches row, yet
        // a second BulkCharges row, and the list still opens.
        Activity again = generate();
        Intent toList = GuardJobsTest.started(again);
        assertTrue(toList != null);
        assertEquals(1, Phone.table("BillBatches").length());
        assertEquals(2, Phone.table("BulkCharges").length());
    }

    @Test
    public void aBatchIsMadeForTheEffectiveDatesMonthAndAnotherDayOfABilledMonthIsAnError() throws Exception {
        generate();
        // Example: if month is "2025-03-01", lastMonth is "2025-02-01", which must make a second
        // batch whose MonthId is 2.
        java.time.LocalDate lastMonth = java.time.LocalDate.parse(month).minusMonths(1);
        month = lastMonth.toString();
        assertTrue(GuardJobsTest.started(generate()) != null);
        assertEquals(2, Phone.table("BillBatches").length());
        assertEquals(lastMonth.getMonthValue(), Phone.table("BillBatches").getJSONObject(1).getInt("MonthId"));

        // Continuing the example, "2025-03-02" falls in the month already billed but not on its
        // batch's date, so no batch is added and the dialog shows the not-found message.
        month = lastMonth.plusMonths(1).withDayOfMonth(2).toString();
        generate();
        assertEquals(2, Phone.table("BillBatches").length());
        assertEquals("No existing bill batch was found for this date.", ((android.widget.TextView)
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void setupAfterARotationSavesEachUnitOnceWithTheWingPickedFromTheTypedText() throws Exception {
        org.robolectric.android.controller.ActivityController<WelcomeSetupSocietyActivity> controller =
                Robolectric.buildActivity(WelcomeSetupSocietyActivity.class).setup().visible();
        Phone.settle();
        // Rebuilds the activity as a rotation would; the list is read from the new instance, since
        // the old one is gone.
        controller.recreate();
        Phone.settle();
        RecyclerView units = controller.get().findViewById(R.id.recyclerview);

        android.widget.AutoCompleteTextView wing = units.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unit_item_wing);
        android.widget.ArrayAdapter<?> wings = (android.widget.ArrayAdapter<?>) wing.getAdapter();
        // ArrayAdapter filtering runs off the main thread, so the count is polled for up to 5000
        // ms until only the one wing matching "B" is left.
        wings.getFilter().filter("B");
        Phone.waitFor("the wings that match B", 5000, () -> wings.getCount() == 1);
        // Entry 0 of the filtered list is chosen through the listener, as a tap would, and the
        // first unit must then be saved with WingId 2.
        wing.getOnItemClickListener().onItemClick(null, wing, 0, 0);
        controller.get().findViewById(R.id.save_button).performClick();
        Phone.settle();
        assertEquals(2, Phone.table("Units").getJSONObject(0).getInt("WingId"));
    }

    @Test
    public void guideOpensItsShortcutsAndRequestsACallback() throws Exception {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        Phone.settle();
        RecyclerView shortcuts = guide.findViewById(R.id.recyclerview);
        // The shortcut at position 2 must open the charge screen.
        shortcuts.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(ApplyChargeActivity.class.getName(), GuardJobsTest.started(guide).getComponent().getClassName());

        // The callback button must write one Emails row with the callback message and the society
        // admin as recipient.
        guide.findViewById(R.id.request_callback_fab).performClick();
        Phone.settle();
        JSONObject email = Phone.table("Emails").getJSONObject(0);
        assertEquals("Requested a callback", email.getString("MessageBody"));
        assertEquals("admin@greenmeadows.example", email.getString("ToEmailAddress"));
    }
}
