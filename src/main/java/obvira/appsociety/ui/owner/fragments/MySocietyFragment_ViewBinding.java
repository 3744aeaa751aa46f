/*
 * Connects MySocietyFragment's two view fields to views found by id in the inflated layout, and
 * clears them again on unbind.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MySocietyFragment_ViewBinding implements Unbinder {
  private MySocietyFragment target;

  public MySocietyFragment_ViewBinding(MySocietyFragment target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is absent or of another type, so a layout mismatch shows
    // up at bind time.
    target.mySocietyLinearLayout = Utils.findRequiredViewAsType(source, R.id.lvMySociety, "field 'mySocietyLinearLayout'", LinearLayout.class);
    target.mySocietyScrollView = Utils.findRequiredViewAsType(source, R.id.hvwMySociety, "field 'mySocietyScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MySocietyFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mySocietyLinearLayout = null;
    target.mySocietyScrollView = null;
  }
}
