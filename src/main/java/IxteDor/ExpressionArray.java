package IxteDor;

/**
 * A parenthesised list of expressions, such as the values of IN.
 */
public class ExpressionArray extends Expression {
	private final Expression[] elements;

	public ExpressionArray(Expression[] elements) {
		this.elements = elements;
	}

	public Expression[] getElements() {
		// This is the array itself, so changes to it show in this node.
		return elements;
	}
}
