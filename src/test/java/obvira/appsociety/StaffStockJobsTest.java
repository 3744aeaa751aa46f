/*
 * Tests adding, validating, editing and deleting staff, and adding, editing and filtering stock,
 * all as an admin on a 360x640 dp screen. Each test opens a screen with Phone.open and fills a
 * DialogFragment found by its tag. It clicks save, settles, and then checks the server tables
 * through Phone.table along with the RecyclerView. The stored data starts with one staff member
 * and one stock item, so new records land at index 1 and counts go from 1 to 2. type fills a
 * TextInputLayout and rowMenu picks an entry from a staff row's popup.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import obvira.appsociety.ui.staff_management.StaffManagementActivity;
import obvira.appsociety.ui.stock.StockActivity;

/** Society staff and stock items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StaffStockJobsTest {

    @Before
    public void setUp() {
        Phone.start();
        Phone.login("admin");
    }

    /**
     * These forms keep each field as an EditText inside a TextInputLayout, so the text is set on
     * that inner EditText.
     */
    private static void type(DialogFragment form, int layoutId, String text) {
        ((TextInputLayout) form.requireView().findViewById(layoutId)).getEditText().setText(text);
    }

    @Test
    public void adminAddsAStaffMember() throws Exception {
        AppCompatActivity staff = Phone.open(StaffManagementActivity.class);
        RecyclerView list = staff.findViewById(R.id.recyclerview);
        // One staff member exists before the add, so a successful save makes both the table and
        // the list count 2.
        assertEquals(1, list.getAdapter().getItemCount());

        staff.findViewById(R.id.add_staff_fab).performClick();
        DialogFragment form = Phone.shown(staff, "add_staff");
        type(form, R.id.staff_name_text_input_layout, "Sita Jadhav");
        type(form, R.id.mobile_no_text_input_layout, "9877777777");
        type(form, R.id.effective_date_text_input_layout, "01/04/2026");
        form.requireView().findViewById(R.id.save_button).performClick();
        Phone.settle();

        assertEquals(2, Phone.table("Staffs").length());
        assertEquals("Sita Jadhav", Phone.table("Staffs").getJSONObject(1).getString("StaffName"));
        assertEquals(2, ((RecyclerView) staff.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // The label is counted to confirm that the new row shows the same label text as the first
        // row, so it appears exactly twice.
        assertEquals(2, java.util.Collections.frequency(Phone.texts(staff), "Society Staff | Security Guard"));
        rowMenu(staff.findViewById(R.id.recyclerview), 1, R.id.menu_staff_management_edit);
        // Opening row 1 for editing must load back the effective date entered when the member was
        // added.
        assertEquals("01/04/2026", ((TextInputLayout) Phone.shown(staff, "edit").requireView().findViewById(R.id.effective_date_text_input_layout)).getEditText().getText().toString());
    }

    @Test
    public void aStaffNameIsNeededToAddOrEdit() throws Exception {
        AppCompatActivity staff = Phone.open(StaffManagementActivity.class);
        staff.findViewById(R.id.add_staff_fab).performClick();
        DialogFragment form = Phone.shown(staff, "add_staff");
        // Only the mobile number is filled, so the save must be refused. The table stays at one
        // row and the name field shows the error.
        type(form, R.id.mobile_no_text_input_layout, "9877777777");
        form.requireView().findViewById(R.id.save_button).performClick();
        Phone.settle();
        assertEquals(1, Phone.table("Staffs").length());
        assertEquals("Staff name cannot be empty", ((TextInputLayout) form.requireView().findViewById(R.id.staff_name_text_input_layout)).getEditText().getError().toString());
        // The refused save leaves the form open, so it is dismissed here before the edit dialog is
        // opened.
        form.dismiss();

        rowMenu(staff.findViewById(R.id.recyclerview), 0, R.id.menu_staff_management_edit);
        form = Phone.shown(staff, "edit");
        // A name of one space counts as empty on edit as well, and the stored name stays
        // unchanged.
        type(form, R.id.staff_name_text_input_layout, " ");
        form.requireView().findViewById(R.id.save_button).performClick();
        Phone.settle();
        assertEquals("Ramesh Pawar", Phone.table("Staffs").getJSONObject(0).getString("StaffName"));
    }

    @Test
    public void adminAddsAndFindsAStockItem() throws Exception {
        AppCompatActivity stock = Phone.open(StockActivity.class);
        RecyclerView list = stock.findViewById(R.id.activity_stock_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        Shadows.shadowOf(stock).clickMenuItem(R.id.stock_action_add);
        DialogFragment form = Phone.shown(stock, "add_stock");
        type(form, R.id.fragment_add_stock_description, "Garden hose");
        ((AutoCompleteTextView) form.requireView().findViewById(R.id.dropdown_stock_nature)).setText("Consumable", false);
        ((AutoCompleteTextView) form.requireView().findViewById(R.id.fragment_add_dropdown_accounting_ledger)).setText("State Bank - Savings", false);
        form.requireView().findViewById(R.id.fragment_add_stock_item_button).performClick();
        Phone.settle();

        assertEquals(2, Phone.table("Stocks").length());
        assertEquals("Garden hose", Phone.table("Stocks").getJSONObject(1).getString("StockDesc"));
        RecyclerView shown = stock.findViewById(R.id.activity_stock_recyclerview);
        assertEquals(2, shown.getAdapter().getItemCount());

        shown.findViewHolderForAdapterPosition(1).itemView.performClick(); // edited in the same visit
        form = Phone.shown(stock, "edit_stock");
        type(form, R.id.fragment_add_stock_description, "Garden hose 20 m");
        form.requireView().findViewById(R.id.fragment_add_stock_item_button).performClick();
        Phone.settle();
        assertEquals("Garden hose 20 m", Phone.table("Stocks").getJSONObject(1).getString("StockDesc"));

        ((StockActivity) stock).onQueryTextChange("hose");
        assertEquals(1, shown.getAdapter().getItemCount());
    }

    /** Picks an entry of a staff row's popup menu. */
    private static void rowMenu(RecyclerView list, int row, int entry) {
        // The entry is fired through the listener of the latest popup menu, and the popup is found
        // after the row's more button has been tapped.
        Phone.tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.more_button));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        Phone.settle();
    }

    @Test
    public void adminEditsAndDeletesAStaffMember() throws Exception {
        AppCompatActivity staff = Phone.open(StaffManagementActivity.class);
        rowMenu(staff.findViewById(R.id.recyclerview), 0, R.id.menu_staff_management_edit);
        DialogFragment form = Phone.shown(staff, "edit");
        type(form, R.id.staff_name_text_input_layout, "Ramesh B. Pawar");
        form.requireView().findViewById(R.id.save_button).performClick();
        Phone.settle();
        assertEquals("Ramesh B. Pawar", Phone.table("Staffs").getJSONObject(0).getString("StaffName"));
        assertTrue(Phone.texts(staff).contains("Ramesh B. Pawar"));

        // Delete asks for confirmation first, and only the positive button removes the row,
        // emptying the table.
        rowMenu(staff.findViewById(R.id.recyclerview), 0, R.id.menu_staff_management_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this staff?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(0, Phone.table("Staffs").length());
    }
}
