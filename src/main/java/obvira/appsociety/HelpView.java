/*
 * Shows one knowledge article picked on the Help screen. onCreate reads the KAId of
 * MyApplication.selectedItem and requests that article through ArticleFetchTask. On success, the
 * first entry of the response's KnowledgeArticles array supplies the title, the reformatted
 * last-updated date and the HTML body shown in a WebView. The request and the page load each show
 * their own loading dialog; the page dialog closes when the WebView reports the page finished. A
 * failure ends in a toast and finish, a message dialog, or only a logged exception.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpView extends BaseActivity {

    /**
     * Used only to show the server's StatusMessage when the request fails in an unrecognised way.
     */
    SocietyActivity alertDialog = new SocietyActivity();

    HashMap params;

    /**
     * The article id goes in the URL path, with _idType KAId telling the server how to read it.
     * Unlike the Help requests, no id or _data parameter is sent. If selectedItem lacks KAId, the
     * exception is logged and no request starts, so the screen stays empty.
     */
    protected void loadArticle() {
        try {
            URL url = new URL("https://api.societyhub.example/api/ka/" + MyApplication.selectedItem.getString("KAId"));
            params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            params.put("_idType", "KAId");
            ArticleFetchTask fetchTask = new ArticleFetchTask();
            fetchTask.url = url;
            fetchTask.params = params;
            fetchTask.method = "GET";
            fetchTask.fetchType = "KA";
            fetchTask.message = "Getting Knowledge Article...";
            fetchTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the date first, so a missing or unparseable LastUpdatedDate skips the title and body
     * too. A year-month-day value is rewritten as day/month/year.
     */
    protected void showArticle(JSONObject jsonObject) {
        TextView txtLastUpdatedDate = findViewById(R.id.txtLastUpdatedDate);
        TextView txtKATitle = findViewById(R.id.txtKATitle);
        WebView wvArticleBody = findViewById(R.id.wvArticleBody);
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String goal = outFormat.format(inFormat.parse(jsonObject.getString("LastUpdatedDate")));
            txtLastUpdatedDate.setText("Last Updated On : " + goal);
            txtKATitle.setText(jsonObject.getString("KATitle"));
            // Separate from the task's dialog. It is shown now, shown again on each page start,
            // and closed when the WebView finishes a page.
            LoadingDialog loading = new LoadingDialog(this);
            loading.setMessage("Please wait...");
            loading.showDialog();
            wvArticleBody.getSettings().setLoadWithOverviewMode(true);
            wvArticleBody.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    loading.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loading.showDialog();
                }
            });
            // Loading this string starts the onPageStarted and onPageFinished calls above, which
            // end with the dialog closed.
            wvArticleBody.loadData(jsonObject.getString("KABody"), "text/html", "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    protected void showWelcome() {
        TextView txtWelcome = findViewById(R.id.txtWelcome);
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to AppSociety");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_article);
        CrashReporter crashReporter = new CrashReporter(this);
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        loadArticle();
        showWelcome();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Same lifecycle as HelpFetchTask in Help: the caller sets the fields and executes it once,
     * and onPreExecute opens the dialog and creates the client.
     */
    public class ArticleFetchTask extends AsyncTask<Void, Void, JSONObject> {
        public URL url;
        public JSONObject body;
        public HashMap params;
        public String message = "";
        public long timeout = 0;
        public String method = "GET";
        public String fetchType = "";
        LoadingDialog loading = new LoadingDialog(HelpView.this);
        HttpRequester apiClient;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject result = new JSONObject();
            JSONObject response = apiClient.requestObject(url.toString(), method, params, body, HelpView.this);
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            handleResponse(result);
        }

        /**
         * Closes the request dialog before branching, so every outcome starts with it closed. An
         * empty KnowledgeArticles array makes getJSONObject(0) throw, and that exception is only
         * logged.
         */
        protected void handleResponse(JSONObject response) {
            try {
                loading.dismiss();
                if (response.getString("Status").equals("OK")) {
                    if (fetchType.equals("KA")) {
                        showArticle(response.getJSONArray("KnowledgeArticles").getJSONObject(0));
                    }
                    loading.dismiss();
                } else if (response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")) {
                    // An expired token ends this screen and returns to Help once the message is dismissed.
                    Toast.makeText(HelpView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TableLayout table = findViewById(R.id.tblMain);
                    alertDialog.showMessageDialog(response.getString("StatusMessage"), HelpView.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                loading.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            loading.setMessage(message);
            loading.showDialog();
            loading.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }
}
