package IxteDor;

/**
 * Where a function call stands: its FILTER condition and PARTITION BY list, if any, and whether
 * it is in an outer scope and whether it is nested in another function.
 */
public class FunctionContext {
	/**
	 * filter and partitionBy are null when the call has no FILTER or PARTITION BY clause.
	 */
	private final Expression filter;
	private final SelectList<Expression> partitionBy;
	private final boolean outerScope;
	private final boolean nested;

	/**
	 * The list passed in is kept as given, not copied.
	 */
	public FunctionContext(Expression filter, SelectList<Expression> partitionBy, boolean outerScope, boolean nested) {
		this.filter = filter;
		this.partitionBy = partitionBy;
		this.outerScope = outerScope;
		this.nested = nested;
	}

	public Expression getFilter() {
		return filter;
	}

	public SelectList<Expression> getPartitionBy() {
		return partitionBy;
	}

	public boolean isOuterScope() {
		return outerScope;
	}

	public boolean isNested() {
		return nested;
	}
}
