package se.evrato.communicator.cache;

import java.io.Serializable;

/**
 * Persisted by DiskCache through Java serialization, so renaming or retyping fields breaks reading
 * files already on disk.
 */
public class CacheEntry implements Serializable {
    private static final long serialVersionUID = 110822172403788958L;
    /**
     * The data to cache
     */
    final Object val;

    /**
     * The time that a fully cached request expires, and
     * a fresh request must be made
     */
    final long expiresMillis;

    /**
     * The maximum time a specific read operation can read from cache
     */
    final long readExpiresMillis;

    /**
     * Times are absolute: wall-clock millis from DiskCache, elapsedRealtime millis from MemCache,
     * so entries are not portable between the two.
     */
    public CacheEntry(Object val, long expires, long readExpiresMillis) {
        this.expiresMillis = expires;
        this.readExpiresMillis = readExpiresMillis;
        this.val = val;
    }

}
