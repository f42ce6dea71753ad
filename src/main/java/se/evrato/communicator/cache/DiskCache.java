/*
 * Persists request-to-response entries as serialized CacheEntry files in app-private storage, one
 * file per request hash. Both expiry timestamps are kept in two in-memory SparseArrays keyed by
 * that same hash. Writes go to disk first and then update the maps. On a miss, the expiry queries
 * call get to load the entry from disk and refill the maps. Expiry times come from
 * System.currentTimeMillis, so they stay meaningful for files read back after a process restart.
 */
package se.evrato.communicator.cache;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;

/**
 * A disk cache implementation using {@code IOManager} as
 * backend. Expiration dates are saved in memory.
 * 
 * @param <K> the request class used as key
 * @param <V> the response class used
 */
public class DiskCache<K extends Request<?, ?>, V extends Response> implements Cache<K, V> {

    private Context mContext;
    /**
     * Absolute expiry time per request hash, filled by put, putWithDates and get; a missing id
     * means the entry has not been loaded or does not exist.
     */
    private SparseArray<Long> mExpireTimes;
    /**
     * Read-expiry time per request hash; it holds Cache.EXPIRES_NEVER when the entry has no read
     * limit.
     */
    private SparseArray<Long> mReadExpireTimes;
    /**
     * Mixed into every hash, so a different apiVersion maps the same request to a different file.
     */
    private int mApiVersion = 0;

    /**
     * Creates a new DiskCache for the given context with the given apiVersion.
     * A new apiVersion means a new way of handling the objects, resulting in a
     * new cache
     * 
     * @param context the context which we're working with
     * @param apiVersion the api version of the data to insert
     */
    public DiskCache(Context context, int apiVersion) {
        this.mContext = context;
        this.mApiVersion = apiVersion;
        mExpireTimes = new SparseArray<Long>();
        mReadExpireTimes = new SparseArray<Long>();
    }

    @Override
    public V put(K key, V val, long ttl, long rttl) {
        V ret = val;
        // Nothing is stored for a null value or a non-positive ttl, and null is returned to signal
        // that.
        if (val != null && ttl > 0) {
            int reqId = buildRequestHash(key);
            // Both times are absolute: at time T with ttl 60000 and rttl 5000, the entry expires
            // at T+60000 and read-expires at T+5000. A negative rttl becomes EXPIRES_NEVER, while
            // rttl 0 read-expires at once.
            CacheEntry entry = new CacheEntry(val,
                    System.currentTimeMillis() + ttl, rttl >= 0 ? System.currentTimeMillis() + rttl : Cache.EXPIRES_NEVER);
            IOManager.writeObjectToFile(mContext, getCacheFilename(reqId), entry);
            mExpireTimes.put(reqId, entry.expiresMillis);
            mReadExpireTimes.put(reqId, entry.readExpiresMillis);
        } else {
            ret = null;
        }

        return ret;
    }

    private String getCacheFilename(int reqId) {
        // The hash may be negative, giving names such as "-42.cache".
        return String.format("%d.cache", reqId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        V ret = null;
        try {
            int reqId = buildRequestHash(key);

            CacheEntry entry = (CacheEntry) IOManager
                    .readObjectFromFile(mContext, getCacheFilename(reqId));

            if (entry != null) {
                // Reading from disk refreshes the in-memory expiry maps, which the expiry queries
                // rely on after a miss.
                mExpireTimes.put(reqId, entry.expiresMillis);
                mReadExpireTimes.put(reqId, entry.readExpiresMillis);
                // The value is returned whatever its expiry; this method checks neither expiry
                // time.
                ret = (V) entry.val;
            }
        } catch (IOException e) {

        }

        return ret;
    }

    @Override
    public boolean hasExpired(K key) {
        // If neither memory nor disk holds the entry, ret stays true, so an absent entry counts as
        // expired.
        boolean ret = true;
        int id = buildRequestHash(key);
        long now = System.currentTimeMillis();

        if (mExpireTimes.get(id) != null) {
            ret = mExpireTimes.get(id) < now;
        } else {
            // load into memory
            get(key);

            if (mExpireTimes.get(id) != null) {
                ret = mExpireTimes.get(id) < now;
            }
        }
        return ret;
    }

    private int buildRequestHash(K request) {
        // Builds a string such as "[APIv2|12345]" from apiVersion 2 and cacheHashCode 12345 and
        // takes its String hashCode, so the id is only as distinct as that 32-bit hash.
        return String.format("[APIv%d|%d]", mApiVersion, request.cacheHashCode()).hashCode();
    }

    @Override
    public void clearCache() {
        // Deletion follows the ids tracked in mExpireTimes, so it covers entries written or loaded
        // through this instance.
        for (int i = 0; i < mExpireTimes.size(); i++) {
            int key = mExpireTimes.keyAt(i);
            IOManager.deleteFile(mContext, getCacheFilename(key));
        }

        mExpireTimes.clear();
        mReadExpireTimes.clear();
    }

    @Override
    public boolean hasReadExpired(K key) {
        boolean ret = true;
        int id = buildRequestHash(key);
        long now = System.currentTimeMillis();

        Long readExpire = mReadExpireTimes.get(id);
        if (readExpire != null) {
            ret = readExpire < now;
            // EXPIRES_NEVER is -1, which is always below now, so the comparison result is
            // overridden to keep such entries readable.
            if (readExpire == Cache.EXPIRES_NEVER) {
                ret = false;
            }
        } else {
            // load into memory
            get(key);

            readExpire = mReadExpireTimes.get(id);
            if (readExpire != null) {
                ret = readExpire < now;
                if (readExpire == Cache.EXPIRES_NEVER) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public V putWithDates(K key, V val, long cacheMaxMillisdate, long cacheMaxReadMillisdate) {
        int reqId = buildRequestHash(key);
        // Unlike put, the given values are stored as absolute times as they are, with no current
        // time added and no check of val or the dates.
        CacheEntry entry = new CacheEntry(val, cacheMaxMillisdate, cacheMaxReadMillisdate);
        IOManager.writeObjectToFile(mContext, getCacheFilename(reqId), entry);
        mExpireTimes.put(reqId, entry.expiresMillis);
        mReadExpireTimes.put(reqId, entry.readExpiresMillis);
        return val;
    }

    @Override
    public long getCacheReadExpires(K key) {
        int id = buildRequestHash(key);
        long ret;

        if (mReadExpireTimes.get(id) != null) {
            ret = mReadExpireTimes.get(id);
        } else {
            get(key);

            // If neither memory nor disk holds the entry, -1 is returned, which equals
            // Cache.EXPIRES_NEVER.
            if (mReadExpireTimes.get(id) != null) {
                ret = mReadExpireTimes.get(id);
            } else {
                // shouldn't happen, but i need some defaults
                ret = -1;
            }
        }

        return ret;
    }

    @Override
    public long getCacheExpires(K key) {
        int id = buildRequestHash(key);
        long ret;
        if (mExpireTimes.get(id) != null) {
            ret = mExpireTimes.get(id);
        } else {
            get(key);

            // A missing entry yields 0, a time already in the past.
            if (mExpireTimes.get(id) != null) {
                ret = mExpireTimes.get(id);
            } else {
                // shouldn't happen
                ret = 0;
            }

        }

        return ret;
    }

    @Override
    public void invalidateCache(K key) {
        int id = buildRequestHash(key);
        // Delegates to the id-based overload, which removes the file and both map entries, so
        // later queries find nothing and report expired.
        invalidateCache(id);
    }

    private void invalidateCache(int reqId) {
        String key = getCacheFilename(reqId);
        IOManager.deleteFile(mContext, key);
        mExpireTimes.remove(reqId);
        mReadExpireTimes.remove(reqId);

    }

}
