package app.sheet;

import app.session.SessionStore;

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
    // The setup-pending flag is cleared before any of the calls that follow.
    SessionStore.setSetupPending(F1(), false);
    Intent intent = new Intent(F1(), AdminActivity.class);
    // The intent is built from F1() before D1() is finished.
    D1().finish();
    F1().startActivity(intent);
    g2();
  }
}
