package se.evrato.collections;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held softly: an entry whose value the collector has dropped is gone, so
 * containsKey is false for it. A key stored with a null value stays.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

    private final HashMap<K, SoftReference<V>> mMap = new HashMap<K, SoftReference<V>>();

    @Override
    public V get(Object key) {
        final SoftReference<V> ref = mMap.get(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public boolean containsKey(Object key) {
        expunge();
        return mMap.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        final SoftReference<V> old = mMap.put(key, value == null ? null : new SoftReference<V>(value));
        return old == null ? null : old.get();
    }

    @Override
    public V remove(Object key) {
        final SoftReference<V> old = mMap.remove(key);
        return old == null ? null : old.get();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expunge();
        final HashMap<K, V> live = new HashMap<K, V>();
        for (Map.Entry<K, SoftReference<V>> e : mMap.entrySet()) {
            live.put(e.getKey(), e.getValue() == null ? null : e.getValue().get());
        }
        return live.entrySet();
    }

    /** Drops the entries whose values were collected. */
    private void expunge() {
        final Iterator<SoftReference<V>> it = mMap.values().iterator();
        while (it.hasNext()) {
            final SoftReference<V> ref = it.next();
            if (ref != null && ref.get() == null) {
                it.remove();
            }
        }
    }
}
