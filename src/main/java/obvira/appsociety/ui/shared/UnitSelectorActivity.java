/*
 * Lets the user pick units from MyApplication.societyData and keeps the picked JSON objects in the
 * static MyApplication.selectedUnits array, which outlives this screen. onCreate reads the
 * "_Society" then "Units" array, and initUnits builds the list adapter and wires the select-all
 * row and the submit button. Tapping a row toggles its checkbox and adds or removes that unit.
 * After changes, updateSelectionUi refreshes the count label and the select-all checkbox. Search
 * text filters the adapter, select-all and clear act on the adapter's filteredItems, and submit
 * returns RESULT_OK only when something is selected.
 */
package obvira.appsociety.ui.shared;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.JsonListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NonConstantResourceId")
public class UnitSelectorActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared across instances of this activity; onDestroy nulls it only while
     * this instance's list still uses it.
     */
    public static JsonListAdapter adapter;

    @BindView(R.id.lvUnits)
    ListView listView;

    @BindView(R.id.btnSubmit)
    Button submitButton;

    @BindView(R.id.chkSelectAll)
    CheckBox selectAllCheckBox;

    @BindView(R.id.txtSelectAll)
    TextView selectAllTextView;

    @BindView(R.id.llSelectAll)
    LinearLayout selectAllLinearLayout;

    /**
     * Overwritten in onCreate with the "SOURCE" extra, which becomes null when the intent lacks
     * that extra.
     */
    String source = "";

    /**
     * If one item throws JSONException, the error is printed and only that item is skipped.
     * updateSelectionUi runs per item, so the label ends on the final count.
     */
    private void addAllUnits() {
        for (int i = 0; i < adapter.filteredItems.length(); i++) {
            try {
                JSONObject unit = adapter.filteredItems.getJSONObject(i);
                addUnit(unit);
                updateSelectionUi();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindSubmitButton() {
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    /**
     * A null and an empty selection get the same toast. Only a non-empty array finishes with
     * RESULT_OK, leaving the picks in MyApplication.selectedUnits for the caller.
     */
    private void onSubmitClicked(View view) {
        if (MyApplication.selectedUnits == null) {
            Toast.makeText(view.getContext(), "Select at least one Unit", Toast.LENGTH_LONG).show();
        } else if (MyApplication.selectedUnits.length() > 0) {
            setResult(RESULT_OK);
            this.finish();
        } else {
            Toast.makeText(view.getContext(), "Select at least one Unit", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering is done as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // filterType is set before every filter run, and the filter reruns on each change,
        // including an empty string when the box is cleared.
        adapter.filterType = "SelectUnits";
        adapter.getFilter().filter(newText);
        return true;
    }

    /**
     * The tapped row's own checkbox picks the direction: checked means uncheck and remove by
     * UnitId, unchecked means check and append. Position i is looked up in the adapter's current
     * items.
     */
    private void onUnitClicked(AdapterView<?> adapterView, View view, int i, long l) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkUnit);
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            removeUnit(((JSONObject) adapter.getItem(i)));
            updateSelectionUi();
        } else if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            addUnit((JSONObject) adapter.getItem(i));
            updateSelectionUi();
        }
    }

    /**
     * The checkbox state is read before toggling. Adding first clears the filtered units, so none
     * is appended twice: with 3 filtered units and 1 already picked, clearing leaves 0 of them and
     * adding gives 3, not 4. The setChecked calls override what updateSelectionUi set during the
     * loops.
     */
    private void onSelectAllClicked(View view) {
        if (selectAllCheckBox.isChecked()) {
            clearSelection();
            selectAllCheckBox.setChecked(false);
        } else {
            clearSelection();
            addAllUnits();
            selectAllCheckBox.setChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes each filtered unit by UnitId, so units picked earlier that the current filter hides
     * stay selected.
     */
    private void clearSelection() {
        for (int i = 0; i < adapter.filteredItems.length(); i++) {
            try {
                JSONObject unit = adapter.filteredItems.getJSONObject(i);
                removeUnit(unit);
                updateSelectionUi();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * idKey "UnitId" is the same key removeUnit matches on, and every row click is routed to
     * onUnitClicked.
     */
    private void setupList(JSONArray unitList) {
        adapter = new JsonListAdapter(this, unitList);
        adapter.layoutName = "activity_select_units_item";
        adapter.listType = "SelectUnits";
        adapter.headerView = findViewById(android.R.id.content).getRootView();
        adapter.idKey = "UnitId";

        listView.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> onUnitClicked(adapterView, view, i, l));
        listView.setAdapter(adapter);
    }

    private void setupSelectAllListener() {
        selectAllLinearLayout.setOnClickListener(view -> onSelectAllClicked(view));
    }

    /**
     * Runs after setupList, so a selection left over from an earlier visit is shown in the label
     * at once, measured against the loaded rows.
     */
    protected void initUnits(JSONArray accountsList) {
        setupList(accountsList);
        updateSelectionUi();
        setupSelectAllListener();
        bindSubmitButton();
    }

    /**
     * Creates the shared array on first use and appends without checking UnitId. The callers avoid
     * duplicates themselves: a row click adds only unchecked rows, and select-all clears first.
     */
    protected void addUnit(JSONObject unit) {
        if (MyApplication.selectedUnits == null) {
            MyApplication.selectedUnits = new JSONArray();
        }
        MyApplication.selectedUnits.put(unit);
    }

    /**
     * With 2 picks the label reads "SELECT ALL (2 Units selected)". The checkbox is ticked only
     * when the picked count equals listView.getCount(), so 5 picks against 5 visible rows tick it
     * even if some picks are hidden. A null selection leaves the checkbox untouched.
     */
    protected void updateSelectionUi() {
        selectAllTextView.setText("SELECT ALL");
        if (MyApplication.selectedUnits != null) {
            if (MyApplication.selectedUnits.length() > 0) {
                selectAllTextView.setText("SELECT ALL" + " (" + MyApplication.selectedUnits.length() + " Units selected)");
            }
            if (MyApplication.selectedUnits.length() == listView.getCount()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Builds a new array that keeps only entries whose "UnitId" differs, so every duplicate of the
     * unit is dropped. An entry without UnitId throws before its put and is dropped too. If the
     * given unit lacks UnitId, every entry is dropped.
     */
    protected void removeUnit(JSONObject unit) {
        if (MyApplication.selectedUnits != null) {
            JSONArray updatedUnits = new JSONArray();
            for (int i = 0; i < MyApplication.selectedUnits.length(); i++) {
                try {
                    if (!MyApplication.selectedUnits.getJSONObject(i).getString("UnitId").equals(unit.getString("UnitId"))) {
                        updatedUnits.put(MyApplication.selectedUnits.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MyApplication.selectedUnits = updatedUnits;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_units);

        ButterKnife.bind(this);
        setupToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initActivity();

        source = getIntent().getStringExtra("SOURCE");

        try {
            // A missing "_Society" or "Units" key is printed and initUnits never runs, so the list
            // stays empty and submit gets no listener.
            JSONArray allUnits = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units");
            initUnits(allUnits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance that replaced the static adapter keeps its own.
        if (listView != null && listView.getAdapter() == adapter) {
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectunits, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_searchselectunits).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        // Finds the platform search text field by its framework resource name so its text can be
        // coloured white.
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, so it leaves without setting RESULT_OK.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
