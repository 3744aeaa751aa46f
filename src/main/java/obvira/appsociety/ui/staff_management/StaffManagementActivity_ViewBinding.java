/*
 * ButterKnife binding for StaffManagementActivity: the constructor looks up five required views in
 * the given root view and assigns them to the activity's fields, and unbind sets those fields back
 * to null.
 */
package obvira.appsociety.ui.staff_management;

import obvira.appsociety.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

public class StaffManagementActivity_ViewBinding implements Unbinder {
    private StaffManagementActivity target;

    /**
     * Each lookup throws if the id is absent or the view has another type; the quoted text names
     * the field in that error.
     */
    public StaffManagementActivity_ViewBinding(StaffManagementActivity target, View source) {
        this.target = target;

        target.fab = Utils.findRequiredViewAsType(source, R.id.add_staff_fab, "field 'fab'", ExtendedFloatingActionButton.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.linear_progress_indicator, "field 'progressIndicator'", LinearProgressIndicator.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.noStaffTextView = Utils.findRequiredViewAsType(source, R.id.no_staff_textview, "field 'noStaffTextView'", MaterialTextView.class);
    }

    @Override
    public void unbind() {
        // A second call returns quietly, because target is nulled at the end of the first call,
        // after the fields are cleared.
        if (target == null) {
            return;
        }
        target.fab = null;
        target.recyclerView = null;
        target.progressIndicator = null;
        target.swipeRefreshLayout = null;
        target.noStaffTextView = null;
        target = null;
    }
}
