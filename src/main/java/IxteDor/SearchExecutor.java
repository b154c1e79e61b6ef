package IxteDor;

/**
 * Runs a sub-query over the same table to compute a function the source does not support.
 */
public class SearchExecutor extends BaseQueryHandler {
	private final String alias;

	public SearchExecutor(QueryContext context, String alias) {
		super(context);
		this.alias = alias;
	}

	@Override
	protected QueryResult execute(QueryContext context, Session session) throws Exception {
		throw new UnsupportedOperationException("Sub-query search is not available yet.");
	}
}
