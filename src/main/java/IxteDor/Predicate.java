package IxteDor;

/**
 * A condition: WHERE, HAVING and ON hold one. AND and OR join two conditions.
 */
public class Predicate extends Expression {
	private final Expression left;
	private final String operator;
	private final Expression right;

	protected Predicate() {
		this(null, null, null);
	}

	public Predicate(Expression left, String operator, Expression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft() {
		return left;
	}

	/** "AND" or "OR". */
	public String getOperator() {
		return operator;
	}

	public Expression getRight() {
		return right;
	}
}
