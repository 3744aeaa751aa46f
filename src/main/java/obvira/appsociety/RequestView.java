/*
 * Read-only screen for MyApplication.currentRequest. It shows type and nature, unit and subject,
 * and text, then lists the request's RequestStatuses through a static JsonListAdapter. The
 * attachments item opens Attachment for this request, and onDestroy clears the static adapter only
 * when this screen's list still uses it.
 */
package obvira.appsociety;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import app.common.CrashReporter;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestView extends BaseActivity {

    SocietyActivity dialogs = new SocietyActivity();
    long requestId = (long) 0;
    ListView historyList;
    /**
     * Static, so it refers to the adapter of the most recently created instance of this screen,
     * until that instance is destroyed.
     */
    public static JsonListAdapter historyAdapter;

    protected void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Set up back buttons.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //show back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Despite its id, this view shows "Unit : " plus unit and subject, so UnitNo "101" and
        // subject "Leak" give "Unit : 101 - Leak".
        TextView reqDate = findViewById(R.id.txtRequestSubject);
        TextView reqText = findViewById(R.id.txtRequestText);
        TextView reqType = findViewById(R.id.txtRequestType);

        JSONObject request = MyApplication.currentRequest;

        try {
            reqType.setText(request.getString("RequestType") + "/" + request.getString("RequestNature"));
            reqDate.setText("Unit : " + request.getString("UnitNo") + " - " + request.getString("RequestSubject"));
            reqText.setText(request.getString("RequestText"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.historyList = findViewById(R.id.lvHistory);

        try {
            // If the request has no RequestStatuses array, the list gets no adapter and the static
            // field keeps its previous value.
            RequestView.historyAdapter = new JsonListAdapter(this,
                    request.getJSONArray("RequestStatuses"));
            RequestView.historyAdapter.layoutName = "activity_request_view_item";
            RequestView.historyAdapter.listType = "RequestView";
            // The adapter gets the root view of the whole screen.
            RequestView.historyAdapter.headerView =
                    findViewById(android.R.id.content).getRootView();
            RequestView.historyAdapter.idKey = "RequestId";
            this.historyList.setAdapter(RequestView.historyAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showWelcome();

    }

    protected void showWelcome() {
        TextView tc = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            tc.setText("Welcome to Housing Portal");
        } else {
            try {
                tc.setText("Welcome to " + MyApplication.societyData.getJSONObject(
                        "_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_view);
        new CrashReporter(this);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_request_view, menu);
        menu.findItem(R.id.action_attachments).getIcon().setTint(Color.rgb(255,255,255));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_attachments) {
            try {
                MyApplication.attachmentSource = "request";
                MyApplication.attachmentSourceId = Long.parseLong(MyApplication.currentRequest.getString("UserRequestId"));
                Intent intent = new Intent(this, Attachment.class);
                intent.putExtra("SOURCE", "REQUESTVIEW");
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true so the attachments item is not also passed to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only if it is still this screen's own, so destroying an older
        // screen does not null out a newer screen's adapter.
        if (this.historyList != null && this.historyList.getAdapter() == RequestView.historyAdapter) {
            RequestView.historyAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return true;
    }
}
