package se.evrato.communicator.cache;

import se.evrato.communicator.Request;
import se.evrato.communicator.model.response.Response;

/**
 * A cache for mapping requests to responses
 * 
 * @param <K> The request class used as key
 * @param <V> The response class used
 */
public interface Cache<K extends Request<?, ?>, V extends Response> {
    /**
     * Sentinel for a read-expiry time that never passes; hasReadExpired treats an entry holding
     * this value as still readable.
     */
    public final static int EXPIRES_NEVER = -1;

    V put(K key, V val, long ttl, long rttl);

    V get(K key);

    boolean hasExpired(K key);

    boolean hasReadExpired(K key);

    void clearCache();

    V putWithDates(K key, V val, long ttl, long rttl);

    long getCacheReadExpires(K key);

    long getCacheExpires(K key);

    void invalidateCache(K key);

}
