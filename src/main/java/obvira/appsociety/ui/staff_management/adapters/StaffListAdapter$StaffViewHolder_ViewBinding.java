/*
 * Fills a StaffViewHolder's title, subTitle and moreButton fields by looking up the views with
 * those ids under the row view, and clears them again on unbind. A view that is missing or of the
 * wrong type makes the lookup throw, and the message names the field.
 */
package obvira.appsociety.ui.staff_management.adapters;

import obvira.appsociety.R;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class StaffListAdapter$StaffViewHolder_ViewBinding implements Unbinder {
  private StaffListAdapter.StaffViewHolder target;

  @UiThread
  public StaffListAdapter$StaffViewHolder_ViewBinding(StaffListAdapter.StaffViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'moreButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StaffListAdapter.StaffViewHolder target = this.target;
    // A second unbind call throws here, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.moreButton = null;
  }
}
