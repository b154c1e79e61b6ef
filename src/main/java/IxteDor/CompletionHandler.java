package IxteDor;

/**
 * Told when a connection's exchange is complete.
 */
public class CompletionHandler {
	private boolean completed;

	public void onComplete() {
		// Once set, it stays set; nothing here clears it.
		completed = true;
	}

	public boolean isCompleted() {
		return completed;
	}
}
