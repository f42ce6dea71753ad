package se.evrato.communicator.cache;

import android.os.SystemClock;
import android.support.v4.util.LruCache;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;

/**
 * This is an implementation of a memory cache, using a
 * <code>LruCache</code> with {@link Request}s as keys
 * and {@link Response}s as values
 * 
 * @param <K> the request class used as key
 * @param <V> the response class used
 */
public class MemCache<K extends Request<?, ?>, V extends Response> implements
        Cache<K, V> {

    /**
     * Keys are the raw cacheHashCode with no api version mixed in, so requests with equal hash
     * codes share one slot.
     */
    private LruCache<Integer, CacheEntry> mMemCache;

    /**
     * Creates a new MemCache of the given maxSize
     * 
     * @param maxSize The maximum size that the MemCache should hold.
     *            This is counted in items, not bytes!
     */
    public MemCache(int maxSize) {
        // LruCache uses a default size of one per entry, so maxSize limits the entry count; the
        // least recently used entry is evicted when full.
        mMemCache = new LruCache<Integer, CacheEntry>(maxSize);
    }

    @Override
    public V put(K key, V val, long ttl, long rttl) {
        V ret = val;

        if (val != null && ttl > 0) {
            mMemCache.put(buildRequestHash(key), new CacheEntry(val,
                    SystemClock.elapsedRealtime() + ttl,
                    rttl >= 0 ? SystemClock.elapsedRealtime() + rttl : -1));
        } else {
            ret = null;
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        V ret = null;
        CacheEntry read = mMemCache.get(buildRequestHash(key));

        if (read != null) {
            ret = (V) read.val;
        }

        return ret;
    }

    @Override
    public boolean hasExpired(K key) {
        // Counts as a use, so checking expiry also moves the entry to most recently used.
        CacheEntry read = mMemCache.get(buildRequestHash(key));
        long now = SystemClock.elapsedRealtime();
        // An entry expires at exactly expiresMillis here, while DiskCache only expires it once
        // that time is strictly past.
        return read == null || read.expiresMillis <= now;
    }

    /**
     * Clears the memory cache
     */
    @Override
    public void clearCache() {
        mMemCache.evictAll();
    }

    @Override
    public boolean hasReadExpired(K key) {
        CacheEntry read = mMemCache.get(buildRequestHash(key));
        long now = SystemClock.elapsedRealtime();
        return read == null
                || (read.readExpiresMillis <= now && read.readExpiresMillis != Cache.EXPIRES_NEVER);
    }

    /**
     * Not supported in memory: stores nothing and always returns null.
     */
    @Override
    public V putWithDates(K key, V val, long ttl, long rttl) {
        return null;
    }

    @Override
    public long getCacheReadExpires(K key) {
        // Always 0, whatever is stored for the key.
        return 0;
    }

    @Override
    public long getCacheExpires(K key) {
        return 0;
    }

    @Override
    public void invalidateCache(K key) {
        mMemCache.remove(buildRequestHash(key));

    }

    private int buildRequestHash(K request) {
        return request.cacheHashCode();
    }

}
