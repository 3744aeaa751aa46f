/*
 * Tests the guard's screens from app launch. home() opens the launcher activity and follows each
 * activity it starts until none is left. The shared helpers home, started and newVisitorForm are
 * also called from CheckInJobsTest. The tests search visitors by phone on the home screen and fill
 * the new-visitor form, including its date and time pickers and a camera photo. They then check
 * the saved rows in the "Visitors" and "Attachments" tables. Phone.start() runs before each test,
 * and Phone.restore or Phone.login sets the user.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import obvira.appsociety.ui.security.SecurityActivity;
import stubserver.Store;

/** The guard's jobs: the home screen, its phone search, and checking in a new visitor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuardJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /** Starts the app from the launcher as the saved user and follows it to its home screen. */
    static Activity home(String user) throws Exception {
        Phone.restore(user);
        Activity activity = Phone.open(obvira.appsociety.ui.MainActivity.class);
        // Each opened activity may start another, for example the launcher handing over to the
        // guard's home. The loop opens them in turn and returns the last one once
        // getNextStartedActivity gives null.
        for (Intent next; (next = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Phone.open(next);
        }
        return activity;
    }

    static Intent started(Activity activity) {
        // Consumes the next started intent and gives null when the activity started none, which
        // searchNeedsTenDigits relies on.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static void search(Activity home, String phone) {
        ((TextInputLayout) home.findViewById(R.id.activity_security_phone_number_layout)).getEditText().setText(phone);
        home.findViewById(R.id.activity_security_search_button).performClick();
        Phone.settle();
    }

    @Test
    public void guardHomeSearchesAVisitorByPhone() throws Exception {
        Activity home = home("guard");
        assertTrue(home instanceof SecurityActivity);
        assertTrue(Phone.texts(home).contains("Check In: New Visitor"));
        assertTrue(MyApplication.settingsData.has("OtherSettingMessage"));

        // A known number gives one result and makes the results layout visible. An unknown number
        // instead starts VisitorDetails so that the visitor can be checked in.
        search(home, "9811111111");
        RecyclerView results = home.findViewById(R.id.activity_security_search_results_recycler_view);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_security_search_results_layout).getVisibility());

        search(home, "9899999999");
        assertEquals(VisitorDetails.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void searchNeedsTenDigits() throws Exception {
        Activity home = home("guard");
        // Five digits are not searched: the results layout stays GONE and no activity starts.
        search(home, "98111");
        assertEquals(View.GONE, home.findViewById(R.id.activity_security_search_results_layout).getVisibility());
        assertEquals(null, started(home));
    }

    /** The guard's "Check In: New Visitor" menu entry. */
    static Activity newVisitorForm() throws Exception {
        Activity home = home("guard");
        RecyclerView menu = home.findViewById(R.id.activity_security_recycler_view);
        // Adapter position 1 of the guard's menu is the new-visitor entry, and the form it starts
        // must be VisitorDetails.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity form = Phone.open(started(home));
        assertTrue(form instanceof VisitorDetails);
        return form;
    }

    @Test
    public void guardChecksInANewVisitor() throws Exception {
        Activity form = newVisitorForm();

        ((Spinner) form.findViewById(R.id.spnUnit)).setSelection(1);
        ((EditText) form.findViewById(R.id.txtVisitorName)).setText("Sunil Rao");
        ((EditText) form.findViewById(R.id.txtVisitorMobileNo)).setText("9844444444");
        ((EditText) form.findViewById(R.id.txtNoOfPeople)).setText("2");
        java.time.LocalDate yesterday = java.time.LocalDate.parse(Store.today()).minusDays(1); // picked through the shown pictures
        Phone.tap(form.findViewById(R.id.imgCheckInDate));
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so getMonthValue() minus one.
        date.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.tap(form.findViewById(R.id.imgCheckInTime));
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // 9:45 is stored as the picked date joined to "T09:45:00".
        time.updateTime(9, 45);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray visitors = Phone.table("Visitors");
        JSONObject saved = visitors.getJSONObject(visitors.length() - 1);
        // The name typed as "Sunil Rao" is saved upper-cased, and spinner selection 1 is expected
        // to store UnitId 1.
        assertEquals("SUNIL RAO", saved.getString("VisitorName"));
        assertEquals("9844444444", saved.getString("VisitorMobileNo"));
        assertEquals(1, saved.getInt("UnitId"));
        assertEquals(yesterday.toString(), saved.getString("CheckInDate"));
        assertEquals(yesterday + "T09:45:00", saved.getString("CheckInTime"));
        assertTrue(form.isFinishing());

        // Logging in as the owner and opening MyVisitor must list the new visitor.
        Phone.login("owner"); // the owner sees him at the gate
        assertTrue(Phone.texts(Phone.open(obvira.appsociety.ui.visitor_managment.MyVisitor.class)).contains("SUNIL RAO"));
    }

    @Test
    public void newVisitorNeedsATenDigitMobile() throws Exception {
        Activity form = newVisitorForm();
        // The row count is taken first, so that a five-digit mobile can be shown to leave the
        // table unchanged.
        int before = Phone.table("Visitors").length();
        ((EditText) form.findViewById(R.id.txtVisitorName)).setText("Sunil Rao");
        ((EditText) form.findViewById(R.id.txtVisitorMobileNo)).setText("98444");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(before, Phone.table("Visitors").length());
    }

    @Test
    public void newVisitorPhotoFromTheCameraIsUploaded() throws Exception {
        Activity form = newVisitorForm();
        Shadows.shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The camera result carries no data, so the JPEG is written in advance to
        // image_capture/temp.jpg under the files directory, where the form is expected to read it.
        java.io.File photo = new java.io.File(form.getFilesDir(), "image_capture/temp.jpg");
        photo.getParentFile().mkdirs();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(photo));

        form.findViewById(R.id.btnImage).performClick();
        android.app.AlertDialog source = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first entry of the photo-source dialog starts ACTION_IMAGE_CAPTURE, which is then
        // answered with RESULT_OK.
        source.getListView().performItemClick(null, 0, 0);
        Intent camera = started(form);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Shadows.shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) form.findViewById(R.id.txtVisitorName)).setText("Sunil Rao");
        ((EditText) form.findViewById(R.id.txtVisitorMobileNo)).setText("9844444444");
        ((EditText) form.findViewById(R.id.txtNoOfPeople)).setText("1");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        // The upload finishes after the save, so the test waits, up to the 5000 limit, for an
        // attachment row to appear.
        Phone.waitFor("the photo upload", 5000, () -> Phone.table("Attachments").length() > 0);

        JSONObject upload = Phone.table("Attachments").getJSONObject(Phone.table("Attachments").length() - 1);
        assertEquals("visitor", upload.getString("Source"));
        // The last attachment belongs to the last saved visitor: Source "visitor" and SourceId
        // equal to that visitor's VisitorId.
        assertEquals(Phone.table("Visitors").getJSONObject(Phone.table("Visitors").length() - 1).getLong("VisitorId"), upload.getLong("SourceId"));
    }
}
