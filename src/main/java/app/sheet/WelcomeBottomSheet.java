/*
 * Base bottom sheet whose layout is filled from overridable hooks: subclasses return texts, tick
 * flags and button labels, and override the two actions that the buttons call when clicked.
 * onCreateView inflates the layout, binds the views and then fills the content, in that order
 * because setupContent reads the fields that bindViews sets. The defaults give empty text, no
 * ticks, no left button and no-op actions.
 */
package app.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import obvira.appsociety.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public class WelcomeBottomSheet extends BottomSheetDialogFragment {
  private View rootView;
  private MaterialTextView text1View;
  private MaterialTextView text2View;
  private ImageView tick1View;
  private ImageView tick2View;
  private ImageView tick3View;
  private MaterialButton leftButton;
  private MaterialButton rightButton;

  /**
   * Runs only if shouldShowLeftButton returned true, since only then is a click listener attached.
   */
  public void onLeftButtonAction() {
    // Default no-op
  }

  public void onRightButtonAction() {
    // Default no-op
  }

  public String getText1() {
    return "";
  }

  public String getText2() {
    return "";
  }

  public boolean shouldShowTick1() {
    return false;
  }

  public boolean shouldShowTick2() {
    return false;
  }

  public boolean shouldShowTick3() {
    return false;
  }

  public boolean shouldShowLeftButton() {
    return false;
  }

  public String getLeftButtonText() {
    return "";
  }

  public String getRightButtonText() {
    return "";
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the dialog fragment adds the returned view itself.
    rootView = inflater.inflate(R.layout.welcome_bottom_sheet, container, false);
    bindViews();
    setupContent();
    return rootView;
  }

  private void bindViews() {
    text1View = rootView.findViewById(R.id.welcome_sheet_text_1);
    text2View = rootView.findViewById(R.id.welcome_sheet_text_2);
    tick1View = rootView.findViewById(R.id.welcome_sheet_tick_1);
    tick2View = rootView.findViewById(R.id.welcome_sheet_tick_2);
    tick3View = rootView.findViewById(R.id.welcome_sheet_tick_3);
    leftButton = rootView.findViewById(R.id.welcome_btn_left);
    rightButton = rootView.findViewById(R.id.welcome_btn_right);
  }

  private void setupContent() {
    text1View.setText(getText1());
    text2View.setText(getText2());

    // Ticks are only ever made visible, so a false flag leaves the tick's layout visibility
    // unchanged.
    if (shouldShowTick1()) tick1View.setVisibility(View.VISIBLE);
    if (shouldShowTick2()) tick2View.setVisibility(View.VISIBLE);
    if (shouldShowTick3()) tick3View.setVisibility(View.VISIBLE);

    if (shouldShowLeftButton()) {
      leftButton.setVisibility(View.VISIBLE);
      leftButton.setText(getLeftButtonText());
      leftButton.setOnClickListener(this::onLeftButtonClicked);
    }

    // The right button always gets a label and a listener, even when its text is empty.
    rightButton.setText(getRightButtonText());
    rightButton.setOnClickListener(this::onRightButtonClicked);
  }

  /**
   * Adapts the View.OnClickListener signature to the argument-free hook; the clicked view is
   * ignored.
   */
  private void onLeftButtonClicked(View view) {
    onLeftButtonAction();
  }

  private void onRightButtonClicked(View view) {
    onRightButtonAction();
  }
}
