/*
 * Fills NotificationsFragment's swipeRefreshLayout, listView and totalTextView from the inflated
 * layout by resource id, each through Utils.findRequiredViewAsType with the field's name and
 * class. unbind sets those fields back to null. A second unbind call throws IllegalStateException.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.R;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class NotificationsFragment_ViewBinding implements Unbinder {

    private NotificationsFragment target;

    public NotificationsFragment_ViewBinding(NotificationsFragment target, View source) {
        this.target = target;

        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,
                R.id.notifications_refresh_layout,
                "field 'swipeRefreshLayout'",
                SwipeRefreshLayout.class
        );
        target.listView = Utils.findRequiredViewAsType(source,
                R.id.lvNotifications,
                "field 'listView'",
                ListView.class
        );
        target.totalTextView = Utils.findRequiredViewAsType(source,
                R.id.txtTotalNotifications,
                "field 'totalTextView'",
                TextView.class
        );
    }

    @Override
    public void unbind() {
        NotificationsFragment target = this.target;
        // target is cleared right after this check, so only the first unbind call gets past it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeRefreshLayout = null;
        target.listView = null;
        target.totalTextView = null;
    }
}
