/*
 * Shows the subscription page in a WebView with JavaScript enabled, and offers a button that opens
 * the NewSoc1 setup screen. onCreate must inflate the layout before bindViews, because
 * loadSubscriptionPage and setListeners use the views that bindViews looks up.
 */
package obvira.appsociety.ui;

import obvira.appsociety.NewSoc1;
import obvira.appsociety.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import base.BaseActivity;

import com.google.android.material.button.MaterialButton;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private MaterialButton setupButton;

    private void openSocietySetup(View view) {
        startActivity(
            new Intent(WebViewActivity.this, NewSoc1.class)
        );
    }

    /**
     * findViewById works only after setContentView, and both fields stay null until this runs.
     */
    void bindViews() {
        this.webView = (WebView) findViewById(R.id.web_view);
        this.setupButton = (MaterialButton) findViewById(R.id.activity_webview_setup_society_button);
    }

    void setListeners() {
        // Each tap starts a new NewSoc1 screen on top of this one, which stays in the back stack.
        this.setupButton.setOnClickListener((view) -> this.openSocietySetup(view));
    }

    void loadSubscriptionPage() {
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl("https://residents.example/subscription-offer");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        this.bindViews();

        this.loadSubscriptionPage();

        this.setListeners();
    }
}
