package obvira.appsociety;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 13 job 5: a unit's interest overrides for the current year; one deleted. */
@RunWith(RobolectricTestRunner.class)
public class InterestOverrideTest {

    @Test
    public void listsEditsAndDeletesAnOverride() throws Exception {
        TestSession.login("admin");
        String auth = "?_SocietyId=1&_AuthToken=" + MyApplication.authToken;
        Phone.api("POST", "/api/interestoverride" + auth, new JSONObject().put("UnitId", 1).put("UnitNo", "101")
                .put("FYId", MyApplication.currentFinancialYear.getString("FYId")).put("BillDate", "2026-04-05")
                .put("Principal", "2875").put("Interest", "40").put("InterestArrear", "0"));
        InterestOverride overrides = Robolectric.buildActivity(InterestOverride.class).setup().get();
        ListView list = overrides.findViewById(R.id.lvInterest);
        Phone.waitFor("overrides", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        MyApplication.selectedRecord = (JSONObject) list.getAdapter().getItem(0);
        overrides.onContextItemSelected(BillBatchTest.rowItem("Edit", 0, list.getAdapter().getItemId(0)));
        android.app.Activity form = Phone.open(org.robolectric.Shadows.shadowOf(overrides).getNextStartedActivity());
        assertEquals("A/101", StartJobsTest.text(form, R.id.spnUnit));
        StartJobsTest.type(form, R.id.txtInterest, "55");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals("55", Phone.table("InterestOverrides").getJSONObject(0).getString("Interest"));

        overrides.onContextItemSelected(BillBatchTest.rowItem("Delete", 0, list.getAdapter().getItemId(0)));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(0, Phone.table("InterestOverrides").length());
        assertEquals(0, list.getAdapter().getCount());
    }
}
