package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obvira.appsociety.ui.owner.OwnerMainActivity;

/** Owner home: from the launcher as an owner, its four tabs and their menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnerHomeTest {

    @Before
    public void setUp() {
        Phone.start();
        Phone.restore("owner");
    }

    /** Launches the app and follows the screens it opens until the owner home. */
    static Activity home() throws Exception {
        Activity activity = Robolectric.buildActivity(obvira.appsociety.ui.MainActivity.class).setup().visible().get();
        Phone.settle();
        for (int hop = 0; hop < 5 && !(activity instanceof OwnerMainActivity); hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull("the launcher stopped at " + activity.getClass().getName(), next);
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            Phone.settle();
        }
        return activity;
    }

    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row (or card) holding the text. */
    static void click(Activity activity, String text) {
        View v = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Phone.settle();
    }

    static void tab(Activity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.owner_bottom_nav)).setSelectedItemId(itemId);
        Phone.settle();
    }

    @Test
    public void homeShowsUnitsOutstandingsAndVehiclesAndPaysOnlineOnceSettingsAreIn() throws Exception {
        Activity home = home();
        Phone.waitFor("the vehicles", 5000, () -> Phone.texts(home).contains("MH12AB1234"));
        List<String> texts = Phone.texts(home);
        assertTrue(texts.toString(), texts.contains("A/101 (950 Sq Ft) (Residential)"));
        assertTrue(texts.toString(), texts.contains("Rs. 2,500"));
        // the home asks for the society settings that gate the Accounts menu
        assertNotNull(MyApplication.settingsData);
        click(home, "Pay Online");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(obvira.appsociety.ui.online_payments.OnlinePayment.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRenterWithoutVehiclesIsToldSo() throws Exception {
        Phone.restore("renter");
        Activity home = home();
        Phone.waitFor("the vehicles", 5000, () -> Phone.texts(home).contains("No vehicles registered for your units"));
    }

    @Test
    public void outstandingCardsOpenTheUnitLedgerAndBills() throws Exception {
        Activity home = home();
        click(home, "My Ledger");
        Intent ledger = shadowOf(home).getNextStartedActivity();
        assertEquals(MyLedgerView.class.getName(), ledger.getComponent().getClassName());
        assertEquals("1", ledger.getStringExtra("SelectedUnitId"));
        click(home, "My Bill");
        assertEquals(Bill.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mySocietyTabOpensItsSectionsByRight() throws Exception {
        Activity home = home();
        tab(home, R.id.item_owner_my_society_nav);
        click(home, "Notice Board");
        assertEquals(Notice.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the owner has no right on the society directory (SD)
        click(home, "Society Directory");
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void notificationsTabListsTheUsersNotifications() throws Exception {
        Activity home = home();
        tab(home, R.id.item_owner_notifications_nav);
        Phone.waitFor("the notifications", 5000, () -> Phone.texts(home).contains("Green Meadows: Meeting Notice"));
        assertTrue(Phone.texts(home).contains("Welcome"));
    }

    @Test
    public void profileTabShowsTheUserAndLogsOut() throws Exception {
        Activity home = home();
        tab(home, R.id.item_owner_profile_nav);
        assertTrue(Phone.texts(home).contains("owner"));
        click(home, "Log Out");
        assertTrue(home.isFinishing());
        assertFalse(java.util.Arrays.asList(home.fileList()).contains("USR_DEF.txt"));
    }
}
