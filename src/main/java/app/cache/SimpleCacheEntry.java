package app.cache;

/**
 * The plain CacheEntry that CacheEntry.create builds: a key and an optional value.
 */
final class SimpleCacheEntry extends CacheEntries.CacheEntry {
    private final String key;
    private final String value;

    SimpleCacheEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
