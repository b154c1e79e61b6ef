/*
 * Pairs an ExecutionContext with a long key; both are fixed at construction and only read
 * afterwards.
 */
package IxteDor;

/**
 * A cache entry under its key.
 */
public class CacheEntry {
	private final ExecutionContext context;
	private final long key;

	public CacheEntry(ExecutionContext context, long key) {
		this.context = context;
		this.key = key;
	}

	public ExecutionContext getContext() {
		return context;
	}

	public long getKey() {
		return key;
	}
}
