/*
 * ButterKnife.bind finds this class by its name and returns it as the Unbinder that LoadingDialog
 * stores.
 */
package obvira.appsociety.shared;

import obvira.appsociety.R;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.textview.MaterialTextView;

import butterknife.internal.Utils;

public class LoadingDialog_ViewBinding implements Unbinder {
    private LoadingDialog target;

    public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
        this.target = target;

        // Throws if the layout lacks loading_dialog_title or that view is not a MaterialTextView.
        target.titleTextView = Utils.findRequiredViewAsType(source,
                R.id.loading_dialog_title, "field 'titleTextView'",
                MaterialTextView.class);
    }

    @Override
    public void unbind() {
        LoadingDialog target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.titleTextView = null;
    }
}
