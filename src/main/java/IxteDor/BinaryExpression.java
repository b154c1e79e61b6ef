package IxteDor;

/**
 * Arithmetic or concatenation of two operands. The operator text is interned, so operators
 * compare by identity.
 */
public class BinaryExpression extends Expression {
	private final Expression left;
	private final String operator;
	private final Expression right;

	public BinaryExpression(Expression left, String operator, Expression right) {
		this.left = left;
		this.operator = operator.intern();
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	public String getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}
}
