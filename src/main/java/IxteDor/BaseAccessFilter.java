package IxteDor;

/**
 * Decides which conditions of a query are granted, and which go to the server.
 */
public abstract class BaseAccessFilter {
	protected BaseQuery query;
	protected Object source;
	protected Session owner;

	public abstract void initialize() throws FilterException;

	/**
	 * Whether the condition goes to the server: each comparison of a column on a constant must be
	 * granted an access level and be pushable, or partly pushable.
	 */
	protected boolean evaluate(Expression expression, AccessContext context) {
		// An AND goes to the server only if both sides do. OR, and any other non-comparison, never
		// does.
		if (expression instanceof Predicate && "AND".equals(((Predicate) expression).getOperator()))
			return evaluate(((Predicate) expression).getLeft(), context) && evaluate(((Predicate) expression).getRight(), context);
		if (!(expression instanceof ComparisonExpression) || !(((ComparisonExpression) expression).getLeftOperand() instanceof ColumnRef))
			return false;
		ComparisonExpression comparison = (ComparisonExpression) expression;
		try {
			// A field with no access level, or one whose lookup fails, keeps the whole condition
			// off the server.
			if (resolveAccessLevel(comparison, context.getTable(), comparison.getLeftOperand().getName()) == null) return false;
		} catch (FilterException e) {
			return false;
		}
		return isPushable(expression) || isPartiallyPushable(expression);
	}

	/** A filterable column of the table is granted in part; any other field is not granted. */
	protected Object resolveAccessLevel(ComparisonExpression comparison, TableRef table, String fieldName) throws FilterException {
		// Without a schema, no field is granted. Only columns marked filterable get a level.
		ColumnInfo column = query.schema == null ? null : query.schema.getColumn(fieldName);
		if (column == null || !Util.toBoolean(column.getAttribute("other:filterable"), false)) return null;
		return new AccessLevel(AccessLevel.Scope.Partial, 0);
	}

	protected abstract boolean isPushable(Expression expression);

	protected abstract boolean isPartiallyPushable(Expression expression);
}
