/*
 * Checks the vehicle search screen as an admin: the list fills with two vehicles, a typed query
 * narrows it, and the PDF menu item stores a report request in PdfRequests.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchVehiclesTest {

    @Before
    public void setUp() {
        TestSession.login("admin");
    }

    @Test
    public void vehiclesAreListedSearchedAndReported() throws Exception {
        Intent intent = new Intent().putExtra("Label", "Vehicle Report");
        SearchVehicles screen = Robolectric.buildActivity(SearchVehicles.class, intent).setup().get();
        Phone.settle();
        ListView list = screen.findViewById(R.id.lvVehicles);
        assertEquals(2, list.getAdapter().getCount());

        // A lower-case part of a registration number still matches, so the query cd56 keeps only
        // the row whose number contains CD56.
        screen.onQueryTextChange("cd56");
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MH14CD5678", ((JSONObject) list.getAdapter().getItem(0)).getString("VehicleRegnNo"));

        shadowOf(screen).clickMenuItem(R.id.action_pdf);
        Phone.settle();
        // The stored report request names the vehicle report as its input type and is addressed to
        // the admin account's email.
        JSONObject request = Phone.table("PdfRequests").getJSONObject(0);
        assertEquals("vehiclereport", request.getString("PDFInputType"));
        assertEquals("admin@greenmeadows.example", request.getString("EmailTo"));
    }
}
