package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A member reports a payment; the office captures (posts) a reported one. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Test
    public void memberReportsAPayment() throws Exception {
        TestSession.login("owner");
        MyPayments payments = Robolectric.buildActivity(MyPayments.class).setup().get();
        Phone.settle();
        payments.findViewById(R.id.add_payment_fab).performClick();
        Intent next = shadowOf(payments).getNextStartedActivity();
        MyPaymentsDetails details = Robolectric.buildActivity(MyPaymentsDetails.class, next).setup().get();
        ((EditText) details.findViewById(R.id.txtRefNo)).setText("UTR123");
        ((EditText) details.findViewById(R.id.txtPaymentAmount)).setText("2875");
        ((TextView) details.findViewById(R.id.txtPaymentDate)).setText(
                new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date()));
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONObject stored = Phone.table("UnitPayments").getJSONObject(0);
        assertEquals("Reported", stored.getString("PmtStatusDesc"));
        assertEquals("2875", stored.getString("PaymentAmount"));
        assertEquals(1, ((ListView) payments.findViewById(R.id.lvpayment)).getAdapter().getCount());
    }

    @Test
    public void officeCapturesAReportedPayment() throws Exception {
        TestSession.login("admin");
        String fy = MyApplication.currentFinancialYear.getString("FYId");
        Phone.api("POST", "/api/unitpayment?_SocietyId=1&_AuthToken=" + MyApplication.authToken, new JSONObject().put("UnitId", 1)
                .put("FYId", fy).put("UserModeId", 3).put("RefNo", "UTR9").put("PaymentAmount", "500").put("PaymentDate", "2026-04-10"));
        UnitPayments payments = Robolectric.buildActivity(UnitPayments.class).setup().get();
        ListView list = payments.findViewById(R.id.lvpayment);
        Phone.waitFor("payments", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        MyApplication.selectedRecord = (JSONObject) list.getAdapter().getItem(0);
        payments.onContextItemSelected(BillBatchTest.rowItem("Post", 0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("Captured", Phone.table("UnitPayments").getJSONObject(0).getString("PmtStatusDesc"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
