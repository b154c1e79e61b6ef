/*
 * Stores CacheEntry objects under long keys whose two low bits encode two flags, and caps how many
 * entries may exist for each flag pair. allocate builds a key from a running counter plus the
 * flags. create then refuses, returning null, once the number of stored keys with the same low
 * bits reaches the limit chosen for that tag. The tag-to-limit mapping is swapped when the context
 * is reversed. Removed and cleared keys are recorded in freeKeys for containsFreeKey, but nextKey
 * never reuses them. All four limits start at 0, so nothing can be created until they are set.
 */
package IxteDor;

import java.util.Hashtable;
import java.util.Vector;

class EntryCache {
	private Hashtable entries = new Hashtable();
	private long counter = 0;
	private ExecutionContext context = null;
	private Vector freeKeys = new Vector();
	private long slotLimit0 = 0; 
	private long slotLimit1 = 0;
	private long slotLimit2 = 0;
	private long slotLimit3 = 0;
	
	public EntryCache(ExecutionContext ctx) {
		context = ctx;
	}
	
	public CacheEntry allocate(boolean isReason, boolean isBranch) {
		// The counter advances even when create then refuses the key.
		long id = nextKey(isReason, isBranch);
		return create(id);
	}
	
	public CacheEntry create(long k) {
		if(!hasCapacity(k)) return null;
		
		CacheEntry e = new CacheEntry(context,k);
		Maps.put(entries, k, e);
		return e;
	}
	
	public CacheEntry get(long k) {
		return (CacheEntry) Maps.get(entries, k);
	}
	
	public void remove(long k) {
		entries.remove(k);
		// freeKeys only grows and can hold duplicates; containsFreeKey scans it linearly.
		freeKeys.add(k);
	}
	
	public void clear() {
		EntryIterator eit = Maps.iterator(entries);
		while(eit.hasNext()) {
			// The iterator yields the keys, as the Long cast in countWithTag relies on.
			freeKeys.add(eit.next());
		}
		entries.clear();
	}
	
	public boolean containsFreeKey(long k) {
		for(int i=0; i<freeKeys.size(); i++) {
			long key = ((Long) freeKeys.get(i)).longValue();
			if(key == k) return true;
		}
		return false;
	}

	public long getSlotLimit0() {
		return slotLimit0;
	}

	public void setSlotLimit0(long pLimit0) {
		slotLimit0 = pLimit0;
	}

	public long getSlotLimit1() {
		return slotLimit1;
	}

	public void setSlotLimit1(long pLimit1) {
		slotLimit1 = pLimit1;
	}

	public long getSlotLimit2() {
		return slotLimit2;
	}

	public void setSlotLimit2(long pLimit2) {
		slotLimit2 = pLimit2;
	}

	public long getSlotLimit3() {
		return slotLimit3;
	}

	public void setSlotLimit3(long pLimit3) {
		slotLimit3 = pLimit3;
	}

	private boolean hasCapacity(long pKey) {
		// Tag 0 uses limit 0, tag 1 limit 2, tag 2 limit 1 and tag 3 limit 3; reversed, they use
		// 2, 0, 3 and 1. For example, key 6 has tag 2; with limit 1 set to 2 and one tag-2 entry
		// stored, creation is allowed.
		int tag = (int) (pKey & 3L);
		int tagCount = countWithTag(tag);
		long limit = 0;

		if (tag == 0) {
			limit = (context.isReversed() ? getSlotLimit2() : getSlotLimit0());
		} else if (tag == 1) {
			limit = (context.isReversed() ? getSlotLimit0() : getSlotLimit2());
		} else if (tag == 2) {
			limit = (context.isReversed() ? getSlotLimit3() : getSlotLimit1());
		} else {
			limit = (context.isReversed() ? getSlotLimit1() : getSlotLimit3());
		}

		if (tagCount < limit) {
			return true;
		}

		return false;
	}
			
	private int countWithTag(int pTag) {
		int occur = 0;
		
		// Counts by walking every stored key, so each create costs time linear in the table size.
		EntryIterator eit = Maps.iterator(entries);
		while(eit.hasNext()) {
			long key = ((Long) eit.next()).longValue();
			if((key & 3L) == pTag) occur++;
		}
		
		return occur;
	}
	
	// The two low bits of a key carry the flags, the upper bits a running counter.
	private long nextKey(boolean isReason, boolean isBranch) {
		long res = counter << 2;
		// Clears the sign bit so a shifted counter cannot produce a negative key.
		res = res & 0x7fffffffffffffffL;
		
		// Counter 5 with isReason true and isBranch false gives 20 + 1 = 21, which is tag 1.
		if(!isBranch) res += 1;
		if(!isReason) res += 2;
		
		counter++;
		
		return res;
	}
}
