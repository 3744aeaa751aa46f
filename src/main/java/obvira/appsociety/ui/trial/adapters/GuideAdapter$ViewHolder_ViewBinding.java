/*
 * ButterKnife view binding for GuideAdapter.ViewHolder: the constructor looks up the title,
 * subtitle and icon views in the row and assigns them to the holder, and unbind clears them again.
 */
package obvira.appsociety.ui.trial.adapters;

import obvira.appsociety.R;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.google.android.material.textview.MaterialTextView;

import butterknife.internal.Utils;

public class GuideAdapter$ViewHolder_ViewBinding implements Unbinder {
    private GuideAdapter.ViewHolder target;

    public GuideAdapter$ViewHolder_ViewBinding(GuideAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        viewHolder.title = (MaterialTextView) Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", MaterialTextView.class);
        viewHolder.subtitle = (MaterialTextView) Utils.findRequiredViewAsType(view, R.id.subTitle, "field 'subtitle'", MaterialTextView.class);
        viewHolder.icon = (ImageView) Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // target is nulled at the end, so a second unbind call returns here.
        if (target == null) {
            return;
        }
        target.title = null;
        target.subtitle = null;
        target.icon = null;
        target = null;
    }
}
