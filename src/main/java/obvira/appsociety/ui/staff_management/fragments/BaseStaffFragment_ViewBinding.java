/*
 * Connects BaseStaffFragment to its layout. It looks up each required view under the root, stores
 * it in the matching field, and wires save_button, download_qr and cancel_button to onSave,
 * downloadQR and cancel through debouncing listeners. It also keeps the three clickable views, so
 * unbind can remove their listeners after clearing the fragment's fields. Because the calls go
 * through the fragment reference, a subclass that overrides onSave or downloadQR receives the
 * click.
 */
package obvira.appsociety.ui.staff_management.fragments;

import obvira.appsociety.R;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseStaffFragment_ViewBinding implements Unbinder {
  private BaseStaffFragment target;

  /**
   * Kept only so unbind can detach the listener; the fragment's own saveButton field is nulled
   * separately.
   */
  private View saveButtonView;

  private View downloadQRView;

  private View cancelView;

  @UiThread
  public BaseStaffFragment_ViewBinding(final BaseStaffFragment target, View source) {
    this.target = target;

    target.staffNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.staff_name_text_input_layout, "field 'staffNameTextInputLayout'", TextInputLayout.class);
    target.staffTypeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.staff_type_text_input_layout, "field 'staffTypeTextInputLayout'", TextInputLayout.class);
    target.staffSubTypeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.staff_sub_type_text_input_layout, "field 'staffSubTypeTextInputLayout'", TextInputLayout.class);
    target.effectiveDateTextInputLayout = Utils.findRequiredViewAsType(source, R.id.effective_date_text_input_layout, "field 'effectiveDateTextInputLayout'", TextInputLayout.class);
    target.endDateTextInputLayout = Utils.findRequiredViewAsType(source, R.id.end_date_text_input_layout, "field 'endDateTextInputLayout'", TextInputLayout.class);
    target.mobileNoTextInputLayout = Utils.findRequiredViewAsType(source, R.id.mobile_no_text_input_layout, "field 'mobileNoTextInputLayout'", TextInputLayout.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.email_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.adhaarNoTextInputLayout = Utils.findRequiredViewAsType(source, R.id.adhaar_no_text_input_layout, "field 'adhaarNoTextInputLayout'", TextInputLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", MaterialToolbar.class);
    View view;
    // findRequiredView throws if the id is missing, and castView then throws if the view is not a
    // MaterialButton; the description string names both the field and the method for those
    // messages.
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSave'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", MaterialButton.class);
    saveButtonView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_qr, "field 'downloadQRButton' and method 'downloadQR'");
    target.downloadQRButton = Utils.castView(view, R.id.download_qr, "field 'downloadQRButton'", MaterialButton.class);
    downloadQRView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadQR();
      }
    });
    // Only a listener is set for cancel_button; the fragment has no field for it, so nothing about
    // it is cleared on the target.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseStaffFragment target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.staffNameTextInputLayout = null;
    target.staffTypeTextInputLayout = null;
    target.staffSubTypeTextInputLayout = null;
    target.effectiveDateTextInputLayout = null;
    target.endDateTextInputLayout = null;
    target.mobileNoTextInputLayout = null;
    target.emailTextInputLayout = null;
    target.adhaarNoTextInputLayout = null;
    target.toolbar = null;
    target.saveButton = null;
    target.downloadQRButton = null;

    // Removing the listeners stops the views from reaching the fragment through the anonymous
    // click listeners.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    downloadQRView.setOnClickListener(null);
    downloadQRView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
