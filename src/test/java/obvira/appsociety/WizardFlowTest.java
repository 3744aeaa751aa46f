/*
 * Robolectric tests of the trial setup wizard for a new society: the admin home's welcome prompt
 * and guide card, the residents-to-charges-to-bills path, and the final trial bill that ends the
 * wizard and offers a callback. Screens are chained by taking each started intent and opening it
 * with Phone.open, and sheets and dialogs are found by their fragment tags. session signs in as
 * admin and picks the current financial year, which later API bodies read. frames idles the main
 * looper so delayed work can run.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sheet.BillBatchDoneSheet;
import app.sheet.SetupPromptSheet;
import obvira.appsociety.ui.AdminActivity;
import obvira.appsociety.ui.shared.UnitSelectorActivity;
import obvira.appsociety.ui.trial.ApplyChargeActivity;
import obvira.appsociety.ui.trial.GeneratingBillsLoaderActivity;
import obvira.appsociety.ui.trial.GuideActivity;
import obvira.appsociety.ui.trial.TrialBillsListActivity;
import obvira.appsociety.ui.trial.WelcomeAddResidentsActivity;
import obvira.appsociety.ui.trial.WelcomeSetupSocietyActivity;
import obvira.appsociety.ui.trial.fragments.WizardFinishFullScreenDialog;
import prefs.Prefs;
import stubserver.Store;

/** The trial wizard of a new society (DealStatus 0) from the admin home to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WizardFlowTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /**
     * Scans every financial year and keeps the last one whose IsCurrent is "true"; if none match,
     * currentFinancialYear is left as it was.
     */
    private static void session() throws Exception {
        Phone.login("admin");
        JSONArray years = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
        for (int i = 0; i < years.length(); i++)
            if (years.getJSONObject(i).optString("IsCurrent").equals("true")) MyApplication.currentFinancialYear = years.getJSONObject(i);
    }

    private static void frames(long ms) {
        // Idles the main looper for the given time so posts delayed up to then run, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Phone.settle();
    }

    @Test
    public void theNewSocietysHomePromptsTheWizardThenOffersTheGuide() {
        AdminActivity home = AdminJobsTest.home();
        // The welcome sheet is shown on the new society's first home; its right button starts the
        // society setup screen.
        DialogFragment prompt = Phone.shown(home, "WELCOME_BOTTOM_SHEET");
        assertTrue(prompt instanceof SetupPromptSheet);
        prompt.requireView().findViewById(R.id.welcome_btn_right).performClick();
        assertEquals(WelcomeSetupSocietyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A second home does not show the prompt again, and its wizard card reads Guide instead.
        AdminActivity again = AdminJobsTest.home();
        assertTrue(Phone.shown(again, "WELCOME_BOTTOM_SHEET") == null);
        assertEquals("Guide", ((TextView) again.findViewById(R.id.wizard_card_title)).getText().toString());
        again.findViewById(R.id.wizard_card).performClick();
        // The guide is started for a result, so its intent comes from the for-result queue.
        assertEquals(GuideActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void residentsLeadToTrialChargesOnTheUnitsPickedAndTheirBills() throws Exception {
        session();
        MyApplication.addedOwnerCount = 1;
        String flow = Phone.api("GET", "/api/trialflow?_SocietyId=1&_AuthToken=" + MyApplication.authToken, null).toString();
        // The residents screen gets the trial-flow JSON from the stub server as its Units extra.
        Activity residents = Phone.open(new Intent(RuntimeEnvironment.getApplication(), WelcomeAddResidentsActivity.class).putExtra("Units", flow));
        Phone.shown(residents, "CHARGES_BTM_SHEET").requireView().findViewById(R.id.welcome_btn_right).performClick();
        Intent toCharges = GuardJobsTest.started(residents);
        // The charges screen must be opened in trial mode.
        assertTrue(toCharges.getBooleanExtra("trial", false));

        ApplyChargeActivity charges = (ApplyChargeActivity) Phone.open(toCharges);
        // In trial mode the up arrow is off, so the masked display option is 0.
        assertEquals(0, charges.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        TextInputLayout unitsField = charges.findViewById(R.id.charges_units);
        unitsField.getEditText().performClick();
        Intent toUnits = shadowOf(charges).getNextStartedActivityForResult().intent;
        UnitSelectorActivity selector = Robolectric.buildActivity(UnitSelectorActivity.class, toUnits).setup().visible().get();
        // Select-all is tapped three times around the 202 filter; the second tap leaves no unit
        // selected, and the text checked later shows that the final selection covers every unit of
        // the table, not only the filtered ones.
        selector.findViewById(R.id.llSelectAll).performClick();
        selector.onQueryTextChange("202");
        // Waits up to 5000 ms until the filter shows fewer than 6 units.
        Phone.waitFor("the units that match 202", 5000, () -> ((android.widget.ListView) selector.findViewById(R.id.lvUnits)).getCount() < 6);
        selector.findViewById(R.id.llSelectAll).performClick();
        assertEquals(0, MyApplication.selectedUnits.length());
        selector.findViewById(R.id.llSelectAll).performClick();
        selector.findViewById(R.id.btnSubmit).performClick();
        assertTrue(selector.isFinishing());
        // The selector's result is passed to the charges screen by hand.
        shadowOf(charges).receiveResult(toUnits, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        int units = Phone.table("Units").length();
        assertEquals(units + " selected units", unitsField.getEditText().getText().toString());

        TextInputLayout rate = charges.findViewById(R.id.charges_rate_amount);
        // A lone dot is rejected as a rate, with the message shown in a dialog; 1500 is then
        // accepted.
        rate.getEditText().setText(".");
        charges.findViewById(R.id.apply_charge_button).performClick();
        assertEquals("Monthly rate amount must be a valid number", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        rate.getEditText().setText("1500");
        charges.findViewById(R.id.apply_charge_button).performClick();
        Intent toLoader = GuardJobsTest.started(charges);
        // Applying the charge finishes the charges screen and starts the bill loader.
        assertTrue(charges.isFinishing());
        Activity loader = Phone.open(toLoader);
        // Idling 200 ms lets the loader move on to the bills list.
        frames(200);
        Intent toList = GuardJobsTest.started(loader);
        assertEquals(TrialBillsListActivity.class.getName(), toList.getComponent().getClassName());

        // One bulk charge covers every unit at rate 1500, and the batch holds one bill per unit.
        JSONObject charge = Phone.table("BulkCharges").getJSONObject(0);
        assertEquals(units, charge.getJSONArray("BulkChargeUnits").length());
        assertEquals(1500, charge.getJSONArray("BulkChargeDetails").getJSONObject(0).getDouble("Rate"), 0.001);
        assertEquals(units, Phone.table("BillBatches").getJSONObject(0).getInt("NoOfBills"));
    }

    @Test
    public void aTrialBillEndsTheWizardAndTheHomeOffersACallback() throws Exception {
        session();
        // Both flags are set before the bills list opens.
        Prefs.setWizardStarted(RuntimeEnvironment.getApplication(), true);
        Prefs.setTourFlag(RuntimeEnvironment.getApplication(), true);
        String token = "?_SocietyId=1&_AuthToken=" + MyApplication.authToken;
        // A bill batch for month 4 dated today is created, then sent back by id with PUT before
        // the list opens.
        JSONObject batch = Phone.api("POST", "/api/billbatch" + token, new JSONObject().put("SocietyId", 1)
                .put("FYId", MyApplication.currentFinancialYear.get("FYId")).put("MonthId", 4).put("BillDate", Store.today()).put("DueDate", Store.today()).put("ShowDueDate", Store.today()))
                .getJSONArray("BillBatches").getJSONObject(0);
        Phone.api("PUT", "/api/billbatch" + token, new JSONObject().put("BillBatchId", batch.get("BillBatchId")));

        Activity list = Phone.open(new Intent(RuntimeEnvironment.getApplication(), TrialBillsListActivity.class)
                .putExtra("bill_batch_id", batch.getLong("BillBatchId")));
        RecyclerView bills = list.findViewById(R.id.activity_trial_bills_recyclerview);
        bills.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity bill = Phone.open(GuardJobsTest.started(list));
        // Lets the bill screen's delayed work run before skip is pressed.
        frames(100);
        bill.findViewById(R.id.skip_button).performClick();
        DialogFragment done = Phone.shown(bill, "FINAL_SHEET");
        assertTrue(done instanceof BillBatchDoneSheet);
        done.requireView().findViewById(R.id.welcome_btn_right).performClick();
        // Confirming the final sheet clears the pending setup and finishes the bill screen, which
        // starts the home.
        assertFalse(Prefs.isSetupPending(bill));
        assertTrue(bill.isFinishing());

        Activity home = Phone.open(GuardJobsTest.started(bill));
        // The home shows the wizard-finish dialog; its callback button stores one email to the
        // society admin and shows a confirmation text.
        DialogFragment finish = Phone.shown(home, "final_fsd");
        assertTrue(finish instanceof WizardFinishFullScreenDialog);
        finish.requireView().findViewById(R.id.request_callback_button).performClick();
        Phone.settle();
        assertEquals("admin@greenmeadows.example", Phone.table("Emails").getJSONObject(0).getString("ToEmailAddress"));
        assertTrue(Phone.texts(home).contains("Request received"));
    }
}
