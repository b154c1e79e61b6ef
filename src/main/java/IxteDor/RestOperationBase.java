package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A table operation over the server's REST API: its settings, session and context, the helpers
 * that read and query, and the table's columns.
 */
public abstract class RestOperationBase {
	/**
	 * Empty by default, so no path matches and the status message is used.
	 */
	protected String[] errorMessagePaths = new String[0];
	protected String[] errorCodePaths = new String[0];
	protected Configuration properties;
	protected String baseUrl;
	protected String tableName;
	protected Session session;
	protected OperationContext context;
	protected RowHandler blackHole;
	protected RestTableReader selectPager;
	protected BaseQuery requestQuery;
	protected Schema columnSet;

	public void setContext(OperationContext context) {
		this.context = context;
		// Links both ways, so the context can reach back to this operation.
		context.operation = this;
	}

	/** Opens the operation on a statement's table: its context, settings, helpers and schema. */
	public void open(DriverConnection connection, ParsedSql query, String table) throws OperationException {
		// Order matters: configure reads the session and table name from the context set here, and
		// loadSchema needs the tableName that configure sets.
		OperationContext c = new OperationContext(connection.getSession());
		c.setObject("query", query);
		c.setObject("tableName", table);
		setContext(c);
		configure(connection.getProperties());
		initHelpers();
		loadSchema();
	}

	/** Takes a copy of the settings, and the session and table name from the context. */
	public void configure(Configuration settings) throws OperationException {
		properties = new Configuration();
		// A new Configuration, so settings changed here stay out of the connection's own.
		for (String name : settings.getNames()) properties.set(name, settings.get(name));
		session = context.getSession();
		tableName = context.getString("tableName");
	}

	public abstract void initHelpers() throws OperationException;

	public void loadSchema() throws OperationException {
		// required is true, so an unknown table throws here.
		columnSet = RequestFactory.getSchema(context, tableName, true);
	}

	public abstract String buildUpdateBody(Object values, String rootName) throws OperationException;

	/**
	 * Sends a request with this operation's settings. An error answer raises a ServiceDeskException
	 * with the message and code found at the error paths.
	 */
	public RestResponse exchange(RequestSettings request) throws Exception {
		RestResponse response = session.getConnection().send(request, properties);
		// Any status below 400 is returned as is, redirects included.
		if (response.getStatusCode() < 400) return response;
		Object json = null;
		try {
			// A body that is not JSON leaves json null, so both path lookups give null.
			json = JsonRecord.parse(response.getBody());
		} catch (org.json.JSONException e) {
			// not JSON: the status alone is reported
		}
		String message = firstValue(json, errorMessagePaths), code = firstValue(json, errorCodePaths);
		int errorCode = Util.parseInt(code, response.getStatusCode());
		// The code is appended when the error code equals the status but the code's text differs
		// from it. A code such as "E42" under status 404 adds " (E42)".
		if (code != null && errorCode == response.getStatusCode() && !code.equals("" + errorCode)) message += " (" + code + ")";
		throw new ServiceDeskException(errorCode, message != null ? message : "The server answered " + response.getStatusCode() + ".");
	}

	private static String firstValue(Object json, String[] paths) {
		for (String path : paths) {
			Object v = json == null ? null : JsonRecord.find(json, path);
			// The first path with a real value wins. JSON null, "{}" and "[]" are passed over.
			if (v != null && v != org.json.JSONObject.NULL && !v.toString().matches("\\{\\}|\\[\\]")) return v.toString();
		}
		return null;
	}

	/**
	 * Runs a SELECT on the table. The conditions the access filter grants and the query takes go
	 * to the server, and OFFSET too when no condition is left, and then LIMIT unless an OFFSET stays
	 * for the rows; the desk a condition names fills the rows' ServiceDeskId. Each page after the first
	 * is read by a new reader and query, and the pages they queue are read in turn. The other
	 * conditions are evaluated on the rows.
	 */
	public QueryRows select(SubQueryBuilder select) throws Exception {
		RowHandler handler = new RowHandler();
		LinkedList<String> pages = new LinkedList<String>();
		// A null locator stands for the first page; readers queue the pages after it.
		pages.add(null);
		// Granted and denied are decided once for all pages. The local conditions are worked out
		// again for each page.
		List<Expression> denied = new ArrayList<Expression>(), granted = grantedConditions(select, denied), local = null;
		Hashtable<String, String> pushed = new Hashtable<String, String>();
		boolean offsetPushed = false;
		while (!pages.isEmpty()) {
			String locator = pages.poll();
			if (locator != null) {
				// Each later page gets fresh helpers and schema, so its reader and query start
				// clean.
				initHelpers();
				loadSchema();
			}
			// Set again on every page, since initHelpers may have built a new query.
			requestQuery.context = context;
			// pushed is shared across pages, so a column pushed again overwrites its earlier
			// value.
			local = pushConditions(select, granted, denied, pushed);
			// OFFSET goes to the server only when no condition is left for the rows. Otherwise the
			// server would skip rows before the local filter runs.
			if (local.isEmpty() && select.getOffset() != null) offsetPushed = requestQuery.handleStartAt(select.getOffset());
			// LIMIT goes to the server under the same rule, and only when no local OFFSET must
			// still skip rows. Otherwise the server would cut rows that the local skip needs.
			if (local.isEmpty() && select.getLimit() != null && (offsetPushed || select.getOffset() == null))
				requestQuery.handleMaxResults(select.getLimit());
			RestTableReader reader = selectPager;
			reader.operation = this;
			reader.tableName = tableName;
			reader.schema = columnSet;
			reader.options = columnSet;
			reader.settings = properties;
			reader.query = requestQuery;
			reader.baseUrl = baseUrl;
			reader.locator = locator;
			// Precedence: the desk from a pushed condition, then the session's serviceDeskId, then
			// _serviceDeskId.
			reader.serviceDeskId = Util.coalesce(pushed.get("ServiceDeskId"), Util.coalesce(session.get("serviceDeskId"), session.get("_serviceDeskId")));
			// Cloud instances page by continuation, the same setting PermissionChecker reads.
			reader.continuationPaging = Util.toBoolean(properties.get("IsCloudInstance"), false);
			reader.initialize(columnSet);
			reader.readPage(handler);
			// Pages are read first in, first out. The loop ends when no page queues another.
			pages.addAll(reader.nextPages);
		}
		// The local conditions of the last page apply to every row read.
		return rows(select, handler.getRows(), local, pushed, offsetPushed);
	}

	/** The conditions of the WHERE that the access filter grants; the others go to denied. */
	private List<Expression> grantedConditions(SubQueryBuilder select, List<Expression> denied) throws Exception {
		List<Expression> conditions = new ArrayList<Expression>(), granted = new ArrayList<Expression>();
		// Only top-level ANDs are split; an OR stays one condition.
		conjuncts(select.getWhere(), conditions);
		ServiceDeskAccessFilter filter = new ServiceDeskAccessFilter();
		filter.source = new Project(tableName, properties);
		filter.owner = session;
		filter.initialize();
		filter.query.setSchema((TableSchema) columnSet);
		// Each condition is judged alone against the statement's table.
		for (Expression c : conditions) (filter.evaluate(c, new AccessContext(select.getTable())) ? granted : denied).add(c);
		return granted;
	}

	/** Hands the granted conditions to the page's query and gives all those left for the rows. */
	private List<Expression> pushConditions(SubQueryBuilder select, List<Expression> granted, List<Expression> denied,
			Hashtable<String, String> pushed) throws Exception {
		// Denied conditions always stay local. Granted ones join them when the query does not take
		// them.
		List<Expression> local = new ArrayList<Expression>(denied);
		for (Expression c : granted) {
			// Granted conditions must be ComparisonExpressions, or the cast throws.
			if (!match((ComparisonExpression) c, select.getTable(), pushed)) local.add(c);
		}
		return local;
	}

	static void conjuncts(Expression e, List<Expression> into) {
		// Nested ANDs flatten: (a AND b) AND c gives a, b, c. A null WHERE adds nothing.
		if (e instanceof Predicate && "AND".equals(((Predicate) e).getOperator())) {
			conjuncts(((Predicate) e).getLeft(), into);
			conjuncts(((Predicate) e).getRight(), into);
		} else if (e != null) {
			into.add(e);
		}
	}

	private boolean match(ComparisonExpression c, TableRef table, Hashtable<String, String> pushed) throws QueryException {
		// The left side must name a column and the right side must be a literal. A null literal
		// becomes "null".
		ColumnInfo column = columnSet.getColumn(c.getLeftOperand().getName());
		String value = String.valueOf(((LiteralExpression) c.getRightOperand()).getValue());
		if (!requestQuery.matchCondition(c.getComparison(), new FieldInfo(column, 0, table), new FieldInfo(value), false)) return false;
		// A value is recorded only when the query accepts the condition.
		pushed.put(column.getName(), value);
		return true;
	}

	/**
	 * The rows as the SELECT asks for them: all the table's columns and the extra fields the rows
	 * carry, mirror columns filled from the conditions, filtered by the local conditions, then cut
	 * by OFFSET and LIMIT and projected on the select list.
	 */
	private QueryRows rows(SubQueryBuilder select, DataRow[] read, List<Expression> local, Hashtable<String, String> pushed,
			boolean offsetPushed) throws Exception {
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		// Table columns come first, in schema order. Fields the rows carry follow in the order
		// first seen, without duplicates.
		for (ColumnInfo c : columnSet.getColumns()) names.add(c.getName());
		for (DataRow row : read) names.addAll(java.util.Arrays.asList(row.getNames()));
		SelectList<SelectItem> columns = new SelectList<SelectItem>();
		for (String name : names) {
			ColumnInfo c = columnSet.getColumn(name);
			// Fields outside the schema have no type.
			columns.add(new ColumnRef(select.getTable(), name, name, c == null ? null : new ColumnType(c.getDataType(), 0), false));
		}
		QueryRows all = new QueryRows(names.toArray(new String[0]));
		TypeRules types = new TypeRules();
		for (DataRow row : read) {
			Object[] values = new Object[names.size()];
			int i = 0;
			for (String name : names) {
				ColumnInfo c = columnSet.getColumn(name);
				String v = row.get(name);
				// An empty mirror column takes its pushed value. WHERE ServiceDeskId = '5' fills
				// ServiceDeskId with "5" in every row.
				if (v == null && c != null && Util.toBoolean(c.getAttribute("other:mirror"), false)) v = pushed.get(c.getName());
				// Fields outside the schema stay strings; table columns are converted to their
				// type.
				values[i++] = c == null ? v : types.convert(v, c.getDataType(), 0, null);
			}
			all.addRow(values);
		}
		EvaluationContext evaluation = new EvaluationContext(columns, false);
		// The server already skipped the offset when it was pushed, so none is skipped here.
		int skip = select.getOffset() == null || offsetPushed ? 0 : Util.parseInt(String.valueOf(select.getOffset().getArgument().getValue()), 0);
		int limit = select.getLimit() == null ? Integer.MAX_VALUE : Util.parseInt(String.valueOf(select.getLimit().getArgument().getValue()), 0);
		List<String> outNames = new ArrayList<String>();
		List<Expression> out = new ArrayList<Expression>();
		for (Object o : select.getSelectList()) {
			SelectItem item = (SelectItem) o;
			// "*" expands to every name, table columns first.
			if (item instanceof WildcardItem) {
				outNames.addAll(names);
				out.addAll(columns);
			} else {
				outNames.add(item.getAlias());
				out.add(item);
			}
		}
		QueryRows result = new QueryRows(outNames.toArray(new String[0]));
		// Stops reading once LIMIT rows are kept.
		while (all.next() && result.getRowCount() < limit) {
			boolean keep = true;
			// Only TRUE keeps a row: FALSE and NULL both drop it. Every condition is evaluated.
			for (Expression c : local) keep &= Boolean.TRUE.equals(c.evaluate(evaluation, all));
			// Only rows that pass count toward OFFSET; OFFSET 2 drops the first two passing rows.
			if (!keep || skip-- > 0) continue;
			Object[] values = new Object[out.size()];
			// Select items are evaluated against the current row.
			for (int i = 0; i < values.length; i++) values[i] = out.get(i).evaluate(evaluation, all);
			result.addRow(values);
		}
		return result;
	}
}
