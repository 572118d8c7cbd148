/*
 * Tests the MapEntrySetBase contract through a minimal subclass backed by a HashMap. contains and
 * remove must accept only Map.Entry objects matched on both key and value, and return false for a
 * plain key or null. Calling containsEntry directly with null must throw NullPointerException
 * instead.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The entry set rules: only Map.Entry objects are looked up or removed. */
public class MapEntrySetBaseTest {

    /** A small entry set over a map. */
    private static class EntrySet extends MapEntrySetBase {
        /**
         * The backing state; the test fills it directly because add always throws.
         */
        final Map<String, Integer> map = new HashMap<>();

        @Override
        public boolean deleteEntry(Map.Entry entry) {
            // Removes only when key and value both match, so an entry with the right key but a
            // different value leaves the map unchanged.
            return matchesEntry(entry) && map.remove(entry.getKey()) != null;
        }

        @Override
        public boolean matchesEntry(Map.Entry entry) {
            // Needs the key present and an equal stored value; ("a", 2) fails because "a" maps to
            // 1.
            return map.containsKey(entry.getKey()) && map.get(entry.getKey()).equals(entry.getValue());
        }

        @Override
        public int getSize() {
            // The test reads this count through size(), which must drop from 2 to 1 after a
            // removal.
            return map.size();
        }

        @Override
        public Iterator iterator() {
            return map.entrySet().iterator();
        }

        @Override
        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void containsAndRemoveTakeEntriesOnly() {
        EntrySet set = new EntrySet();
        set.map.put("a", 1);
        set.map.put("b", 2);

        // Same key and value match; the same key with another value does not.
        assertTrue(set.contains(new AbstractMap.SimpleEntry<>("a", 1)));
        assertFalse(set.contains(new AbstractMap.SimpleEntry<>("a", 2)));
        // A plain key and null are not entries, so contains returns false instead of throwing.
        assertFalse(set.contains("a"));
        assertFalse(set.contains(null));

        // Removing by the bare key "b" is refused and leaves it in place; removing the entry ("b",
        // 2) succeeds.
        assertFalse(set.remove("b"));
        assertTrue(set.remove(new AbstractMap.SimpleEntry<>("b", 2)));
        assertEquals(1, set.size());
        assertFalse(set.map.containsKey("b"));
    }

    @Test(expected = NullPointerException.class)
    public void containsEntryRefusesNull() {
        // Unlike contains(null), the entry-level check itself must throw on null.
        new EntrySet().containsEntry(null);
    }
}
