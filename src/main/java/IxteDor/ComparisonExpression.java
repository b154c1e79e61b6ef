package IxteDor;

/**
 * A comparison of two operands, such as a = 1, a IN (1, 2) or a IS NULL.
 */
public class ComparisonExpression extends Predicate {
	private final Expression leftOperand;
	private final Comparison comparison;
	private final Expression rightOperand;

	public ComparisonExpression(Expression leftOperand, Comparison comparison, Expression rightOperand) {
		this.leftOperand = leftOperand;
		this.comparison = comparison;
		this.rightOperand = rightOperand;
	}

	public Expression getLeftOperand() {
		return leftOperand;
	}

	public Comparison getComparison() {
		return comparison;
	}

	public Expression getRightOperand() {
		return rightOperand;
	}

	/** True, false, or null when a side is NULL; IN is true when any value is equal. */
	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		Object left = leftOperand.evaluate(context, row);
		if (comparison != Comparison.IN) {
			// A missing right operand, as with IS NULL, is compared as null.
			Object right = rightOperand == null ? null : rightOperand.evaluate(context, row);
			return context.getComparer().compare(left, right, comparison);
		}
		// IN starts at FALSE. Any TRUE match wins at once; otherwise a null comparison makes the
		// result null.
		Object result = Boolean.FALSE;
		// The right operand of IN must be an ExpressionArray, else the cast throws.
		for (Expression e : ((ExpressionArray) rightOperand).getElements()) {
			Object eq = context.getComparer().compare(left, e.evaluate(context, row), Comparison.EQUAL);
			if (Boolean.TRUE.equals(eq)) return true;
			// Once null, the result stays null unless a later element matches.
			if (eq == null) result = null;
		}
		return result;
	}
}
