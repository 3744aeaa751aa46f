package base;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments (forms shown over a screen with show(fragmentManager, tag)).
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * False once the fragment has left its activity, so replies that arrive later skip their
     * view work.
     */
    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    /**
     * Dialogs that answer true fill the whole window when shown.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Called by subclasses with the root view they inflated: the form gets a solid background, so
     * that nothing of the screen below shows through it.
     */
    protected void initRootView(View rootView) {
        if (rootView.getBackground() == null) {
            rootView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (isFullScreen() && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
