package IxteDor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps keyed by long, stored as Long.
 */
public class Maps {
	public static void put(Map map, long key, Object value) {
		// Keys are boxed to Long, so a lookup with an Integer key of the same value misses.
		map.put(Long.valueOf(key), value);
	}

	public static Object get(Map map, long key) {
		return map.get(Long.valueOf(key));
	}

	/** Iterates a copy of the keys, so the map may change meanwhile. */
	public static EntryIterator iterator(Map map) {
		// The keys are copied at once, so keys added later are not seen.
		Iterator<Object> keys = new ArrayList<Object>(map.keySet()).iterator();
		return new EntryIterator() {
			public boolean hasNext() {
				return keys.hasNext();
			}

			public Object next() {
				return keys.next();
			}
		};
	}
}
