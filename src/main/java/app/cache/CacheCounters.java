/*
 * Counts cache hits and misses in atomic integers, so concurrent callers can record them without
 * locks; only misses can be reset to zero.
 */
package app.cache;

import java.util.concurrent.atomic.AtomicInteger;

public final class CacheCounters {
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicInteger misses = new AtomicInteger();

    public void recordMiss() {
        misses.getAndIncrement();
    }

    public void recordHit() {
        hits.getAndIncrement();
    }

    public void resetMisses() {
        misses.set(0);
    }
}
