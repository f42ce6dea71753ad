package se.evrato.collections;

import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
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

    /**
     * A view on the map's live entries: removing through it, its iterator, or the key set and
     * clear() that AbstractMap builds on it, removes from the map.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expunge();
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public int size() {
                return mMap.size();
            }

            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                final Iterator<Map.Entry<K, SoftReference<V>>> it = mMap.entrySet().iterator();
                return new Iterator<Map.Entry<K, V>>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        final Map.Entry<K, SoftReference<V>> e = it.next();
                        return new SimpleEntry<K, V>(e.getKey(), e.getValue() == null ? null : e.getValue().get());
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }
        };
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
