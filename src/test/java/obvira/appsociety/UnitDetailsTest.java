/*
 * Exercises the UnitDetails screen for the first unit of the logged-in admin's society: its tabbed
 * lists, the context-menu actions on rows and the add and edit forms it starts. Each test acts on
 * the unit screen, uses next to open whichever form it started, fills and saves the form, then
 * checks both the Phone tables and UnitDetails' static adapters, so a saved form must update the
 * list the open screen shows. setUp puts the chosen unit in MyApplication.selectedUnit before
 * building the screen. The photo tests feed a picked image through Robolectric's content resolver
 * and the intent the screen started for a result.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnitDetailsTest {
    /**
     * Rebuilt in setUp for every test, so each test starts from a freshly created unit screen.
     */
    UnitDetails unit;

    @Before
    public void setUp() throws Exception {
        TestSession.login("admin");
        // The first unit of the stored society data is assigned to the shared static before the
        // screen is built.
        MyApplication.selectedUnit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(0);
        unit = Robolectric.buildActivity(UnitDetails.class).setup().get();
        Phone.settle();
    }

    /** Opens the next screen the unit screen started. */
    <T extends Activity> T next(Class<T> type) {
        // Robolectric removes the intent it returns from its queue, so each call sees the next
        // start; with nothing new started it returns null and the following line fails.
        Intent intent = shadowOf(unit).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Phone.settle();
        return screen;
    }

    @Test
    public void unitShowsItsListsAndAddsAVehicle() throws Exception {
        // The summary line joins the unit's fields, each in brackets, separated by two spaces.
        assertEquals("[A/101]  [950 Sq Ft]  [2 BHK]  [Residential]", ((TextView) unit.findViewById(R.id.txtUnitDetails)).getText().toString());
        assertEquals(1, UnitDetails.ownerAdapter.getCount());
        assertEquals(1, UnitDetails.chargeAdapter.getCount());
        ((ViewPager) unit.findViewById(R.id.container)).setCurrentItem(3);
        Phone.settle();
        assertEquals(1, UnitDetails.vehicleAdapter.getCount());

        shadowOf(unit).clickMenuItem(R.id.action_new_vehicle);
        UnitVehicleDetails form = next(UnitVehicleDetails.class);
        ((EditText) form.findViewById(R.id.txtVehicleRegnNo)).setText("MH12ZZ0001");
        ((EditText) form.findViewById(R.id.txtMake)).setText("Honda");
        // pick also fires the dropdown listener, so the form sees the type chosen as if tapped
        // rather than just typed.
        TestSession.pick(form.findViewById(R.id.spnType), "2-Wheeler");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        // The table holds the vehicles of all units, three after the save, while the adapter holds
        // only this unit's, which grows from one to two.
        assertEquals(3, Phone.table("UnitVehicles").length());
        assertEquals("Honda", Phone.table("UnitVehicles").getJSONObject(2).getString("Make"));
        assertEquals(2, UnitDetails.vehicleAdapter.getCount());
    }

    @Test
    public void ownerEditIsSavedAndItsRowReplaced() throws Exception {
        // choose builds row 0's context menu, then selects "Edit" with that row's menu info, as a
        // long press and a tap would.
        TestSession.choose(unit, unit.findViewById(R.id.lvOwners), 0, "Edit");
        UnitOwnerDetails form = next(UnitOwnerDetails.class);
        EditText first = form.findViewById(R.id.txtFirstName);
        assertEquals("Ravi", first.getText().toString());
        first.setText("Ravindra");
        ((AutoCompleteTextView) form.findViewById(R.id.spnMemberClass)).setText("Associate Member", false);
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        assertEquals("Ravindra", Phone.table("UnitOwners").getJSONObject(0).getString("OwnerFirstName"));
        assertEquals("Ravindra", ((JSONObject) UnitDetails.ownerAdapter.getItem(0)).getString("OwnerFirstName"));
        // Reopening the edit form must show the saved member class, so the value survives the save
        // and the reload.
        TestSession.choose(unit, unit.findViewById(R.id.lvOwners), 0, "Edit");
        assertEquals("Associate Member", ((AutoCompleteTextView) next(UnitOwnerDetails.class).findViewById(R.id.spnMemberClass)).getText().toString());
    }

    @Test
    public void renterAddedWithItsDates() throws Exception {
        shadowOf(unit).clickMenuItem(R.id.action_new_renter);
        UnitRenterDetails form = next(UnitRenterDetails.class);
        ((TextView) form.findViewById(R.id.txtEffectiveDate)).setText("01/06/2024");
        ((TextView) form.findViewById(R.id.txtEndDate)).setText("31/05/2025");
        ((EditText) form.findViewById(R.id.txtFirstName)).setText("Kiran");
        ((EditText) form.findViewById(R.id.txtLastName)).setText("Rao");
        ((EditText) form.findViewById(R.id.txtMobile1)).setText("9800000301");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        JSONObject renter = Phone.table("UnitRenters").getJSONObject(1);
        assertEquals("Kiran", renter.getString("RenterFirstName"));
        assertEquals("1", renter.getString("UnitId"));
        assertEquals("2025-05-31", renter.getString("AgreementEndDate"));
    }

    @Test
    public void nomineeWithoutEndDatesIsSaved() throws Exception {
        shadowOf(unit).clickMenuItem(R.id.action_new_nominee);
        UnitNomineeDetails form = next(UnitNomineeDetails.class);
        TestSession.pick(form.findViewById(R.id.spnOwner), "Ravi Kulkarni");
        ((EditText) form.findViewById(R.id.txtNomineeName)).setText("Asha Kulkarni");
        ((TextView) form.findViewById(R.id.txtRelationship)).setText("Daughter");
        ((TextView) form.findViewById(R.id.txtNominationDate)).setText("01/01/2024");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        JSONObject nominee = Phone.table("UnitNominees").getJSONObject(1);
        assertEquals("Asha Kulkarni", nominee.getString("NomineeName"));
        // No end date is typed, so the stored NominationEndDate must be "1900-01-01".
        assertEquals("1900-01-01", nominee.getString("NominationEndDate"));
    }

    @Test
    public void unitChargeAddedFromTheSocietyRatesAndOneRateChanged() throws Exception {
        shadowOf(unit).clickMenuItem(R.id.action_new_charges);
        UnitChargeDetails form = next(UnitChargeDetails.class);
        ((TextView) form.findViewById(R.id.txtEffectiveDate)).setText("01/04/2025");
        ((TextView) ((android.view.ViewGroup) form.findViewById(R.id.tblCharges)).getChildAt(0).findViewById(R.id.txtRate)).setText("3"); // amount shown "2,850"
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        JSONObject charge = Phone.table("UnitCharges").getJSONObject(1);
        assertEquals("2025-04-01", charge.getString("EffectiveDate"));
        assertEquals(2, UnitDetails.chargeAdapter.getCount());
        ListView charges = unit.findViewById(R.id.lvCharges);
        // getView with a null convert view builds a fresh row for position 1; the list row and the
        // reopened edit form must both show the total as "INR 2850.0".
        assertEquals("INR 2850.0", ((TextView) charges.getAdapter().getView(1, null, charges).findViewById(R.id.txtTotalCharges)).getText().toString());
        TestSession.choose(unit, charges, 1, "Edit");
        assertEquals("INR 2850.0", ((TextView) next(UnitChargeDetails.class).findViewById(R.id.txtTotalCharges)).getText().toString());
    }

    @Test
    public void deleteAndRemoveImage() throws Exception {
        ((ViewPager) unit.findViewById(R.id.container)).setCurrentItem(4);
        Phone.settle();
        TestSession.choose(unit, unit.findViewById(R.id.lvNominees), 0, "Delete");
        Phone.settle();
        assertEquals(0, Phone.table("UnitNominees").length());
        // Deleting must empty both the stored nominees and the adapter of the open screen.
        assertEquals(0, UnitDetails.nomineeAdapter.getCount());

        Phone.table("UnitOwners");
        // JSONObject.put returns the same object, so selectedOwner is the adapter's row, now with
        // an image URL set.
        MyApplication.selectedOwner = ((JSONObject) UnitDetails.ownerAdapter.getItem(0)).put("ImageBaseURL", "https://files.society-backend.example/p.png");
        ((ViewPager) unit.findViewById(R.id.container)).setCurrentItem(0);
        Phone.settle();
        TestSession.choose(unit, unit.findViewById(R.id.lvOwners), 0, "Remove Image");
        Phone.settle();
        // Remove Image must leave ImageBaseURL as an empty string in the stored owner.
        assertEquals("", Phone.table("UnitOwners").getJSONObject(0).getString("ImageBaseURL"));
    }

    @Test
    public void aPickedPhotoThatGivesNoNameIsUploadedUnderItsOwn() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // Three bytes are enough here, since only the upload's file name is checked.
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Uri uri = Uri.parse("content://picker.test/photos/8");
        shadowOf(unit.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        ListView owners = unit.findViewById(R.id.lvOwners);
        // A long press on the owner's photo starts a picker for a result, which receiveResult
        // answers with the uri as data.
        owners.getAdapter().getView(0, null, owners).findViewById(R.id.imgOwner).performLongClick();
        shadowOf(unit).receiveResult(shadowOf(unit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Phone.settle();
        // No cursor is registered for this uri, so no display name is found, and the expected name
        // "8" is the uri's last path segment.
        assertEquals("8", Phone.table("Attachments").getJSONObject(0).getString("FileName"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a photo file that is not there decodes to no picture, as on a phone
    public void ownerPhotoPickedIsUploadedToTheOwner() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        // A real 12 by 8 PNG, so native graphics decode it and the shown bitmap's width can be
        // checked as 12.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(12, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        Uri uri = Uri.parse("content://picker.test/photos/7");
        shadowOf(unit.getContentResolver()).registerInputStream(uri, new FileInputStream(photo));
        // The cursor reports a first row and "ravi.jpg" for any column, so the display-name lookup
        // yields that name; close does nothing.
        shadowOf(unit.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "ravi.jpg"; }
            @Override public void close() { }
        });

        ListView owners = unit.findViewById(R.id.lvOwners);
        owners.getAdapter().getView(0, null, owners).findViewById(R.id.imgOwner).performLongClick();
        Intent pick = shadowOf(unit).getNextStartedActivityForResult().intent;
        shadowOf(unit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Phone.settle();

        JSONObject attachment = Phone.table("Attachments").getJSONObject(0);
        assertEquals("unitowner", attachment.getString("Source"));
        assertEquals("ravi.jpg", attachment.getString("FileName"));
        // The owner's image URL must equal the attachment's FileURL both in the table and in the
        // adapter row.
        assertEquals(attachment.getString("FileURL"), Phone.table("UnitOwners").getJSONObject(0).getString("ImageBaseURL"));
        assertEquals(attachment.getString("FileURL"), ((JSONObject) UnitDetails.ownerAdapter.getItem(0)).getString("ImageBaseURL"));

        // the 12x8 photo shows on the row and in "View Image"
        ImageView row = owners.getAdapter().getView(0, null, owners).findViewById(R.id.imgOwner);
        Phone.settle();
        assertEquals(12, ((BitmapDrawable) row.getDrawable()).getBitmap().getWidth());
        row.performClick();
        Phone.settle();
        // "View Image" opens a dialog; first searches its custom content depth-first for the
        // ImageView that shows the photo.
        ImageView viewed = TestSession.first(ShadowDialog.getLatestDialog().findViewById(android.R.id.custom), ImageView.class);
        assertEquals(12, ((BitmapDrawable) viewed.getDrawable()).getBitmap().getWidth());
    }
}
