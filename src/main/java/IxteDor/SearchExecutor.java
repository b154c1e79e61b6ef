package IxteDor;

import java.util.List;

/**
 * Runs a sub-query over the same table to compute a function the source does not support. The
 * marked item is computed here, so it is not handed on again: it comes back as its column,
 * every other item as the table's wildcard, and the columns its arguments name as the items
 * the sub-query referenced.
 */
public class SearchExecutor extends BaseQueryHandler {
	/** alias is the alias of the table read, which the root's table already carries. */
	public SearchExecutor(QueryContext context, String alias) {
		super(context);
	}

	@Override
	protected QueryResult execute(QueryContext context, Session session) throws Exception {
		SubQueryBuilder query = (SubQueryBuilder) context.getRoot();
		TableRef table = query.getTable();
		List<?> marked = context.getAttribute(SelectContext.SelectListItem);
		SelectList<SelectItem> columns = new SelectList<SelectItem>();
		SelectList<SelectItem> referenced = new SelectList<SelectItem>();
		for (Object item : query.getSelectList()) {
			SelectItem selectItem = (SelectItem) item;
			// Items are matched to the marked list by identity; with no marked list every item
			// becomes a wildcard.
			if (marked == null || marked.stream().noneMatch(m -> m == item)) {
				// Each unmarked item adds its own wildcard, so several unmarked items give several
				// wildcards.
				columns.add(new WildcardItem(table));
				continue;
			}
			// A marked item comes back as the column named by its alias.
			columns.add(new ColumnRef(table, selectItem.getAlias()));
			collectColumns(selectItem, table, referenced);
		}
		return new SearchResult(columns, referenced);
	}

	private static void collectColumns(Expression e, TableRef table, SelectList<SelectItem> referenced) {
		if (e instanceof ColumnRef) {
			// Each column found is qualified again with the query's table; duplicates are kept.
			referenced.add(new ColumnRef(table, e.getName()));
			return;
		}
		// Walks operands, so columns inside comparisons and function arguments are found too.
		for (Expression child : RewriteHelper.children(e)) collectColumns(child, table, referenced);
	}
}
