/*
 * Online payment tests from the owner home, run on a fixed small-screen configuration. Setup
 * starts the app with the owner session restored. payOnline opens the payment screen from the
 * home, waits until the amount and the UPI mode appear, and checks that net banking is absent;
 * review taps a mode and opens the screen that tap starts. The tests follow the review for UPI and
 * for a collect-request mode, where the pay button ends in a cancelled toast or a not-received
 * toast. They also check that a mobile number with a dash still reaches the review, and use the
 * past-payments page to open a receipt, recheck a NEW payment and delete it.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvira.appsociety.ui.online_payments.OnlinePayment;
import obvira.appsociety.ui.online_payments.OnlinePaymentReceipt;

/** Online payment from the owner home: the gateways answer unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlinePaymentTest {

    @Before
    public void setUp() {
        Phone.start();
        Phone.restore("owner");
    }

    static Activity payOnline() throws Exception {
        Activity pay = OwnerJobsTest.open(OwnerHomeTest.home(), "Pay Online");
        assertTrue(pay instanceof OnlinePayment);
        // Both the due amount and a mode must be on screen before any mode is tapped, so the
        // condition checks the texts for both.
        Phone.waitFor("the amount and the modes", 5000, () -> Phone.texts(pay).contains("2500") && Phone.texts(pay).contains("UPI"));
        // only the modes of the mobile platform are offered
        assertTrue(!Phone.texts(pay).contains("Net banking"));
        return pay;
    }

    /** Taps a payment mode and opens the review the payment request leads to. */
    static Activity review(Activity pay, String mode) throws Exception {
        OwnerHomeTest.click(pay, mode);
        // The intent opened here is the one that the mode tap started.
        return Phone.open(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void payingTheUnitsDuesRecordsThePaymentAndTheGatewayAnswersUnpaid() throws Exception {
        Activity review = review(payOnline(), "UPI");
        assertTrue(review instanceof OnlinePaymentReview);
        JSONArray payments = Phone.table("BillPayments");
        // The payment just recorded is the last BillPayments row: its status is NEW and its amount
        // is stored as the string 2500.0.
        JSONObject payment = payments.getJSONObject(payments.length() - 1);
        assertEquals("NEW", payment.getString("Status"));
        assertEquals("2500.0", payment.getString("Amount"));
        // the review shows the payment the payment screen recorded (one hand-off name)
        assertTrue(Phone.texts(review).contains(payment.getString("RefNo")));
        // The review shows the figure 2529.5, the same one the receipt shows later.
        assertTrue(Phone.texts(review).contains("2529.5"));

        review.findViewById(R.id.btnPay).performClick();
        Phone.settle();
        // With the gateway answering unpaid, the review shows a cancelled toast and starts no
        // activity.
        assertEquals("Payment cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(review).getNextStartedActivity());
    }

    @Test
    public void aMobileNumberWrittenWithADashStillLeadsToTheReview() throws Exception {
        Activity pay = payOnline();
        ((android.widget.EditText) pay.findViewById(R.id.txtMobile)).setText("98111-11111");
        assertTrue(review(pay, "UPI") instanceof OnlinePaymentReview);
    }

    @Test
    public void googlePayCollectRequestIsSentButNoPaymentIsReceived() throws Exception {
        Activity review = review(payOnline(), "Google Pay");
        review.findViewById(R.id.btnPay).performClick();
        Phone.settle();
        Dialog status = ShadowDialog.getLatestDialog();
        // The status text is read from the review while the dialog is showing; the dialog's
        // positive button then leads to the not-received toast.
        assertTrue(Phone.texts(review).contains("PAYMENT REQUEST SENT"));
        ((androidx.appcompat.app.AlertDialog) status).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We haven't received the payment"));
    }

    @Test
    public void pastPaymentsOpenAReceiptRecheckStatusAndDelete() throws Exception {
        Activity pay = payOnline();
        ((ViewPager) pay.findViewById(R.id.container)).setCurrentItem(1);
        Phone.settle();
        ListView list = pay.findViewById(R.id.lvpayment);
        Phone.waitFor("the past payments", 5000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Measuring and laying out the list creates its child views, which getChildAt and the row
        // buttons below need; without layout getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        // Row 1 is the completed payment and opens a receipt; row 0 is the NEW one used below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity receipt = Phone.open(shadowOf(pay).getNextStartedActivity());
        assertTrue(receipt instanceof OnlinePaymentReceipt);
        assertTrue(Phone.texts(receipt).toString(), Phone.texts(receipt).contains("Received Rs. 2529.5"));

        // the NEW payment: its status is checked again and, still new, it goes back to the review
        list.getChildAt(0).findViewById(R.id.imgRetry).performClick();
        Phone.settle();
        // The retry leads back to the review because the payment is still NEW.
        Intent again = shadowOf(pay).getNextStartedActivity();
        assertEquals(OnlinePaymentReview.class.getName(), again.getComponent().getClassName());

        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        Phone.settle();
        // Deleting row 0 leaves one stored payment and one list row.
        assertEquals(1, Phone.table("BillPayments").length());
        assertEquals(1, list.getAdapter().getCount());
    }
}
