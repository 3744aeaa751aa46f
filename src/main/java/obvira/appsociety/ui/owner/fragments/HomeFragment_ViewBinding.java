/*
 * Connects HomeFragment's annotated fields to views in the inflated layout. The constructor looks
 * up each view by id and casts it to the field's type, failing for a missing view. unbind() clears
 * the same fields and can run only once, so the fragment does not keep references to a destroyed
 * view.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.noVehicles = Utils.findRequiredViewAsType(source, R.id.acitivity_home_screen_no_vehicles_message, "field 'noVehicles'", TextView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.home_refresh_view, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.accountsLinearLayout = Utils.findRequiredViewAsType(source, R.id.llMyAccounts, "field 'accountsLinearLayout'", LinearLayout.class);
        target.unitsTableLayout = Utils.findRequiredViewAsType(source, R.id.tblUnits, "field 'unitsTableLayout'", TableLayout.class);
        target.visitorsLinearLayout = Utils.findRequiredViewAsType(source, R.id.llVisitors, "field 'visitorsLinearLayout'", LinearLayout.class);
        target.outstandingTableLayout = Utils.findRequiredViewAsType(source, R.id.tblOutstanding, "field 'outstandingTableLayout'", TableLayout.class);
        target.amenitiesLinearLayout = Utils.findRequiredViewAsType(source, R.id.llAmenities, "field 'amenitiesLinearLayout'", LinearLayout.class);
        // Cast to LinearLayout to match the field, although the id names a table.
        target.vehiclesTableLayout = Utils.findRequiredViewAsType(source, R.id.tblVehicles, "field 'vehiclesTableLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later unbind call fails at the check above.
        this.target = null;

        target.noVehicles = null;
        target.refreshLayout = null;
        target.accountsLinearLayout = null;
        target.unitsTableLayout = null;
        target.visitorsLinearLayout = null;
        target.outstandingTableLayout = null;
        target.amenitiesLinearLayout = null;
        target.vehiclesTableLayout = null;
    }
}
