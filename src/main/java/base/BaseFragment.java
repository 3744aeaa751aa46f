package base;

import androidx.fragment.app.DialogFragment;

import app.common.SocietyActivity;

/**
 * Base of the app's fragments: a DialogFragment that holds the shared helper.
 */
public class BaseFragment extends DialogFragment {
    protected SocietyActivity utils = new SocietyActivity();
}
