/*
 * Lets the user choose one or more units from the society's unit list and hands the choice back
 * through the shared MyApplication.selectedUnits array. onCreate builds the list with
 * setupUnitList when society data exists. Tapping a row toggles its checkbox and adds or removes
 * that unit. The select-all row does the same for every unit in the adapter's items, and the label
 * shows the current count. Submit finishes with RESULT_OK only when at least one unit is selected.
 * The search box filters the adapter, which is held in a static field that onDestroy clears only
 * if it still belongs to this screen.
 */
package obvira.appsociety;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

public class SelectUnits extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Static, so it outlives this screen; onDestroy clears it only while this instance's list
     * still uses it.
     */
    public static JsonListAdapter unitsAdapter;
    ListView unitList;
    SocietyActivity dialogHelper = new SocietyActivity();
    Boolean loaded = false;
    String source = "";

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Creates the shared array on first use and appends without checking UnitId, so a unit already
     * present is stored again. For example, with 2 units selected, select-all over 5 units leaves
     * 7 entries.
     */
    protected void addSelectedUnit(org.json.JSONObject unit) {
        if (MyApplication.selectedUnits == null)
            MyApplication.selectedUnits = new org.json.JSONArray();
        MyApplication.selectedUnits.put(unit);
    }

    protected void updateSelectAllLabel() {
        TextView txtSelectAll = (TextView) findViewById(R.id.txtSelectAll);
        // The label is reset first, so a null or empty selection shows plain "SELECT ALL"; with 3
        // entries it reads "SELECT ALL (3 Units selected)".
        txtSelectAll.setText("SELECT ALL");
        if (MyApplication.selectedUnits != null)
            if (MyApplication.selectedUnits.length() > 0)
                txtSelectAll.setText("SELECT ALL (" + MyApplication.selectedUnits.length() + " Units selected)");
    }

    protected void setupUnitList(org.json.JSONArray units) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        unitsAdapter = new JsonListAdapter(SelectUnits.this, units);
        unitsAdapter.layoutName = "activity_select_units_item";
        unitsAdapter.listType = "SelectUnits";
        // The adapter gets the whole window's root view rather than a row header.
        unitsAdapter.headerView = findViewById(android.R.id.content).getRootView();
        unitsAdapter.idKey = "UnitId";
        unitList = (ListView) findViewById(R.id.lvUnits);
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The checkbox of the tapped row decides whether this tap selects or deselects the
                // unit.
                CheckBox chkUnit = ((CheckBox)view.findViewById(R.id.chkUnit));

                if (chkUnit.isChecked()) {
                    chkUnit.setChecked(false);
                    removeSelectedUnit((org.json.JSONObject) unitsAdapter.getItem(position));
                    updateSelectAllLabel();
                } else if (!chkUnit.isChecked()) {
                    chkUnit.setChecked(true);
                    addSelectedUnit((org.json.JSONObject) unitsAdapter.getItem(position));
                    updateSelectAllLabel();
                }
            }
        });
        unitList.setAdapter(unitsAdapter);
        updateSelectAllLabel();

        final RelativeLayout rlSelectAll = (RelativeLayout) findViewById(R.id.rlSelectAll);
        final CheckBox selectAll = (CheckBox) findViewById(R.id.chkSelectAll);
        rlSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-all checkbox is toggled by tapping its surrounding row, and its new
                // state chooses whether every listed unit is removed or added.
                if (selectAll.isChecked()) {
                    selectAll.setChecked(false);
                    for (int u = 0; u < unitsAdapter.items.length(); u++) {
                        try {
                            removeSelectedUnit(unitsAdapter.items.getJSONObject(u));
                            updateSelectAllLabel();
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    selectAll.setChecked(true);
                    for (int u = 0; u < unitsAdapter.items.length(); u++) {
                        try {
                            addSelectedUnit(unitsAdapter.items.getJSONObject(u));
                            updateSelectAllLabel();
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Redraws the list so the rows reflect the changed selection.
                unitsAdapter.notifyDataSetChanged();
            }
        });

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null array and an empty array both get the same toast.
                if (MyApplication.selectedUnits == null) {
                    Toast.makeText(v.getContext(), "Select at least one Unit", Toast.LENGTH_LONG).show();
                } else if (MyApplication.selectedUnits.length() > 0) {
                    // No result data is attached; the caller reads MyApplication.selectedUnits.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "Select at least one Unit", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // Rebuilds the selection without the given unit, matched by UnitId
    protected void removeSelectedUnit(org.json.JSONObject unit) {
        // Copies rather than deleting in place, so every entry with that UnitId is dropped: [A, B,
        // A] minus A gives [B]. An entry whose UnitId cannot be read throws, which skips the put
        // and leaves that entry out as well.
        org.json.JSONArray tempUnits = new org.json.JSONArray();
        for (int i = 0; i < MyApplication.selectedUnits.length(); i++) {
            try {
                if (!MyApplication.selectedUnits.getJSONObject(i).getString("UnitId").equals(unit.getString("UnitId"))) {
                    tempUnits.put(MyApplication.selectedUnits.getJSONObject(i));
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaces the shared reference, so anything still holding the old array keeps the old
        // selection.
        MyApplication.selectedUnits = tempUnits;
    }

    protected void showWelcome() {
        final TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        // With no society data loaded, a generic greeting is shown instead of the society name.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_units);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CrashReporter activityHelper = new CrashReporter(this);

        Intent i = getIntent();
        source = i.getStringExtra("SOURCE");

        // Without society data no list is built, and unitsAdapter keeps whatever value it already
        // had.
        try {
            if (MyApplication.societyData != null)
                setupUnitList(MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectunits, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchselectunits).getActionView();
        // Links the search field to this activity's searchable configuration; query text changes
        // are delivered to onQueryTextChange.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.markNotVisible();
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // The list is filtered on every keystroke. Submit returns false, so SearchView keeps its
        // default handling. Without society data there is no list to filter.
        if (unitsAdapter == null) return true;
        // The filter mode is set before each filter call so that the adapter filters in its
        // unit-selection mode.
        unitsAdapter.filterType = "SelectUnits";
        unitsAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markVisible();
    }

    @Override
    protected void onDestroy() {
        // If a newer SelectUnits has already replaced the static adapter, the check fails and that
        // newer adapter is left in place.
        if (unitList != null && unitList.getAdapter() == unitsAdapter) {
            unitsAdapter = null;
        }
        super.onDestroy();
    }
}
