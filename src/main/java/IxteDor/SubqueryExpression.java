/*
 * Wraps a parsed query so it can stand as an expression value, and reports itself as a sub-query
 * through isSubQuery.
 */
package IxteDor;

/**
 * A sub-query used as a value.
 */
public class SubqueryExpression extends Expression {
	private final QueryNode subquery;

	public SubqueryExpression(QueryNode subquery) {
		this.subquery = subquery;
	}

	public QueryNode getSubquery() {
		return subquery;
	}

	@Override
	public boolean isSubQuery() {
		return true;
	}
}
