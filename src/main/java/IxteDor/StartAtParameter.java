package IxteDor;

/**
 * Asks a page request to send its page's start offset.
 */
public class StartAtParameter extends RequestParameter {
	private boolean enabled;

	public StartAtParameter() {
		// Always named start with no value; enabled starts false.
		super("start", null);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
