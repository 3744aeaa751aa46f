package obvira.appsociety;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The page that CrashReporter opens after the app has crashed and the report has been sent.
 */
public class UException extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(32, 32, 32, 32);
        message.setText("Sorry, something went wrong and the app had to close. The problem has been reported. Please open the app again.");
        setContentView(message);
    }
}
