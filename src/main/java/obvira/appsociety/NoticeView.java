/*
 * Shows one notice full screen. onCreate sets up the layout, a toolbar with an up arrow and a
 * Close button that finishes the activity, then calls showNotice. showNotice copies the subject,
 * date, category and text of MyApplication.selectedNotice into three text views, so that notice
 * must be set before this activity starts.
 */
package obvira.appsociety;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;

import base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

/**
 * Shows one notice, the one in MyApplication.selectedNotice (a notice list row or the _Notice of
 * a notification).
 */
public class NoticeView extends BaseActivity {

    protected void showNotice() {
        TextView txtSubject = findViewById(R.id.txtNoticeSubject);
        TextView txtCategory = findViewById(R.id.txtNoticeCategory);
        TextView txtText = findViewById(R.id.txtNoticeText);
        // The stored date is read as year-month-day and shown as day/month/year; Locale.US keeps
        // the digits and parsing the same whatever the device language.
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dp = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            txtSubject.setText(MyApplication.selectedNotice.getString("NoticeSubject"));
            txtCategory.setText(dp.format(sp.parse(MyApplication.selectedNotice.getString("NoticeDate"))) + " - " + MyApplication.selectedNotice.getString("NoticeCategory"));
            txtText.setText(MyApplication.selectedNotice.getString("NoticeText"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_view);
        new CrashReporter(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after setContentView, since showNotice looks up views in this layout.
        showNotice();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
