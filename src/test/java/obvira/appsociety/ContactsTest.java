/*
 * Tests the Contacts screen, an ExpandableListView of contact groups, and its ContactDetails form
 * as admin, with CALL_PHONE granted. Item clicks use flat positions and open a details dialog.
 * Context-menu choices pass a hand-built menu info holding a packed group and child position to
 * TestSession.choose. Saves are checked against the "Contacts" table and the adapter's child
 * counts. The mail test changes FreeSubscription on the shared MyApplication.societyData between
 * two taps.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    Contacts contacts;
    ExpandableListView list;

    @Before
    public void setUp() {
        TestSession.login("admin");
        // The permission is granted before the activity is built, so the screen starts with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts = Robolectric.buildActivity(Contacts.class).setup().get();
        Phone.settle();
        list = contacts.findViewById(R.id.expContainer);
    }

    @Test
    public void contactIsShownAndEdited() throws Exception {
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // Flat positions count group headers: with group 0 expanded, position 0 is its header and
        // position 1 its first child.
        list.performItemClick(null, 1, 0);
        assertTrue(Phone.texts(contacts).contains("Baner Police Station - Duty Officer"));
        ShadowDialog.getLatestDialog().dismiss();

        // The packed position names group 1, child 0. No long press happens; the menu info is
        // built by hand instead.
        TestSession.choose(contacts, list, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(1, 0), 0), "Edit");
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        ContactDetails form = Robolectric.buildActivity(ContactDetails.class, intent).setup().get();
        Phone.settle();
        EditText person = form.findViewById(R.id.txtPersonName);
        assertEquals("Sunil Jadhav", person.getText().toString());
        person.setText("Sunil B. Jadhav");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        assertEquals("Sunil B. Jadhav", Phone.table("Contacts").getJSONObject(1).getString("ContactPersonName"));
        // Editing the person's name keeps both stored contact details of the row.
        assertEquals(2, Phone.table("Contacts").getJSONObject(1).getJSONArray("ContactDetails").length());
    }

    @Test
    public void mailOpensOnlyForAPaidSubscription() throws Exception {
        list.expandGroup(1);
        // Only group 1 is expanded, so flat position 0 is group 0's header, 1 is group 1's header
        // and 2 is group 1's first child.
        list.performItemClick(null, 2, 0);
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail));
        // On the first tap no activity starts. After FreeSubscription is set to the string
        // "false", the same button in the still-open dialog starts a chooser.
        assertNull(shadowOf(contacts).getNextStartedActivity());

        MyApplication.societyData.getJSONObject("_Society").put("FreeSubscription", "false");
        Phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(contacts).getNextStartedActivity().getAction());
    }

    @Test
    public void contactIsAddedWithAnInfoAndDeleted() throws Exception {
        shadowOf(contacts).clickMenuItem(R.id.action_newcontact);
        ContactDetails form = Robolectric.buildActivity(ContactDetails.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        Phone.settle();
        TestSession.pick(form.findViewById(R.id.spnContactGroup), "Services");
        TestSession.pick(form.findViewById(R.id.spnContactType), "Individual");
        ((EditText) form.findViewById(R.id.txtPersonName)).setText("Meena Electricals");
        form.findViewById(R.id.btnAddInfo).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TestSession.pick(dialog.findViewById(R.id.spnInfoType), "Mobile");
        ((EditText) dialog.findViewById(R.id.txtContactValue)).setText("9800000555");
        TestSession.confirm();
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        // The new contact is stored at index 2 with its one Mobile info, and the adapter's group 1
        // then has two children.
        assertEquals("9800000555", Phone.table("Contacts").getJSONObject(2).getJSONArray("ContactDetails").getJSONObject(0).getString("ContactInfoValue"));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));

        TestSession.choose(contacts, list, new ExpandableListView.ExpandableListContextMenuInfo(null,
                ExpandableListView.getPackedPositionForChild(0, 0), 0), "Delete");
        Phone.settle();
        // Deleting group 0's only child takes the table back to two rows and leaves group 0 empty.
        assertEquals(2, Phone.table("Contacts").length());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
