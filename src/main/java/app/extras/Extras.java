/*
 * Stores extras in an insertion-ordered map keyed by Key; subclasses define lookup, and the shared
 * EmptyExtras instance answers every lookup with null.
 */
package app.extras;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Extras {
    private final Map extras = new LinkedHashMap();

    public abstract Object getExtra(Key key);

    /**
     * Returns the backing map itself, not a copy.
     */
    public final Map getExtras() {
        return this.extras;
    }

    public static final class EmptyExtras extends Extras {
        public static final EmptyExtras INSTANCE = new EmptyExtras();

        private EmptyExtras() {
        }

        @Override // app.extras.Extras
        public Object getExtra(Key key) {
            return null;
        }
    }

    public interface Key {}
}
