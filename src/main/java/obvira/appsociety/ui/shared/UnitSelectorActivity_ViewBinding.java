/*
 * ButterKnife binding for UnitSelectorActivity: the constructor looks up five required views in
 * the given root and assigns them to the activity's fields, and unbind clears them.
 */
package obvira.appsociety.ui.shared;

import obvira.appsociety.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class UnitSelectorActivity_ViewBinding implements Unbinder {
    private UnitSelectorActivity target;

    /**
     * findRequiredViewAsType throws if an id is absent or has the wrong type; the quoted string
     * names the field in that error.
     */
    public UnitSelectorActivity_ViewBinding(UnitSelectorActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.lvUnits, "field 'listView'", ListView.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'submitButton'", Button.class);
        target.selectAllCheckBox = Utils.findRequiredViewAsType(source, R.id.chkSelectAll, "field 'selectAllCheckBox'", CheckBox.class);
        target.selectAllTextView = Utils.findRequiredViewAsType(source, R.id.txtSelectAll, "field 'selectAllTextView'", TextView.class);
        target.selectAllLinearLayout = Utils.findRequiredViewAsType(source, R.id.llSelectAll, "field 'selectAllLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        UnitSelectorActivity target = this.target;
        // A second unbind throws IllegalStateException, because target is cleared before the
        // fields are.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.submitButton = null;
        target.selectAllCheckBox = null;
        target.selectAllTextView = null;
        target.selectAllLinearLayout = null;
    }
}
