/*
 * Binds GuideActivity's views: the constructor fills target.recyclerView and routes button clicks
 * to fabOnClick, and unbind undoes both.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.R;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Wires the recycler view and the callback button. DebouncingOnClickListener ignores rapid repeat
 * clicks.
 */
public class GuideActivity_ViewBinding implements Unbinder {
    private GuideActivity target;

    private View requestCallbackView;

    public GuideActivity_ViewBinding(final GuideActivity target, View source) {
        this.target = target;

        View view;
        // Both lookups fail fast when the id is absent from source, naming the field or method in
        // the error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.request_callback_fab, "method 'fabOnClick'");
        requestCallbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.fabOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind returns here, because target was cleared on the first call.
        if (target == null) {
            return;
        }
        target.recyclerView = null;
        target = null;
        requestCallbackView.setOnClickListener(null);
        requestCallbackView = null;
    }
}
