package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

import obvira.appsociety.ui.amenitites.AmenitiesActivity;
import obvira.appsociety.ui.vehicles.VehicleMovementLogActivity;

/** Owner jobs reached from the home: vehicle log, amenity bookings, push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnerJobsTest {

    @Before
    public void setUp() {
        Phone.start();
        Phone.restore("owner");
    }

    /** Clicks the home row with this text and opens the screen it starts. */
    static Activity open(Activity home, String text) throws Exception {
        Phone.waitFor(text, 5000, () -> Phone.texts(home).contains(text));
        OwnerHomeTest.click(home, text);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        Phone.settle();
        return a;
    }

    @Test
    public void vehicleRowOpensTheBarrierLogOfTheLastSevenDays() throws Exception {
        Activity log = open(OwnerHomeTest.home(), "MH12AB1234");
        assertTrue(log instanceof VehicleMovementLogActivity);
        RecyclerView list = log.findViewById(R.id.activity_vehicle_moment_recycler_view);
        Phone.waitFor("the log", 5000, () -> list.getAdapter() != null);
        // the seed has three entries; the one of 30 days ago is outside the window
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(log).contains("MH12AB1234"));
    }

    /** Opens the new-booking form and waits for its slots. */
    static DialogFragment newBooking(Activity amenities) {
        amenities.findViewById(R.id.amenities_add_booking_fab).performClick();
        DialogFragment form = Phone.shown(amenities, "new_booking");
        Phone.waitFor("the slots", 5000, () -> form.getView() != null
                && "Morning".equals(((android.widget.TextView) form.getView().findViewById(R.id.dropdown_slot)).getText().toString()));
        return form;
    }

    /** Picks the end time (the picker's part) and saves the form. */
    static void book(DialogFragment form) {
        ((com.google.android.material.textfield.TextInputLayout) form.getView().findViewById(R.id.new_booking_time_to_txt_layout))
                .getEditText().setText("23:00");
        form.getView().findViewById(R.id.fragment_new_booking_save_button).performClick();
    }

    @Test
    public void bookingASlotSavesItAndListsIt() throws Exception {
        Activity amenities = open(OwnerHomeTest.home(), "Amenity Bookings");
        assertTrue(amenities instanceof AmenitiesActivity);
        Phone.waitFor("the amenities", 5000, () -> Phone.texts(amenities).contains("Clubhouse"));
        assertTrue(Phone.texts(amenities).contains("No bookings in these dates"));

        book(newBooking(amenities));
        Phone.settle();

        JSONArray bookings = Phone.table("AmenityBookings");
        assertEquals(1, bookings.length());
        assertEquals("1", bookings.getJSONObject(0).optString("AmenitySlotId"));
        assertEquals(500, bookings.getJSONObject(0).optDouble("ChargeAmount"), 0.001);
        RecyclerView list = amenities.findViewById(R.id.amenities_recycler_view);
        Phone.waitFor("the new booking", 5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // a booking opens read-only
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.getChildAt(0).performClick();
        DialogFragment details = Phone.shown(amenities, "new_booking");
        assertTrue(details instanceof app.booking.BookingDetailsFragment);
        assertEquals("23:00", ((com.google.android.material.textfield.TextInputLayout) details.getView()
                .findViewById(R.id.new_booking_time_to_txt_layout)).getEditText().getText().toString());
    }

    @Test
    public void aFullSlotIsRefused() throws Exception {
        Activity amenities = open(OwnerHomeTest.home(), "Amenity Bookings");
        Phone.waitFor("the amenities", 5000, () -> Phone.texts(amenities).contains("Clubhouse"));
        for (int i = 0; i < 2; i++) {
            book(newBooking(amenities));
            Phone.settle();
        }
        // the morning slot takes one booking a day
        assertEquals(1, Phone.table("AmenityBookings").length());
        assertTrue(Phone.texts(amenities).contains("This slot is fully booked on that date"));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheInboxWhileTheAppIsVisible() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        data.putString("gcm.n.title", "Visitor Alert");
        data.putString("gcm.n.body", "Visitor Alert: a guest is at the gate");
        MyApplication.markVisible();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Visitor Alert", shadowOf(shown).getContentTitle().toString());
        assertEquals("Visitor Alert: a guest is at the gate", shadowOf(shown).getBigText().toString()); // the expanded view shows the message
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertEquals(Notification.class.getName(), tap.getSavedIntent().getComponent().getClassName());

        MyApplication.markNotVisible();
        service.onMessageReceived(new RemoteMessage(data));
        android.app.Notification later = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(obvira.appsociety.ui.MainActivity.class.getName(), shadowOf(later.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onNewToken("token-1");
        assertEquals("token-1", MyApplication.pushToken);
    }
}
