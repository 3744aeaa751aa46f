/*
 * Robolectric tests on a fixed 360x640 dp screen for three flows: attaching a file to a staff
 * member from the row's popup menu, showing a stock item read-only to a user without edit rights,
 * and closing dialog fragments with their toolbar up button. Screens open through Phone.open, and
 * dialogs are found by their fragment tag through Phone.shown; a null result after the up click
 * counts as closed. The attachment's result is handed back to the staff screen by hand with
 * receiveResult, because separately built Robolectric activities do not pass results to each
 * other.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import app.booking.NewBookingFragment;
import obvira.appsociety.ui.amenitites.AmenitiesActivity;
import obvira.appsociety.ui.staff_management.StaffManagementActivity;
import obvira.appsociety.ui.staff_management.fragments.AddStaffFragment;
import obvira.appsociety.ui.stock.StockActivity;
import viewmodel.StaffViewModel;

/**
 * A staff member's attachments and a stock item's details; the toolbars of a
 * base.BaseFragment and a base.BaseDialogFragment close them with their up button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StaffFilesStockDetailsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /** Clicks the toolbar's navigation (up) button. */
    private static void up(Toolbar toolbar) {
        // Toolbar has no public getter for its navigation button view, so the button is found as
        // the ImageButton child whose drawable is the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
                Phone.settle();
                return;
            }
        }
        // Throwing here, rather than returning, keeps a test from passing when the toolbar shows
        // no up button.
        throw new AssertionError("no up button on " + toolbar.getTitle());
    }

    @Test
    public void adminAttachesAFileToAStaffMember() throws Exception {
        Phone.login("admin");
        AppCompatActivity staff = Phone.open(StaffManagementActivity.class);
        RecyclerView list = staff.findViewById(R.id.recyclerview);
        // Row 0 is the staff member already stored; its id shows up later as SourceId 1 on the
        // attachment.
        Phone.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_button));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_staff_management_attachments));
        // Attachment is started for a result, and this intent is reused at the end to hand that
        // result back to the staff screen.
        Intent toFiles = shadowOf(staff).getNextStartedActivityForResult().intent;
        Attachment files = Robolectric.buildActivity(Attachment.class, toFiles).setup().get();
        Phone.settle();

        File file = File.createTempFile("id-proof", ".pdf");
        Files.write(file.toPath(), "id".getBytes());
        // The URI is registered with the content resolver so that reading it yields the bytes just
        // written to the temporary file.
        Uri uri = Uri.parse("content://picker.test/files/7");
        shadowOf(files.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        files.findViewById(R.id.btnAddAttachment).performClick();
        // This answers the picker request that Attachment started, with RESULT_OK and the URI, as
        // a file chooser would.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Phone.settle();
        JSONObject stored = Phone.table("Attachments").getJSONObject(0);
        assertEquals("staff", stored.getString("Source"));
        assertEquals("1", stored.getString("SourceId"));

        // Attachment's result code and intent are passed back to the staff screen. The view
        // model's first staff row must then carry the stored file URL.
        shadowOf(staff).receiveResult(toFiles, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(stored.getString("FileURL"),
                new ViewModelProvider(staff).get(StaffViewModel.class).staffData.getValue().get(0).attachmentURL);
    }

    @Test
    public void aUserWhoMayNotEditStockSeesAnItemsDetailsReadOnly() throws Exception {
        Phone.login("manager");
        // CanEdit is cleared for the STK module in the loaded rights, so the manager can only view
        // stock. The value is written as the string false, the form these rights use.
        JSONArray rights = MyApplication.userRights;
        for (int i = 0; i < rights.length(); i++)
            if (rights.getJSONObject(i).getString("ModuleCode").equals("STK")) rights.getJSONObject(i).put("CanEdit", "false");
        AppCompatActivity stock = Phone.open(StockActivity.class);
        RecyclerView list = stock.findViewById(R.id.activity_stock_recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row still opens the edit_stock dialog without edit rights. The dialog is
        // titled Stock Details, its fields are disabled and its save button is gone.
        DialogFragment details = Phone.shown(stock, "edit_stock");
        View form = details.requireView();
        assertEquals("Stock Details", ((Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());
        TextInputLayout make = form.findViewById(R.id.fragment_add_make);
        assertEquals("Kirloskar", make.getEditText().getText().toString());
        assertFalse(make.isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.fragment_add_stock_item_button).getVisibility());
        up(form.findViewById(R.id.toolbar));
        assertTrue(Phone.shown(stock, "edit_stock") == null);
    }

    @Test
    public void baseFragmentAndBaseDialogFragmentCloseWithTheirUpButton() throws Exception {
        Phone.login("admin");
        AppCompatActivity staff = Phone.open(StaffManagementActivity.class);
        staff.findViewById(R.id.add_staff_fab).performClick();
        DialogFragment addStaff = Phone.shown(staff, "add_staff");
        assertTrue(addStaff instanceof AddStaffFragment);
        up(addStaff.requireView().findViewById(R.id.toolbar));
        assertTrue(Phone.shown(staff, "add_staff") == null);

        // The test switches to an owner midway, so the amenities screen and its booking dialog
        // open for a resident.
        Phone.login("owner");
        AppCompatActivity amenities = Phone.open(AmenitiesActivity.class);
        amenities.findViewById(R.id.amenities_add_booking_fab).performClick();
        DialogFragment booking = Phone.shown(amenities, "new_booking");
        assertTrue(booking instanceof NewBookingFragment);
        up(booking.requireView().findViewById(R.id.toolbar));
        assertTrue(Phone.shown(amenities, "new_booking") == null);
    }
}
