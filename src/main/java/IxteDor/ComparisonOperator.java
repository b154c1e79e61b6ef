package IxteDor;

/**
 * The comparison operators under the name the evaluator uses.
 */
public final class ComparisonOperator {
	/**
	 * The same constant as Comparison.EQUAL, so either name can be used.
	 */
	public static final Comparison EQUAL = Comparison.EQUAL;

	private ComparisonOperator() {
	}
}
