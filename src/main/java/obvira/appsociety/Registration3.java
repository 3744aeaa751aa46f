/*
 * Shows the closing registration screen with a toolbar and a single close button; it makes no
 * requests and reads no intent extras.
 */
package obvira.appsociety;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.SocietyActivity;

import base.BaseActivity;

public class Registration3 extends BaseActivity {
    SocietyActivity dialogs = new SocietyActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration3);
        CrashReporter crashReporting = new CrashReporter(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        Button btnClose = (Button)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration2 finished itself when it opened this screen, so closing here does
                // not return to the registration form.
                Registration3.this.finish();
            }
        });

    }
}
