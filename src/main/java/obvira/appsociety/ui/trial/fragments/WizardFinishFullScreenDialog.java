/*
 * A full-screen fragment that records in Prefs that it has been shown as soon as its view is
 * created. It offers a callback request and a close button. A callback request reads the current
 * user and society from the session JSON, packs the user's name, mobile and email with the
 * society's city, state and short name into an EmailModel, and sends it through EmailRequester. An
 * OK reply sets the callback-requested flag and shows a confirmation. Any other status shows the
 * server message, and the button in either dialog closes this fragment. A network error only shows
 * a toast and leaves the fragment open.
 */
package obvira.appsociety.ui.trial.fragments;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.contact_us.models.EmailModel;
import obvira.appsociety.request.contact_us.models.EmailResponse;
import obvira.appsociety.request.current_society.CurrentSocietyObject;
import obvira.appsociety.request.current_user.CurrentUserTokenObject;
import obvira.appsociety.shared.LoadingDialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.request.callback.EmailResponseListener;

import butterknife.ButterKnife;
import butterknife.OnClick;

import base.BaseFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import email.EmailRequester;

import prefs.Prefs;

@SuppressLint("NonConstantResourceId")
public class WizardFinishFullScreenDialog extends BaseFragment implements EmailResponseListener {
    private final EmailRequester presenter = new EmailRequester();
    private LoadingDialog loadingDialog;

    private void onCallbackOkClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    private void onErrorCloseClick(DialogInterface dialogInterface, int i) {
        dismiss();
    }

    /**
     * Both session objects are parsed again on every request, so the message reflects whatever is
     * stored in MyApplication at that moment.
     */
    private void requestCallback() {
        loadingDialog.setMessage("Requesting Callback...");
        loadingDialog.showDialog();
        CurrentUserTokenObject userTokenObject = (CurrentUserTokenObject) new Gson().fromJson(MyApplication.userData.toString(), CurrentUserTokenObject.class);
        CurrentSocietyObject societyObject = (CurrentSocietyObject) new Gson().fromJson(MyApplication.societyData.toString(), CurrentSocietyObject.class);
        presenter.send(new EmailModel(
                        1,
                        userTokenObject.userName,
                        societyObject.society.addressCity + " " + societyObject.society.addressState,
                        String.valueOf(userTokenObject.userMobile),
                        societyObject.society.societyShortName,
                        userTokenObject.userEmail),
                this
        );
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_wizard_finish_dialog, viewGroup, false);
        ButterKnife.bind(this, view);
        loadingDialog = new LoadingDialog(getChildFragmentManager());
        // The flag is written when the view is built, before any button is pressed, so it stays
        // set even if the user closes the screen at once.
        Prefs.setFinishDialogShown(requireContext(), true);
        return view;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * No ids are given here; the generated binding attaches this handler to
     * request_callback_button and onClickClose to close_button.
     */
    @OnClick
    void onClickCallback() {
        requestCallback();
    }

    @OnClick
    void onClickClose() {
        dismiss();
    }

    @Override
    public void onError(String s) {
        loadingDialog.dismiss();
        // The error text passed in is not shown; the user sees a fixed message instead.
        Toast.makeText(requireContext(), "An error occurred please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(EmailResponse emailResponse) {
        loadingDialog.dismiss();
        if (emailResponse.status.equals("OK")) {
            // Only an OK status records that a callback was requested.
            Prefs.setCallbackRequested(requireContext(), true);
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Request received")
                    .setMessage("We have received your request for callback, we will get in touch with you within a few hours")
                    .setPositiveButton("OK", this::onCallbackOkClick)
                    .create().show();
        } else {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Error")
                    .setMessage(emailResponse.statusMessage)
                    .setPositiveButton("Close", this::onErrorCloseClick)
                    .create().show();
        }
    }
}
