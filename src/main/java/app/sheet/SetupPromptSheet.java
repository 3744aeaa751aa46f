/*
 * Prompt sheet with two lines of text and one button that records the wizard as started, opens the
 * setup activity without finishing the host, and dismisses itself.
 */
package app.sheet;

import obvira.appsociety.ui.trial.WelcomeSetupSocietyActivity;

import android.content.Intent;

import prefs.Prefs;

public class SetupPromptSheet extends WelcomeBottomSheet {

  @Override
  public String getText1() {
    return "Hey! You have not added your society's resident details yet.";
  }

  @Override
  public String getText2() {
    return "Follow the wizard to complete the steps & generate bills for your society.";
  }

  @Override
  public String getRightButtonText() {
    return "GET STARTED";
  }

  @Override
  public void onRightButtonAction() {
    // Unlike the other sheets, nothing is finished here; only dismiss() runs after starting the
    // activity.
    Prefs.setWizardStarted(requireContext(), true);
    // The wizard flag call comes before the intent, so it runs even if startActivity throws.
    Intent intent = new Intent(requireContext(), WelcomeSetupSocietyActivity.class);
    requireContext().startActivity(intent);
    dismiss();
  }
}
