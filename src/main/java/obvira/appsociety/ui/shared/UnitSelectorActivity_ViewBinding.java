package obvira.appsociety.ui.shared;

import obvira.appsociety.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bindings.ViewFinder;

import butterknife.Unbinder;

/**
 * Fills each bound field of the activity from the layout by id. The quoted field name is only used
 * to describe a failed lookup.
 */
public class UnitSelectorActivity_ViewBinding implements Unbinder {
    private UnitSelectorActivity target;

    public UnitSelectorActivity_ViewBinding(UnitSelectorActivity target, View source) {
        this.target = target;

        // These ids must exist in activity_select_units with these view types, or the lookup
        // fails.
        target.listView = ViewFinder.findViewAsType(source, R.id.lvUnits, "field 'listView'", ListView.class);
        target.submitButton = ViewFinder.findViewAsType(source, R.id.btnSubmit, "field 'submitButton'", Button.class);
        target.selectAllCheckBox = ViewFinder.findViewAsType(source, R.id.chkSelectAll, "field 'selectAllCheckBox'", CheckBox.class);
        target.selectAllTextView = ViewFinder.findViewAsType(source, R.id.txtSelectAll, "field 'selectAllTextView'", TextView.class);
        target.selectAllLinearLayout = ViewFinder.findViewAsType(source, R.id.llSelectAll, "field 'selectAllLinearLayout'", LinearLayout.class);
    }
}
