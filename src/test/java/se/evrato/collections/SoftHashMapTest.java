/*
 * Checks SoftHashMap against the Map contract in two ways. A value reachable only from the map
 * disappears once the collector clears it, while a key stored with a null value stays present.
 * Removals through the key and entry views, and clear, change the map itself.
 */
package se.evrato.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class SoftHashMapTest {

    /** BetterTextView loads a typeface again when containsKey is false for its path. */
    @Test
    public void aCollectedValueIsGoneWhileAStoredNullStays() throws Exception {
        final Map<String, Object> map = new SoftHashMap<String, Object>();
        map.put("fonts/dropped.ttf", new Object());
        map.put("fonts/missing.ttf", null);

        // Runs at most 20 rounds of two collections with a 20 ms pause between them, about 400 ms
        // of sleeping in all, and stops early once the key is gone.
        for (int i = 0; i < 20 && map.containsKey("fonts/dropped.ttf"); i++) {
            // The first collection moves the clock past the value's last use; the second clears it.
            System.gc();
            Thread.sleep(20);
            System.gc();
        }

        assertFalse(map.containsKey("fonts/dropped.ttf"));
        assertNull(map.get("fonts/dropped.ttf"));
        assertTrue(map.containsKey("fonts/missing.ttf"));
    }

    @Test
    public void clearAndRemovalThroughTheViewsActOnTheMap() {
        final Map<String, Object> map = new SoftHashMap<String, Object>();
        map.put("a", "1");
        map.put("b", "2");
        map.put("c", "3");

        map.keySet().remove("a");
        // An entry built outside the map, equal to the map's entry by both key and value, is
        // enough for the entry view to remove "b".
        map.entrySet().remove(new java.util.AbstractMap.SimpleEntry<String, Object>("b", "2"));
        assertEquals("{c=3}", map.toString());

        map.clear();
        assertEquals(0, map.size());
        assertNull(map.get("c"));
    }
}
