/*
 * Stand-in for the Spotlight overlay library's target (com.takusemba.spotlight 2.x); see Spotlight.
 * Keeps the overlay view and the anchor; shape and effect are accepted and not drawn.
 */
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.effet.Effect;
import com.takusemba.spotlight.shape.Shape;

public class Target {
    private final View overlay;
    private final View anchor;

    private Target(View overlay, View anchor) {
        this.overlay = overlay;
        this.anchor = anchor;
    }

    public View getOverlay() {
        return overlay;
    }

    public View getAnchor() {
        return anchor;
    }

    public static class Builder {
        private View overlay;
        private View anchor;

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setShape(Shape shape) {
            return this;
        }

        public Builder setEffect(Effect effect) {
            return this;
        }

        public Target build() {
            return new Target(overlay, anchor);
        }
    }
}
