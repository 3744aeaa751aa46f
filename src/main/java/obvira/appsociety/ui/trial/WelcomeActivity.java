/*
 * Shows an intro carousel of five images, each with a caption, and a button that opens
 * BeginActivity and closes this screen. The carousel adapter draws images from slideImages and, on
 * each new item, sets the caption at the same index from slideLabels.
 */
package obvira.appsociety.ui.trial;

import obvira.appsociety.BeginActivity;
import obvira.appsociety.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Carousel;

import base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    Carousel carousel;

    int slideCount;
    /**
     * slideImages and slideLabels are read with the same index, so they must keep the same length
     * and order. count() comes from slideImages alone.
     */
    int[] slideImages = {
            R.drawable.t1,
            R.drawable.t2,
            R.drawable.t3,
            R.drawable.t4,
            R.drawable.t5
    };

    String[] slideLabels = {
            "Supercharge your Society",
            "Maintenance bills a click away",
            "View notices and reminders",
            "Your flat ledger at your finger tips",
            "Get notified for your visitors"
    };

    private void setupCarousel() {
        final Carousel carousel = findViewById(R.id.carousel);
        // Layouts without a carousel view skip setup, which leaves the caption as laid out.
        if (carousel == null) {
            return;
        }
        slideCount = slideImages.length;
        final TextView label = findViewById(R.id.label);

        carousel.setAdapter(new Carousel.Adapter() {
            @Override
            public void populate(View view, int position) {
                // Only ImageView children get an image; other view types are left as they are.
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageResource(slideImages[position]);
                }
            }

            @Override
            public void onNewItem(int position) {
                label.setText(slideLabels[position]);
            }

            @Override
            public int count() {
                return slideCount;
            }
        });
    }

    private void onStartClicked(View v) {
        startActivity(new Intent(this, BeginActivity.class));
        // Finished after starting BeginActivity, so back does not return to the intro.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        carousel = findViewById(R.id.carousel);

        Button button = findViewById(R.id.button);
        button.setOnClickListener(this::onStartClicked);

        setupCarousel();
    }
}
