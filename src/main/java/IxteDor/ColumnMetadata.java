package IxteDor;

/**
 * A function as the engine knows it: aggregate or not, and whether the source computes it.
 */
public class ColumnMetadata {
	private final String functionName;
	private final boolean aggregate;
	private final boolean supported;

	/**
	 * All three values are fixed here and never change.
	 */
	public ColumnMetadata(String functionName, boolean aggregate, boolean supported) {
		this.functionName = functionName;
		this.aggregate = aggregate;
		this.supported = supported;
	}

	public String getFunctionName() {
		return functionName;
	}

	public boolean isAggregate() {
		return aggregate;
	}

	public boolean isSupported() {
		return supported;
	}
}
