/*
 * Tests EntryCache, which hands out keyed CacheEntry slots under per-kind limits set through four
 * setters and takes them back on remove or clear. The helper sets the limits to 2, 0, 1 and 0. The
 * two boolean arguments of allocate decide which limit an allocation counts against, and a
 * reversed ExecutionContext swaps two of them.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EntryCacheTest {
	private static EntryCache cache(boolean reversed) {
		EntryCache cache = new EntryCache(new ExecutionContext(reversed));
		cache.setSlotLimit0(2);
		cache.setSlotLimit1(0);
		cache.setSlotLimit2(1);
		cache.setSlotLimit3(0);
		return cache;
	}

	@Test
	void allocatesUpToEachTagsLimit() {
		EntryCache cache = cache(false);
		CacheEntry first = cache.allocate(true, true);
		// Keys start at 0.
		assertEquals(0, first.getKey());
		assertNotNull(cache.allocate(true, true));
		// With limits 2, 0, 1, 0 the (true, true) pair gets two entries, (true, false) one and
		// (false, true) none; allocate returns null rather than throwing once a limit is used up.
		assertNull(cache.allocate(true, true));
		assertNotNull(cache.allocate(true, false));
		assertNull(cache.allocate(true, false));
		assertNull(cache.allocate(false, true));
		assertSame(first, cache.get(0));
	}

	@Test
	void aReversedContextSwapsTheLimits() {
		EntryCache cache = cache(true);
		assertNotNull(cache.allocate(true, true));
		// Reversed, (true, true) is held to one entry and (true, false) to two, so the first and
		// third limits trade places.
		assertNull(cache.allocate(true, true));
		assertNotNull(cache.allocate(true, false));
		assertNotNull(cache.allocate(true, false));
		assertNull(cache.allocate(true, false));
	}

	@Test
	void removedAndClearedKeysBecomeFree() {
		EntryCache cache = cache(false);
		CacheEntry a = cache.allocate(true, true), b = cache.allocate(true, true);
		cache.remove(a.getKey());
		assertNull(cache.get(a.getKey()));
		// A removed key is listed as free, and the next allocation fits in the room it left.
		assertTrue(cache.containsFreeKey(a.getKey()));
		assertNotNull(cache.allocate(true, true));
		// clear frees every key, including b, which was never removed.
		cache.clear();
		assertTrue(cache.containsFreeKey(b.getKey()));
		assertNull(cache.get(b.getKey()));
	}
}
