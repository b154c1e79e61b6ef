package IxteDor;

/**
 * Replaces the nodes of an expression tree that it accepts.
 */
public interface ExpressionRewriter {
	boolean accept(Expression in, Expression out);

	/**
	 * It gives the node that takes the place of an accepted one.
	 */
	Expression rewrite(Expression in, Expression out);
}
