package obvira.appsociety.shared;

import obvira.appsociety.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textview.MaterialTextView;

@SuppressLint("NonConstantResourceId")
public class LoadingDialog extends DialogFragment {

    @BindView(R.id.loading_dialog_title)
    MaterialTextView titleTextView;
    FragmentManager fragmentManager;

    private Unbinder unbinder;

    String message="Loading...";

    /**
     * Leaves fragmentManager null, so showDialog must not be called on an instance built this way.
     */
    public LoadingDialog() {
    }

    public LoadingDialog(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }


    public LoadingDialog(AppCompatActivity activity) {
        this.fragmentManager = activity.getSupportFragmentManager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to come first, because titleTextView is only filled by it and setText would
        // otherwise hit null.
        unbinder = ButterKnife.bind(this, view);

        // A null message keeps whatever text the layout itself supplies.
        if (message != null) {

            titleTextView.setText(message);
        }

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void dismiss() {
        // Does nothing unless the dialog is added or its show is still pending, so calling it on a
        // dialog that is not shown is harmless.
        if(isAdded() || getFragmentManager()!=null){
            dismissAllowingStateLoss();

        }

    }

    /**
     * Only takes effect if called before onViewCreated runs, since the text is applied there once.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void showDialog() {

        // Only show when no dialog with this tag is present yet
        if (fragmentManager.findFragmentByTag("loadingDialog") == null && getFragmentManager() == null) {


            show(fragmentManager, "loadingDialog");

        }
    }


}
