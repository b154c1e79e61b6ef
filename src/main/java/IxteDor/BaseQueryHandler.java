package IxteDor;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A handler that rewrites or runs the query of its context.
 */
public abstract class BaseQueryHandler {
	private static final AtomicLong aliasCounter = new AtomicLong();
	private static final Hashtable<String, ColumnMetadata> functions = new Hashtable<String, ColumnMetadata>();

	static {
		// Aggregates the source computes, and scalar functions the engine computes itself.
		for (String name : new String[] { "COUNT", "SUM", "MIN", "MAX" }) functions.put(name, new ColumnMetadata(name, true, true));
		functions.put("AVG", new ColumnMetadata("AVG", true, false));
		for (String name : new String[] { "UPPER", "LOWER", "LENGTH", "SUBSTRING", "CONCAT", "ABS", "ROUND", "COALESCE", "TRIM",
				"SCOPE_IDENTITY", "NTILE", "CASE" })
			functions.put(name, new ColumnMetadata(name, false, false));
	}

	protected final QueryContext context;
	protected QueryNode root;

	protected BaseQueryHandler(QueryContext context) {
		this.context = context;
		// A null context leaves root null.
		this.root = context == null ? null : context.getRoot();
	}

	public QueryResult run(Session session) throws Exception {
		return execute(context, session);
	}

	protected abstract QueryResult execute(QueryContext context, Session session) throws Exception;

	/** Rewrites a node in place; this handler changes nothing. */
	public void rewrite(QueryNode node, RewriteListener listener, RewriteContext rewriteContext) throws Exception {
	}

	/** The prefix followed by a number that no earlier call gave. */
	static String generateAlias(String prefix) {
		// The counter is shared by all handlers and prefixes and is atomic, so concurrent calls
		// never get the same number in one run, e.g. "t_1" then "t_2".
		return prefix + "_" + aliasCounter.incrementAndGet();
	}

	/** What is known of the called function, or null for an unknown one. */
	static ColumnMetadata findFunctionMetadata(FunctionCall call, QueryContext context) {
		// The lookup ignores case by upper-casing the name. The context is not consulted.
		return call.getName() == null ? null : functions.get(call.getName().toUpperCase());
	}
}
