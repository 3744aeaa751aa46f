/*
 * Configures the shared welcome sheet for a resident count: the left button appears only below 10
 * and just dismisses, while the right button opens the charge screen in trial mode.
 */
package app.sheet;

import obvira.appsociety.ui.trial.ApplyChargeActivity;

import android.content.Intent;

public class AddResidentSheet extends WelcomeBottomSheet {

  private final int residentCount;

  public AddResidentSheet(int residentCount) {
    this.residentCount = residentCount;
  }

  @Override
  public String getText1() {
    return "Hurray! Resident is successfully added";
  }

  @Override
  public String getText2() {
    return "Click continue to continue adding residents or go to Apply Charges.";
  }

  @Override
  public boolean shouldShowTick1() {
    return true;
  }

  @Override
  public boolean shouldShowLeftButton() {
    // Worked case: a count of 9 shows the left button, while a count of 10 or more leaves it
    // untouched by setupContent.
    return residentCount < 10;
  }

  @Override
  public String getLeftButtonText() {
    if (residentCount < 10) {
      return "Add more owners";
    } else {
      return "";
    }
  }

  @Override
  public String getRightButtonText() {
    return "Apply Charges";
  }

  @Override
  public void onLeftButtonAction() {
    // Only dismiss() runs; no activity is started.
    dismiss();
  }

  @Override
  public void onRightButtonAction() {
    // The boolean trial extra is put on the intent before the host activity is finished.
    Intent intent = new Intent(requireContext(), ApplyChargeActivity.class);
    intent.putExtra("trial", true);
    requireActivity().finish();
    // Unlike onLeftButtonAction, dismiss() is not called here.
    requireContext().startActivity(intent);
  }
}
