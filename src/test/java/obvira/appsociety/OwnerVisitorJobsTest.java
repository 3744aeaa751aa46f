package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obvira.appsociety.ui.visitor_managment.MyVisitor;
import obvira.appsociety.ui.visitor_managment.visitor_details.MyVisitorDetails;
import stubserver.Store;

/** An owner invites, pre-authorises and edits a visitor; one at the gate approved, or his unit called about it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OwnerVisitorJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    @Test
    public void ownerPreAuthorisesAVisitorAndEditsIt() throws Exception {
        Phone.login("owner");
        MyApplication.formMode = 1;
        MyApplication.selectedVisitor = null;
        Activity form = Phone.open(MyVisitorDetails.class);
        ((AutoCompleteTextView) form.findViewById(R.id.spnVisitType)).setText("Gue", false);
        ((EditText) form.findViewById(R.id.txtVisitorName)).setText("Kavya Iyer");
        ((EditText) form.findViewById(R.id.txtVisitorMobileNo)).setText("9855555555");
        ((EditText) form.findViewById(R.id.txtNoOfPeople)).setText("1");
        ((EditText) form.findViewById(R.id.txtExpectedCheckInTime)).setText("12:30");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Select Visit Type", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AutoCompleteTextView) form.findViewById(R.id.spnVisitType)).setText("Guest", false);
        form.findViewById(R.id.btnSave).performClick();
        Phone.settle();

        JSONArray visitors = Phone.table("Visitors");
        JSONObject invited = visitors.getJSONObject(visitors.length() - 1);
        assertEquals("KAVYA IYER", invited.getString("VisitorName"));
        assertEquals(2, invited.getInt("VisitorCategoryId"));
        assertEquals(2, invited.getInt("AuthorisedBy"));
        assertEquals(1, invited.getInt("UnitId"));
        Activity list = Phone.open(GuardJobsTest.started(form));
        assertTrue(list instanceof MyVisitor);
        // not checked in yet: the invitation can still be changed or withdrawn
        assertEquals(java.util.List.of("Edit", "Delete"), TestSession.contextMenu(list, list.findViewById(R.id.lvvisitor), 0));

        // the edit form sends back the record it loaded (not checked in: CheckInDate null) with the changes
        ListView rows = list.findViewById(R.id.lvvisitor);
        int row = 0;
        while (!((JSONObject) rows.getAdapter().getItem(row)).getString("VisitorName").equals("KAVYA IYER")) row++;
        TestSession.choose(list, rows, row, "Edit");
        Activity edit = Phone.open(GuardJobsTest.started(list));
        EditText name = edit.findViewById(R.id.txtVisitorName);
        assertEquals("KAVYA IYER", name.getText().toString());
        name.setText("Kavya Menon");
        ((EditText) edit.findViewById(R.id.txtNoOfPeople)).setText("3");
        edit.findViewById(R.id.btnSave).performClick();
        Phone.settle();
        JSONObject edited = Phone.table("Visitors").getJSONObject(visitors.length() - 1);
        assertEquals("KAVYA MENON", edited.getString("VisitorName"));
        assertEquals("3", edited.getString("TotalHeadCount"));
        assertEquals(invited.getString("ExpectedCheckInTime"), edited.getString("ExpectedCheckInTime")); // still 12:30
        assertTrue(edited.getString("ExpectedCheckInTime").endsWith("T12:30:00"));
    }

    /** The guard adds a visitor for A/101 at the gate; the owner opens it from his visitor list. */
    private static Activity gateVisitorView() throws Exception {
        JSONObject guard = Phone.login("guard");
        JSONObject atGate = new JSONObject("{SocietyId:1, VisitorCategoryId:1, VisitorTypeId:1, VisitTypeId:2, UnitId:1,"
                + " VisitorName:'PIZZA RIDER', VisitorMobileNo:'9866666666', TotalHeadCount:1, CheckInTime:'10:00'}");
        atGate.put("CheckInDate", Store.today());
        Phone.api("POST", "/api/visitor?_AuthToken=" + java.net.URLEncoder.encode(guard.getString("AuthToken"), "UTF-8"), atGate);

        Phone.login("owner");
        Activity list = Phone.open(MyVisitor.class);
        ListView rows = list.findViewById(R.id.lvvisitor);
        assertTrue(Phone.texts(list).contains("PIZZA RIDER"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent toView = GuardJobsTest.started(list);
        return Phone.open(toView);
    }

    @Test
    public void ownerApprovesAVisitorAtTheGate() throws Exception {
        Activity view = gateVisitorView();
        view.findViewById(R.id.btnApprove).performClick();
        Phone.settle();

        JSONArray visitors = Phone.table("Visitors");
        assertEquals(2, visitors.getJSONObject(visitors.length() - 1).getInt("AuthorisedBy"));
        assertTrue(view.isFinishing());
    }

    @Test
    public void ownerCallsHisUnitsAlertNumberAboutAVisitorAtTheGate() throws Exception {
        Activity view = gateVisitorView();
        Shadows.shadowOf(view).clickMenuItem(R.id.visitor_view_call);
        ListView numbers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("***** *0101", ((android.widget.TextView) numbers.getAdapter().getView(0, null, numbers)).getText().toString());
        numbers.performItemClick(null, 0, 0);
        Phone.settle();
        assertEquals("9800000101", Phone.table("CallLogs").getJSONObject(0).getString("number"));
    }

    /** A visit whose expected time is not given: the screen outlives a rotation, with or without society data, and opens its call logs. */
    @Test
    public void aVisitWithoutItsTimeOutlivesARotationAndOpensItsCallLogs() throws Exception {
        JSONObject owner = Phone.login("owner");
        MyApplication.selectedVisitor = Phone.api("GET", "/api/visitor/2?_AuthToken="
                + java.net.URLEncoder.encode(owner.getString("AuthToken"), "UTF-8"), null).getJSONArray("Visitors").getJSONObject(0);
        MyApplication.selectedVisitor.remove("ExpectedCheckInTime");
        MyApplication.societyData = null;
        org.robolectric.android.controller.ActivityController<MyVisitorView> screen = org.robolectric.Robolectric.buildActivity(MyVisitorView.class).setup().visible();
        Phone.settle();
        screen.recreate();
        Phone.settle();
        Shadows.shadowOf(screen.get()).clickMenuItem(R.id.action_call_logs);
        assertEquals("2", GuardJobsTest.started(screen.get()).getStringExtra("visitorId"));
    }

    @Test
    public void ownerDownloadsTheGatePassOfAnExpectedVisitor() throws Exception {
        JSONObject owner = Phone.login("owner");
        MyApplication.selectedVisitor = Phone.api("GET", "/api/visitor/2?_AuthToken="
                + java.net.URLEncoder.encode(owner.getString("AuthToken"), "UTF-8"), null).getJSONArray("Visitors").getJSONObject(0);
        Activity view = Phone.open(obvira.appsociety.MyVisitorView.class);
        view.findViewById(R.id.btnGatePass).performClick();
        Phone.settle();

        java.io.File pass = new java.io.File(view.getFilesDir(), "downloads/GatePassReport-A101.pdf");
        Phone.waitFor("the gate pass", 5000, () -> pass.length() > 0);
        assertTrue(pass.length() > 0);
        assertEquals(Intent.ACTION_VIEW, GuardJobsTest.started(view).getAction());
    }
}
