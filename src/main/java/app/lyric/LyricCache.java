/*
 * Holds up to 20 entries keyed by request in an LRU cache; evict drops one.
 */
package app.lyric;

import android.util.LruCache;

public class LyricCache {
    private static final LruCache<LyricRequest, Object> cache = new LruCache<>(20);

    public static void evict(LyricRequest request) {
        cache.remove(request);
    }
}
