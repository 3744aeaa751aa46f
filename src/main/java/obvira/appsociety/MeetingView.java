/*
 * Shows the meeting held in MyApplication.selectedItem, which Meeting sets before starting this
 * activity: its type, date and subject, with an HTML body rendered in a WebView. The attachment
 * menu item records this meeting as the attachment source in MyApplication and opens Attachment.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

public class MeetingView extends BaseActivity {
    SocietyActivity dialogs = new SocietyActivity();
    /**
     * Reads every value from MyApplication.selectedItem. The date arrives as yyyy-MM-dd and is
     * shown as dd/MM/yyyy, the reverse of Meeting's conversion: Y-03-07 becomes 07/03/Y. A missing
     * key or an unparsable date jumps to the catch and skips every later step.
     */
    protected void loadDetails() {
        TextView txtMeetingDate = (TextView) findViewById(R.id.txtMeetingDate);
        TextView txtMeetingType = (TextView) findViewById(R.id.txtMeetingType);
        TextView txtMeetingSubject = (TextView) findViewById(R.id.txtMeetingSubject);
        WebView wvMeetingBody = (WebView) findViewById(R.id.wvMeetingBody);

        DateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DateFormat oldFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            txtMeetingType.setText("Meeting Type : " + MyApplication.selectedItem.getString("MeetingTypeDesc"));
            txtMeetingDate.setText("Date : " + oldFormat.format(newFormat.parse(MyApplication.selectedItem.getString("MeetingDate"))));
            txtMeetingSubject.setText(MyApplication.selectedItem.getString("MeetingSubject"));

            // Declared final so the WebViewClient callbacks can reach it. It is shown now and
            // again at each page start, and dismissed when a page finishes.
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.setMessage("Please wait...");
            dialog.showDialog();

            WebSettings settings = wvMeetingBody.getSettings();
            settings.setLoadWithOverviewMode(true);

            wvMeetingBody.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    dialog.dismiss();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    dialog.showDialog();
                }
            });
            // The body string itself is the page, rendered as UTF-8 HTML with no base URL.
            wvMeetingBody.loadDataWithBaseURL(null, MyApplication.selectedItem.getString("MeetingBody"), "text/html", "UTF-8", null);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same greeting rule as in Meeting: the society short name when society data is loaded,
     * otherwise a fixed greeting.
     */
    protected void showWelcome() {
        TextView txtwelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null) {
            txtwelcome.setText("Welcome to Neighbourly");
        } else
            try {
                txtwelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_meeting_view);

        CrashReporter crashReporter = new CrashReporter(this);
        final Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadDetails();
        showWelcome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meeting_view, menu);
        MenuItem attachment = menu.findItem(R.id.action_viewAttachment);
        Drawable icon = attachment.getIcon();
        // The attachment icon is tinted white in code after the menu is inflated.
        icon.setTint(Color.WHITE);
        return true;
    }

    /**
     * For the attachment item, stores the source kind and the meeting id in MyApplication before
     * starting Attachment, which also gets the SOURCE extra. If MeetingId is missing,
     * attachmentSourceId keeps its previous value. Every item, this one included, is then passed
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_viewAttachment) {
            MyApplication.attachmentSource = "meeting";
            try {
                MyApplication.attachmentSourceId = Long.parseLong(MyApplication.selectedItem.getString("MeetingId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, Attachment.class);
            intent.putExtra("SOURCE", "MEETING");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
