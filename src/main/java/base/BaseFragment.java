package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.SocietyActivity;

/**
 * Base of the app's fragments (the owner home tabs, the staff forms, ...): a dialog fragment that
 * holds the shared helper.
 */
public class BaseFragment extends BaseDialogFragment {
    protected SocietyActivity utils = new SocietyActivity();

    /**
     * Makes the toolbar with this id inside the fragment's view the activity's action bar (so the
     * fragment's options menu shows in it) and gives it the title.
     */
    protected void setupToolbar(int toolbarId, View view, String title) {
        Toolbar toolbar = view.findViewById(toolbarId);
        toolbar.setTitle(title);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }
}
