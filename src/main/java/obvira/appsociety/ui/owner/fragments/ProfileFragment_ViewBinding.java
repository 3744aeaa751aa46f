/*
 * Connects ProfileFragment's six view fields to views found by id in the inflated layout, and
 * clears them again on unbind. The constructor looks up each id with findRequiredViewAsType, which
 * reports the given field description when a view is missing or has the wrong type. unbind nulls
 * the same six fields and the stored target.
 */
package obvira.appsociety.ui.owner.fragments;

import obvira.appsociety.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.card.MaterialCardView;

import butterknife.internal.Utils;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    target.societyLinearLayout = Utils.findRequiredViewAsType(source, R.id.llSociety, "field 'societyLinearLayout'", LinearLayout.class);
    target.othersLinearLayout = Utils.findRequiredViewAsType(source, R.id.llOthers, "field 'othersLinearLayout'", LinearLayout.class);
    target.profileCard = Utils.findRequiredViewAsType(source, R.id.profile_card, "field 'profileCard'", MaterialCardView.class);
    target.usernameTV = Utils.findRequiredViewAsType(source, R.id.profile_username_textview, "field 'usernameTV'", TextView.class);
    target.emailTV = Utils.findRequiredViewAsType(source, R.id.profile_email_textview, "field 'emailTV'", TextView.class);
    target.phoneNoTV = Utils.findRequiredViewAsType(source, R.id.profile_phone_number_textview, "field 'phoneNoTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileFragment target = this.target;
    // The target reference is nulled before the fields are cleared, so a second unbind call fails
    // at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.societyLinearLayout = null;
    target.othersLinearLayout = null;
    target.profileCard = null;
    target.usernameTV = null;
    target.emailTV = null;
    target.phoneNoTV = null;
  }
}
