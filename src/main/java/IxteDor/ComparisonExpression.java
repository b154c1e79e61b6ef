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
}
