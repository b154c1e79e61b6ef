/*
 * Holds the two sides of a UNION and the ALL flag. Its column list and table come from the left
 * side, which must be a SelectNode for getColumns to cast it.
 */
package IxteDor;

/**
 * SELECT ... UNION [ALL] SELECT ...; its columns are those of the left side.
 */
public class UnionNode extends SelectNode {
	private final QueryNode left;
	private final QueryNode right;
	private final boolean all;

	public UnionNode(QueryNode left, QueryNode right, boolean all) {
		this.left = left;
		this.right = right;
		this.all = all;
	}

	public QueryNode getLeft() {
		return left;
	}

	public QueryNode getRight() {
		return right;
	}

	public boolean isAll() {
		return all;
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	@Override
	public SelectList<Expression> getColumns() {
		return ((SelectNode) left).getColumns();
	}

	@Override
	public TableRef getTable() {
		return left.getTable();
	}
}
