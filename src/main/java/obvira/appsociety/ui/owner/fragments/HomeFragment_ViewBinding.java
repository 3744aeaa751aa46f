package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import n1.c_2;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    public HomeFragment_ViewBinding(HomeFragment target, View source) {
        this.target = target;

        target.noVehicles = c_2.c(source, R.id.acitivity_home_screen_no_vehicles_message, "field 'noVehicles'", TextView.class);
        target.refreshLayout = c_2.c(source, R.id.home_refresh_view, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.accountsLinearLayout = c_2.c(source, R.id.llMyAccounts, "field 'accountsLinearLayout'", LinearLayout.class);
        target.unitsTableLayout = c_2.c(source, R.id.tblUnits, "field 'unitsTableLayout'", TableLayout.class);
        target.visitorsLinearLayout = c_2.c(source, R.id.llVisitors, "field 'visitorsLinearLayout'", LinearLayout.class);
        target.outstandingTableLayout = c_2.c(source, R.id.tblOutstanding, "field 'outstandingTableLayout'", TableLayout.class);
        target.amenitiesLinearLayout = c_2.c(source, R.id.llAmenities, "field 'amenitiesLinearLayout'", LinearLayout.class);
        // The "tbl" id is bound as LinearLayout, matching the field's declared type.
        target.vehiclesTableLayout = c_2.c(source, R.id.tblVehicles, "field 'vehiclesTableLayout'", LinearLayout.class);
    }
}
