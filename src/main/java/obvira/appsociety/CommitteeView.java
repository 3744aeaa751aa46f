/*
 * Shows the members of the committee that Committee stored in MyApplication.selectedObject before
 * starting this screen. onCreate reads that object once, binds its Members array to the list
 * through the static memberAdapter, and then sets the welcome text. No network request is made
 * here.
 */
package obvira.appsociety;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitteeView extends BaseActivity {
    static SocietyActivity helper = new SocietyActivity();
    /**
     * Public static like Committee.committeeAdapter; onDestroy clears it only while this
     * activity's list still uses it.
     */
    public static JsonListAdapter memberAdapter = null;
    ListView listView;

    /**
     * Expects a Members array in the selected committee object, with rows keyed by
     * CommitteeMemberId. Without that array the exception is printed and no adapter is bound, so
     * the list stays empty.
     */
    protected void showMembers(JSONObject memberData) {
        // Its own layout reuses the lvCommittee id for the member list.
        listView = (ListView) findViewById(R.id.lvCommittee);
        JSONArray tmpLevel0Array = null;
        try {
            tmpLevel0Array = memberData.getJSONArray("Members");
            memberAdapter = new JsonListAdapter(this, tmpLevel0Array);
            memberAdapter.layoutName = "activity_listview_item_texticon";
            memberAdapter.listType = "CommitteeView";
            memberAdapter.headerView = findViewById(android.R.id.content).getRootView();
            memberAdapter.idKey = "CommitteeMemberId";
            listView.setAdapter(memberAdapter);
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
    }

    protected void showWelcome() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to HomeCircle");
        }
        else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committe_view);
        new CrashReporter(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // selectedObject is set by Committee's item click just before this activity is started.
        showMembers(MyApplication.selectedObject);

        showWelcome();
    }

    @Override
    protected void onDestroy() {
        if (listView != null && listView.getAdapter() == memberAdapter) {
            memberAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
