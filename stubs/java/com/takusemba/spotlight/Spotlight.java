/*
 * Stand-in for the Spotlight overlay library (com.takusemba.spotlight 2.x), which Maven Central
 * does not serve. Only the members the app calls. start() lays the first target's overlay view
 * over the activity's content and tells the listener; finish() removes it and tells the listener.
 * No dimming, shape or animation is drawn.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class Spotlight {
    private final Activity activity;
    private final Target[] targets;
    private final OnSpotlightListener listener;
    private View shownOverlay;

    private Spotlight(Activity activity, Target[] targets, OnSpotlightListener listener) {
        this.activity = activity;
        this.targets = targets;
        this.listener = listener;
    }

    public void start() {
        if (shownOverlay != null || targets.length == 0) return;
        shownOverlay = targets[0].getOverlay();
        if (shownOverlay != null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(shownOverlay);
        }
        if (listener != null) listener.onStarted();
    }

    public void finish() {
        if (shownOverlay == null) return;
        ViewGroup parent = (ViewGroup) shownOverlay.getParent();
        if (parent != null) parent.removeView(shownOverlay);
        shownOverlay = null;
        if (listener != null) listener.onEnded();
    }

    public static class Builder {
        private final Activity activity;
        private Target[] targets = new Target[0];
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(Target... targets) {
            this.targets = targets;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            return this;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(activity, targets, listener);
        }
    }
}
