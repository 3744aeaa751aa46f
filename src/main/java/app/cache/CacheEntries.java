package app.cache;

/**
 * Source of a single key/value cache entry.
 */
public interface CacheEntries {
    public CacheEntry getEntry();

    public abstract class CacheEntry {
        /**
         * Returns the entry's key.
         */
        public abstract String getKey();

        /**
         * Returns the entry's value, or null if it was created without one.
         */
        public abstract String getValue();

        /**
         * Package-private factory; outside code uses of() for entries without a value.
         */
        static CacheEntry create(String name, String value) {
            return new SimpleCacheEntry(name, value);
        }

        /**
         * Creates a CacheEntry from a key alone, without a value.
         */
        public static CacheEntry of(String name) {
            return create(name, null);
        }
    }
}
