package IxteDor;

/**
 * The context cache entries are made in; a reversed context swaps the tags' limits.
 */
public class ExecutionContext {
	/**
	 * This is fixed at construction for the whole life of the context.
	 */
	private final boolean reversed;

	public ExecutionContext(boolean reversed) {
		this.reversed = reversed;
	}

	public boolean isReversed() {
		return reversed;
	}
}
