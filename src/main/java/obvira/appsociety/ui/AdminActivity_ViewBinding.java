/*
 * Connects AdminActivity's annotated fields to the views in a given root view and clears them
 * again. The constructor looks up each id and casts the view to the field's type, and it fails
 * when a view is absent. unbind nulls every field once and rejects a second call.
 */
package obvira.appsociety.ui;

import obvira.appsociety.R;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

import butterknife.internal.Utils;

public class AdminActivity_ViewBinding implements Unbinder {
  private AdminActivity target;

  /**
   * ButterKnife.bind(this) in AdminActivity's onCreate creates this binding;
   * findRequiredViewAsType throws IllegalStateException when an id is missing, and its message
   * names the field given here.
   */
  public AdminActivity_ViewBinding(AdminActivity target, View source) {
    this.target = target;

    target.wizardCard = Utils.findRequiredViewAsType(source, R.id.wizard_card, "field 'wizardCard'", MaterialCardView.class);
    target.cardTitle = Utils.findRequiredViewAsType(source, R.id.wizard_card_title, "field 'cardTitle'", MaterialTextView.class);
    target.cardSubTitle = Utils.findRequiredViewAsType(source, R.id.wizard_card_subtitle, "field 'cardSubTitle'", MaterialTextView.class);
    target.dashboardButton = Utils.findRequiredViewAsType(source, R.id.btnDashboard, "field 'dashboardButton'", MaterialButton.class);
    target.helpButton = Utils.findRequiredViewAsType(source, R.id.btnHelp, "field 'helpButton'", MaterialButton.class);
    target.downloadsButton = Utils.findRequiredViewAsType(source, R.id.btnDownloads, "field 'downloadsButton'", MaterialButton.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
  }

  @Override
  public void unbind() {
    AdminActivity target = this.target;
    // target doubles as the bound flag: it is cleared before the fields are, so a second unbind
    // fails instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wizardCard = null;
    target.cardTitle = null;
    target.cardSubTitle = null;
    target.dashboardButton = null;
    target.helpButton = null;
    target.downloadsButton = null;
    target.gridView = null;
  }
}
