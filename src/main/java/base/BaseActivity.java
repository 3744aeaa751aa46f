package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {
}
