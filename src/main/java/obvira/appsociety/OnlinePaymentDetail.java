/*
 * Shows payment HTML, passed in the "strHTML" intent extra, inside a WebView with JavaScript
 * enabled. PaymentWebViewClient shows a progress dialog while each page loads, and it closes the
 * activity when navigation reaches the return host. Pages can call processHeight through the
 * "WebViewResizer" bridge to resize the view.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.SocietyActivity;

import org.json.JSONException;

public class OnlinePaymentDetail extends AppCompatActivity {
    WebView webView;
    ProgressDialog progressDialog;
    String htmlContent = "";

    static SocietyActivity util=new SocietyActivity();
    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.setMessage("Working with the Gateway...");
            progressDialog.show();
        }
        /**
         * Returning true stops the WebView from loading the return URL and finishes the screen;
         * returning false lets the WebView load any other URL itself. The host test is a substring
         * match, and URLs without a host skip it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // the gateway returning to the app's site closes the payment screen
            if (host != null && host.contains("www.paymentreturn.example")) {
                finish();
                return true;
            }
            return false;
        }
    }
    @JavascriptInterface
    public void processHeight(final float heightDp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(heightDp * getResources().getDisplayMetrics().density)));
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    protected void showWelcome(){
        TextView txtCurrentSociety = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtCurrentSociety.setText("Welcome to App Society");
        }else{
            try {
                txtCurrentSociety.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepaymentdetail);

        CrashReporter actHelper = new CrashReporter(OnlinePaymentDetail.this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        showWelcome();
        // progressDialog is created before loadData because the client's page callbacks use it as
        // soon as loading starts.
        progressDialog = new ProgressDialog(this);
        Intent intent = getIntent();
        htmlContent = intent.getStringExtra("strHTML");
        webView = (WebView) findViewById(R.id.wvPayment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "WebViewResizer");
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.loadData(htmlContent, "text/html", "UTF-8");
    }
    @Override
    protected void onPause(){
        // Each pause is reported through MyApplication.markNotVisible, paired with markVisible in
        // onResume.
        super.onPause();
        MyApplication.markNotVisible();
    }
    @Override
    protected void onResume(){
        super.onResume();
        MyApplication.markVisible();
    }
}
