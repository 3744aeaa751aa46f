/*
 * Lists the level-2 trial-balance entries of one ledger group and opens TrialBalanceLedger for the
 * tapped entry. The entries are filtered from the trial-balance data already held in
 * MyApplication.trialBalanceData; this screen makes no network request. onCreate reads the group
 * id, dates, description and FY from the intent, fills the header text, then calls
 * showTrialBalanceGroups. A row tap forwards the entry's LedgerId and LedgerName with the same
 * dates and FY.
 */
package obvira.appsociety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialBalanceLedgerGroup extends BaseActivity {
    ListView trialBalanceList;
    /**
     * ledgerGroupId is parsed from the intent and compared as a string against each entry's
     * LedgerGroupId.
     */
    long entityId = 0, ledgerGroupId = 0;
    String dateFrom = "", dateTo = "", ledgerGroupDesc="", financialYear = "";
    static SocietyActivity dialogHelper = new SocietyActivity();
    /**
     * Static and replaced with a new adapter on each showTrialBalanceGroups call.
     */
    public static JsonListAdapter ledgerGroupAdapter = null;

    protected void showTrialBalanceGroups(JSONObject jasonObject) {
        trialBalanceList = (ListView) findViewById(R.id.lvtrialbalance);
        JSONArray ledgerGroupDetails1 = new JSONArray();
        JSONArray ledgerGroupDetails = new JSONArray();
        JSONArray trialBalanceDetails;
        try {
            // If TrialBalance or TrialBalanceDetails is missing or null, the empty array is bound
            // and the list shows no rows.
            if (!jasonObject.isNull("TrialBalance") && !jasonObject.getJSONObject("TrialBalance").isNull("TrialBalanceDetails")) {
                trialBalanceDetails = jasonObject.getJSONObject("TrialBalance").getJSONArray("TrialBalanceDetails");
                JSONObject tbDets;
                // keep only the level 2 entries of this ledger group
                for (int i = 0; i < trialBalanceDetails.length(); i++) {
                    tbDets = trialBalanceDetails.getJSONObject(i);
                    // Both tests compare strings. With ledgerGroupId 12, an entry with
                    // LedgerGroupId "12" and Level "2" is kept, while Level "1" or group "7" is
                    // skipped. A missing key throws JSONException, and then no adapter is set.
                    if (tbDets.getString("LedgerGroupId").equals(String.valueOf(ledgerGroupId)) && (tbDets.getString("Level").equals("2"))) {
                        ledgerGroupDetails.put(tbDets);
                    }
                }
            }
            ledgerGroupAdapter = new JsonListAdapter(TrialBalanceLedgerGroup.this, ledgerGroupDetails);
            ledgerGroupAdapter.layoutName = "activity_trial_balance_item";
            ledgerGroupAdapter.listType = "TrialBalanceLedgerGroup";
            ledgerGroupAdapter.headerView = findViewById(android.R.id.content).getRootView();
            // Each row's id is read from the entry's LedgerGroupId.
            ledgerGroupAdapter.idKey = "LedgerGroupId";
            trialBalanceList.setAdapter(ledgerGroupAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trialBalanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                JSONObject ledger = (JSONObject)(((ListView)parent).getAdapter().getItem(position));
                Intent intent = new Intent(TrialBalanceLedgerGroup.this, TrialBalanceLedger.class);
                try {
                    // LedgerId is passed as a string, and TrialBalanceLedger parses it to long;
                    // dates and FY are forwarded unchanged.
                    intent.putExtra("LedgerId", ledger.getString("LedgerId"));
                    intent.putExtra("DateFrom", dateFrom);
                    intent.putExtra("DateTo", dateTo);
                    intent.putExtra("LedgerName", ledger.getString("LedgerName"));
                    intent.putExtra("FY",financialYear);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void showWelcome() {
        TextView txt = (TextView) findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txt.setText("Welcome to App Society");
        } else {
            try {
                txt.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_balance_ledger_group);

        Intent intent = getIntent();
        // The caller must supply LedgerGroupId as a numeric string, since it is parsed to long.
        ledgerGroupId = Long.parseLong(intent.getStringExtra("LedgerGroupId"));
        dateFrom = intent.getStringExtra("DateFrom");
        dateTo = intent.getStringExtra("DateTo");
        ledgerGroupDesc = intent.getStringExtra("LedgerGroupDesc");
        financialYear = intent.getStringExtra("FY");
        new CrashReporter(this);
        final Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Show Welcome text
        showWelcome();

        TextView ledgerGroup = (TextView) findViewById(R.id.txtItem);
        ledgerGroup.setText(ledgerGroupDesc);
        TextView period = (TextView) findViewById(R.id.txtPeriod);
        period.setText(dateFrom + " to " + dateTo);
        // Uses trial-balance data already stored in MyApplication rather than fetching it.
        showTrialBalanceGroups(MyApplication.trialBalanceData);

    }

}
