/*
 * ButterKnife binding for WizardFinishFullScreenDialog. The constructor finds the request-callback
 * and close buttons and routes their clicks to onClickCallback and onClickClose. It keeps both
 * views so that unbind can remove their listeners and drop all references.
 */
package obvira.appsociety.ui.trial.fragments;

import obvira.appsociety.R;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class WizardFinishFullScreenDialog_ViewBinding implements Unbinder {
    private WizardFinishFullScreenDialog target;
    /**
     * Kept only so unbind can detach the listener from this exact view.
     */
    private View requestCallbackButton;
    private View closeButton;

    public WizardFinishFullScreenDialog_ViewBinding(final WizardFinishFullScreenDialog wizardFinishFullScreenDialog, View view) {
        this.target = wizardFinishFullScreenDialog;
        // findRequiredView throws, using the quoted method name in its message, if the layout
        // lacks this id.
        View callbackView = Utils.findRequiredView(view, R.id.request_callback_button, "method 'onClickCallback'");
        this.requestCallbackButton = callbackView;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does
        // not send two callback requests.
        callbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                wizardFinishFullScreenDialog.onClickCallback();
            }
        });
        View closeView = Utils.findRequiredView(view, R.id.close_button, "method 'onClickClose'");
        this.closeButton = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                wizardFinishFullScreenDialog.onClickClose();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind returns here because target is already null.
        if (target == null) {
            return;
        }
        target = null;
        requestCallbackButton.setOnClickListener(null);
        requestCallbackButton = null;
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
