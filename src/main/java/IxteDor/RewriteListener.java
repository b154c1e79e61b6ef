package IxteDor;

/**
 * Told of each node a rewrite replaces.
 */
public interface RewriteListener {
	/**
	 * before is the node replaced and after the node put in its place.
	 */
	void onRewrite(Expression before, Expression after);
}
