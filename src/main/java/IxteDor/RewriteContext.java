package IxteDor;

/**
 * The query a rewrite runs on.
 */
public class RewriteContext {
	private final QueryNode node;

	private RewriteContext(QueryNode node) {
		this.node = node;
	}

	/**
	 * The only way to create one; the node is kept as given, null included.
	 */
	public static RewriteContext of(QueryNode node) {
		return new RewriteContext(node);
	}

	public QueryNode getNode() {
		return node;
	}
}
