package IxteDor;

/**
 * WHEN condition THEN result of a CASE. Evaluated on its own (the searched form), it gives its
 * result when the condition holds and NO_MATCH otherwise.
 */
public class WhenClause extends Expression {
	/**
	 * A unique marker compared by identity, so no real result, null included, can be taken for it.
	 */
	public static final Object NO_MATCH = new Object();

	private final Expression condition;
	private final Expression result;

	public WhenClause(Expression condition, Expression result) {
		this.condition = condition;
		this.result = result;
	}

	public Expression getCondition() {
		return condition;
	}

	public Expression getResult() {
		return result;
	}

	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		// Only Boolean.TRUE matches; false, null and non-Boolean results give NO_MATCH, and the
		// result is then not evaluated.
		return Boolean.TRUE.equals(condition.evaluate(context, row)) ? result.evaluate(context, row) : NO_MATCH;
	}

	@Override
	public ColumnType resolveType(EvaluationContext context) throws Exception {
		// The type comes from the result alone; the condition does not affect it.
		return result.resolveType(context);
	}

	@Override
	public boolean isDeterministic() throws Exception {
		return condition.isDeterministic() && result.isDeterministic();
	}
}
