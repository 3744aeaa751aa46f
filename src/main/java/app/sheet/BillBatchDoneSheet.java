/*
 * Completion sheet with all three ticks and no left button; its single button clears the
 * setup-pending flag, replaces the host activity with the admin screen and dismisses itself.
 */
package app.sheet;

import prefs.Prefs;

import obvira.appsociety.ui.AdminActivity;

import android.content.Intent;

public class BillBatchDoneSheet extends WelcomeBottomSheet {

  @Override
  public String getText1() {
    return "Congratulations you have successfully generated a maintenance bill batch";
  }

  @Override
  public boolean shouldShowTick1() {
    return true;
  }

  @Override
  public boolean shouldShowTick2() {
    return true;
  }

  @Override
  public boolean shouldShowTick3() {
    return true;
  }

  @Override
  public String getRightButtonText() {
    return "Finish ✅";
  }

  @Override
  public void onRightButtonAction() {
    // The flag update is called before any navigation step.
    Prefs.setSetupPending(requireContext(), false);
    Intent intent = new Intent(requireContext(), AdminActivity.class);
    // The intent is built from requireContext() before requireActivity() is finished.
    requireActivity().finish();
    requireContext().startActivity(intent);
    // dismiss runs last, after the new activity has been requested.
    dismiss();
  }
}
