package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;

/**
 * Base of the app's screens: an AppCompatActivity with the toolbar helpers its screens share.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by setupToolbar; screens set its title after that call.
     */
    protected Toolbar toolbar;

    /**
     * Common start of a screen, called from onCreate after setContentView: installs the crash
     * reporter, as the older screens do by hand with new CrashReporter(this).
     */
    protected void initActivity() {
        new CrashReporter(this);
    }

    /**
     * Finds the toolbar with this id in the content view and makes it the screen's action bar.
     */
    protected void setupToolbar(int toolbarId) {
        toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
    }

    /**
     * Shows the up arrow in the action bar; call it after setupToolbar.
     */
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
