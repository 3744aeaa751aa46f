package obvira.appsociety.shared;

import obvira.appsociety.R;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.d_2;
import androidx.fragment.app.n_2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textview.MaterialTextView;

@SuppressLint("NonConstantResourceId")
public class LoadingDialog extends d_2 {

    @BindView(R.id.loading_dialog_title)
    MaterialTextView titleTextView;
    n_2 fragmentManager;

    String message="Loading...";

    /**
     * Leaves fragmentManager null, so showDialog must not be called on an instance built this way.
     */
    public LoadingDialog() {
    }

    public LoadingDialog(n_2 fragmentManager) {
        this.fragmentManager = fragmentManager;
    }


    public LoadingDialog(androidx.appcompat.app.d_2 activity) {
        this.fragmentManager = activity.d0();
    }


    @Override
    public View H0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void c1(View view, Bundle savedInstanceState) {
        // Binding has to come first, because titleTextView is only filled by it and setText would
        // otherwise hit null.
        ButterKnife.b(this, view);

        // A null message keeps whatever text the layout itself supplies.
        if (message != null) {

            titleTextView.setText(message);
        }

        super.c1(view, savedInstanceState);

    }

    @Override
    public void g2() {
        // Does nothing unless both checks pass, so calling it on a dialog that is not shown is
        // harmless.
        if(m0() && o()!=null){
            h2();

        }

    }

    /**
     * Only takes effect if called before c1 runs, since the text is applied there once.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void showDialog() {

        // Only show when no dialog with this tag is present yet
        if (fragmentManager.e0("loadingDialog") == null) {


            v2(fragmentManager, "loadingDialog");

        }
    }


}
