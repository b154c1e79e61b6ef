package IxteDor;

/**
 * NOT of a condition.
 */
public class NotExpression extends Predicate {
	private final Expression operand;

	public NotExpression(Expression operand) {
		this.operand = operand;
	}

	public Expression getOperand() {
		return operand;
	}
}
