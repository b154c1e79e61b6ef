package IxteDor;

/**
 * A condition: WHERE, HAVING and ON hold one. AND and OR join two conditions, as a
 * BinaryExpression.
 */
public class Predicate extends Expression {
	private final Expression left;
	private final String operator;
	private final Expression right;

	protected Predicate() {
		this(null, null, null);
	}

	protected Predicate(Expression left, String operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	/** "AND", "OR" or an arithmetic operator. */
	public String getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}

	/** AND and OR with SQL's three values: NULL stands for unknown. */
	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		// Both sides are always evaluated; neither short-circuits the other.
		Object l = left.evaluate(context, row), r = right.evaluate(context, row);
		// FALSE decides an AND and TRUE decides an OR. Any other operator takes the OR branch.
		Boolean decisive = "AND".equals(operator) ? Boolean.FALSE : Boolean.TRUE;
		if (decisive.equals(l) || decisive.equals(r)) return decisive;
		// With no deciding side, an unknown side makes the result unknown. TRUE AND NULL gives
		// NULL, and FALSE AND NULL gives FALSE.
		return l == null || r == null ? null : !decisive;
	}

	@Override
	public ColumnType resolveType(EvaluationContext context) throws Exception {
		// Always BOOLEAN, whatever the operands are.
		return new ColumnType(java.sql.Types.BOOLEAN, 0);
	}
}
