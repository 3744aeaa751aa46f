// Stand-in for the spotlight overlay library (the library is not served): shows the options' view
// over the activity's content on start() and removes it on finish(), telling the listener.
package spotlight;

import android.app.Activity;
import android.animation.TimeInterpolator;
import android.view.ViewGroup;

public class Spotlight {
    private Activity activity;
    private SpotlightOptions options;
    private SpotlightListener listener;
    private int backgroundColor;
    private boolean started = false;

    public void start() {
        if (started) return;
        started = true;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (options != null && options.view != null && options.view.getParent() == null) {
            options.view.setBackgroundResource(backgroundColor);
            content.addView(options.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (listener != null) listener.onStart();
    }

    public void finish() {
        if (!started) return;
        started = false;
        if (options != null && options.view != null && options.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) options.view.getParent()).removeView(options.view);
        }
        if (listener != null) listener.onFinish();
    }

    public static class Builder {
        private final Spotlight spotlight = new Spotlight();

        public Builder(Activity activity) {
            spotlight.activity = activity;
        }

        public Builder setOptions(SpotlightOptions options) {
            spotlight.options = options;
            return this;
        }

        public Builder setInterpolator(TimeInterpolator interpolator) {
            return this;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            spotlight.backgroundColor = colorRes;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            spotlight.listener = listener;
            return this;
        }

        public Spotlight build() {
            return spotlight;
        }
    }
}
