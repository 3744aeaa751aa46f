/*
 * Tests the document library as admin: the DocLib list, the DocLibDetails form and a document's
 * Attachment screen. setUp opens the list and keeps its ListView. details() builds the form from
 * whichever intent the list last started, so it has to be called right after the menu click or
 * context-menu choice that starts one. Results are checked in the stored "Documents" and
 * "Attachments" tables and in adapters. The attachment test takes a picked file through upload,
 * byte-for-byte download and delete.
 */
package obvira.appsociety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocLibTest {
    DocLib library;
    ListView list;

    @Before
    public void setUp() {
        TestSession.login("admin");
        library = Robolectric.buildActivity(DocLib.class).setup().get();
        Phone.settle();
        list = library.findViewById(R.id.lvDocLib);
    }

    DocLibDetails details() {
        // Takes the next started intent off the list activity's shadow, so each started form can
        // be read only once.
        Intent intent = shadowOf(library).getNextStartedActivity();
        DocLibDetails form = Robolectric.buildActivity(DocLibDetails.class, intent).setup().get();
        Phone.settle();
        return form;
    }

    @Test
    public void documentsAreFilteredAddedEditedAndDeleted() throws Exception {
        // The list shows one document while the table holds three. After the add, the table has
        // four rows with the new one at index 3 and the list has two. Deleting list row 1 takes
        // them back to three and one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AGM minutes 2024", ((JSONObject) list.getAdapter().getItem(0)).getString("DocDescription"));

        shadowOf(library).clickMenuItem(R.id.action_new_doc);
        DocLibDetails form = details();
        TestSession.pick(form.findViewById(R.id.spnDocType), "Society");
        TestSession.pick(form.findViewById(R.id.spnDocCategory), "Minutes");
        ((EditText) form.findViewById(R.id.txtDocDescription)).setText("SGM minutes 2025");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertTrue(form.isFinishing());
        assertEquals("SGM minutes 2025", Phone.table("Documents").getJSONObject(3).getString("DocDescription"));
        assertEquals(2, list.getAdapter().getCount());

        TestSession.choose(library, list, 0, "Edit");
        form = details();
        EditText description = form.findViewById(R.id.txtDocDescription);
        assertEquals("AGM minutes 2024", description.getText().toString());
        description.setText("AGM minutes 2024 (approved)");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals("AGM minutes 2024 (approved)", Phone.table("Documents").getJSONObject(0).getString("DocDescription"));

        TestSession.choose(library, list, 1, "Delete");
        Phone.settle();
        assertEquals(3, Phone.table("Documents").length());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aCategoryOfTheEarlierTypeIsRefused() throws Exception {
        shadowOf(library).clickMenuItem(R.id.action_new_doc);
        DocLibDetails form = details();
        TestSession.pick(form.findViewById(R.id.spnDocType), "Society");
        TestSession.pick(form.findViewById(R.id.spnDocCategory), "Minutes");
        // The type is changed after a category of the first type was picked. The save then stores
        // nothing, the table stays at three rows and the form asks for a document category.
        TestSession.pick(form.findViewById(R.id.spnDocType), "Unit");
        TestSession.pick(form.findViewById(R.id.spnUnit), "A/101");
        ((EditText) form.findViewById(R.id.txtDocDescription)).setText("Sale deed");
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        assertEquals(3, Phone.table("Documents").length());
        assertTrue(Phone.texts(form).contains("Select a Document Category"));
    }

    @Test
    public void attachmentsOfADocumentAreUploadedOpenedAndDeleted() throws Exception {
        TestSession.choose(library, list, 0, "Attachments");
        Intent intent = shadowOf(library).getNextStartedActivity();
        Attachment screen = Robolectric.buildActivity(Attachment.class, intent).setup().get();
        Phone.settle();
        ListView files = screen.findViewById(R.id.lvAttachments);
        assertEquals(0, files.getAdapter().getCount());

        File file = File.createTempFile("minutes", ".pdf");
        byte[] content = {'%', 'P', 'D', 'F', (byte) 0xE9, 0, (byte) 0xFF, '\n'}; // not UTF-8 text
        Files.write(file.toPath(), content);
        // Registering the URI on the shadow content resolver makes reading it return the temp
        // file's stream.
        Uri uri = Uri.parse("content://picker.test/files/3");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        screen.findViewById(R.id.btnAddAttachment).performClick();
        // The add button starts an activity for a result, and the test answers that same intent
        // with RESULT_OK and the URI as its data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Phone.settle();
        JSONObject stored = Phone.table("Attachments").getJSONObject(0);
        assertEquals("document", stored.getString("Source"));
        // The stored attachment points back to the document through Source "document" and SourceId
        // "1", and the document's AttachmentURL is set to the attachment's FileURL.
        assertEquals("1", stored.getString("SourceId"));
        assertEquals(stored.getString("FileURL"), Phone.table("Documents").getJSONObject(0).getString("AttachmentURL"));
        assertEquals(1, files.getAdapter().getCount());

        files.performItemClick(null, 0, 0);
        String opened = shadowOf(screen).getNextStartedActivity().getDataString();
        assertEquals(stored.getString("FileURL"), opened);
        // The opened link is read over java.net.URL, and the bytes must equal what was picked,
        // including the bytes above 0x7F.
        try (java.io.InputStream in = new java.net.URL(opened).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }

        // The long-click listener is called directly with position 0. Confirming removes the
        // stored attachment and the list row, and leaves the document's AttachmentURL empty.
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        TestSession.confirm();
        Phone.settle();
        assertEquals(0, Phone.table("Attachments").length());
        assertEquals(0, files.getAdapter().getCount());
        assertEquals("", Phone.table("Documents").getJSONObject(0).getString("AttachmentURL"));
    }
}
