package IxteDor;

/**
 * Decides which conditions of a query are granted, and which go to the server.
 */
public abstract class BaseAccessFilter {
	protected BaseQuery query;
	protected Object source;
	protected Session owner;

	public abstract void initialize() throws FilterException;

	protected boolean evaluate(Expression expression, AccessContext context) {
		throw new UnsupportedOperationException("Access filtering is not available yet.");
	}

	protected Object resolveAccessLevel(ComparisonExpression comparison, TableRef table, String fieldName) throws FilterException {
		throw new UnsupportedOperationException("Access filtering is not available yet.");
	}

	protected abstract boolean isPushable(Expression expression);

	protected abstract boolean isPartiallyPushable(Expression expression);
}
