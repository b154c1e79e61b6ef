package IxteDor;

/**
 * A SELECT, plain or compound.
 */
public abstract class SelectNode extends QueryNode {
	/**
	 * SubQueryBuilder, a plain select, answers false.
	 */
	public abstract boolean isCompound();

	public abstract SelectList<Expression> getColumns();
}
