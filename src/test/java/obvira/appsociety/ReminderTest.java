/*
 * Opens a new reminder from the Reminder screen's menu and saves it twice with the same cut-off.
 * The check is that nothing is stored until the confirmation field holds exactly YES.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Payment reminders are sent only after YES is typed. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void sendsAReminderAfterConfirmation() throws Exception {
        TestSession.login("admin");
        Reminder reminders = Robolectric.buildActivity(Reminder.class).setup().get();
        Phone.settle();
        // The menu item is dispatched straight to onOptionsItemSelected rather than through a menu
        // click.
        reminders.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_reminder));
        Intent next = shadowOf(reminders).getNextStartedActivity();
        ReminderDetails details = Robolectric.buildActivity(ReminderDetails.class, next).setup().get();
        ((EditText) details.findViewById(R.id.txtCutOff)).setText("1000");
        ((EditText) details.findViewById(R.id.txtConfirm)).setText("yes");
        // Lowercase "yes" must be rejected, so the check is case-sensitive and PaymentReminders
        // stays empty.
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(0, Phone.table("PaymentReminders").length());

        ((EditText) details.findViewById(R.id.txtConfirm)).setText("YES");
        // The same form is saved again, and CutOffAmount comes back as the string "1000".
        details.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        JSONObject sent = Phone.table("PaymentReminders").getJSONObject(0);
        assertEquals("1000", sent.getString("CutOffAmount"));
    }
}
