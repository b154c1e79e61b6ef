/*
 * Scans a plain select's list, WHERE and HAVING, and gives each sub-query found to the rewriter
 * with a context of its own; a node that is not a SubQueryBuilder is skipped.
 */
package IxteDor;

/**
 * Hands the sub-queries nested in a select's expressions to the rewriter, innermost first.
 */
public class RewriteVisitor {
	private final BaseQueryHandler rewriter;
	private final QueryNode root;
	private final RewriteListener listener;
	private final RewriteContext context;

	public RewriteVisitor(BaseQueryHandler rewriter, QueryNode root, RewriteListener listener, RewriteContext context) {
		this.rewriter = rewriter;
		this.root = root;
		this.listener = listener;
		this.context = context;
	}

	public QueryNode getRoot() {
		return root;
	}

	public void visit(QueryNode node) throws Exception {
		if (!(node instanceof SubQueryBuilder)) return;
		SubQueryBuilder select = (SubQueryBuilder) node;
		for (Object item : select.getSelectList()) visitExpression((Expression) item);
		visitExpression(select.getWhere());
		visitExpression(select.getHaving());
	}

	private void visitExpression(Expression e) throws Exception {
		if (e == null) return;
		// The sub-query is handed over whole, and its own expressions are not searched here.
		if (e instanceof SubqueryExpression) {
			QueryNode sub = ((SubqueryExpression) e).getSubquery();
			rewriter.rewrite(sub, listener, RewriteContext.of(sub));
			return;
		}
		for (Expression child : RewriteHelper.children(e)) visitExpression(child);
	}
}
