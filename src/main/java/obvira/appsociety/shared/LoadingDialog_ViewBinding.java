package obvira.appsociety.shared;

import obvira.appsociety.R;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.textview.MaterialTextView;

import n1.c_2;

public class LoadingDialog_ViewBinding implements Unbinder {
    private LoadingDialog target;

    public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
        this.target = target;

        // The result goes straight into the dialog's field, so source must be the inflated
        // dialog_loading view that contains this id.
        target.titleTextView = c_2.c(source,
                R.id.loading_dialog_title, "field 'titleTextView'",
                MaterialTextView.class);
    }
}
