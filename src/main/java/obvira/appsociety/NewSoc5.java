package obvira.appsociety;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

/**
 * Last screen of the new-society enquiry: tells the user the enquiry was sent. Close ends it.
 */
public class NewSoc5 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsoc5);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> finish());
    }
}
