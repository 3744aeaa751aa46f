// Stand-in for the spotlight overlay library's target options (the library is not served): only
// the builder members BillDetails calls.
package spotlight;

import android.view.View;

import highlight.Highlight;
import shape.CircleShape;

public class SpotlightOptions {
    View view;
    View target;
    CircleShape shape;
    Highlight highlight;

    public static class Builder {
        private final SpotlightOptions options = new SpotlightOptions();

        public Builder setView(View view) {
            options.view = view;
            return this;
        }

        public Builder setTarget(View target) {
            options.target = target;
            return this;
        }

        public Builder setShape(CircleShape shape) {
            options.shape = shape;
            return this;
        }

        public Builder setHighlightStyle(Highlight highlight) {
            options.highlight = highlight;
            return this;
        }

        public SpotlightOptions build() {
            return options;
        }
    }
}
