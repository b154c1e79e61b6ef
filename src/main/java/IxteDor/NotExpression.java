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

	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		Object v = operand.evaluate(context, row);
		return v == null ? null : !(Boolean) v;
	}
}
