package IxteDor;

/**
 * How far a condition is granted: its scope and a mask of the rights given.
 */
public class AccessLevel {
	public enum Scope {
		None, Partial, Ultimate
	}

	private final Scope scope;
	/**
	 * A bit mask of rights. BaseAccessFilter grants Partial with mask 0.
	 */
	private final int mask;

	public AccessLevel(Scope scope, int mask) {
		this.scope = scope;
		this.mask = mask;
	}

	public Scope getScope() {
		return scope;
	}

	public int getMask() {
		return mask;
	}
}
