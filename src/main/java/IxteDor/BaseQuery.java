package IxteDor;

import java.util.Hashtable;

/**
 * A query on one table of the server: the entity, the operation, the page offset and size, and
 * the parameters from conditions and settings, built into a request path.
 */
public abstract class BaseQuery {
	protected String entityName;
	protected Operation operation = Operation.SELECT;
	protected String pageOffset;
	protected int limit;
	protected Hashtable<String, QueryParam> params = new Hashtable<String, QueryParam>();
	protected OperationContext context;
	protected TableSchema schema;
	private String path;

	public void setSchema(TableSchema schema) {
		this.schema = schema;
		// The entity name always follows the schema's name. A null schema throws
		// NullPointerException.
		this.entityName = schema.getName();
	}

	public void prepare() throws QueryException {
	}

	public abstract String buildUrl() throws QueryException;

	public void build() throws QueryException {
		// The path is built only here, so getPath gives null until build is called.
		path = buildUrl();
	}

	public String getPath() {
		return path;
	}

	public Hashtable getParameters() {
		return params;
	}

	/**
	 * Takes a condition of a column on a constant as a parameter, under the column's name in lower
	 * case, when the table's script lets the server filter by it.
	 */
	public boolean matchCondition(Comparison comparison, FieldInfo left, FieldInfo right, boolean anySyntax) throws QueryException {
		// Only a column on the left with a non-null value on the right is taken. False means no
		// parameter was added.
		if (left == null || left.column == null || right == null || right.getValue() == null || !supports(left.column, comparison))
			return false;
		putParam(left.column.getName(), right.getValue(), comparison, left.getAttributes());
		return true;
	}

	/** Keeps a column's value as a parameter under its name in lower case. */
	public void putParam(String column, String value, Comparison comparison, Attributes attributes) throws QueryException {
		QueryParam param = new QueryParam(column, value, comparison, attributes);
		transformParam(param);
		// Keyed in lower case, so a second condition on the same column replaces the first.
		// transformParam runs before the put and may throw to reject it.
		params.put(column.toLowerCase(), param);
	}

	/** The column is filterable and takes the operator ("=" when the script names none). */
	private static boolean supports(ColumnInfo column, Comparison comparison) {
		String operators = Util.coalesce(column.getAttribute("other:supportedOperators"), "=");
		return Util.toBoolean(column.getAttribute("other:filterable"), false)
				&& Util.contains(operators.split(","), comparison.getText(), true);
	}

	public void transformParam(QueryParam param) throws QueryException {
	}

	public boolean handleMaxResults(Expression expression) throws QueryException {
		return false;
	}

	public boolean handleStartAt(Expression expression) throws QueryException {
		return false;
	}

	/** Whether the server can take the condition: a column of this table on a constant. */
	public boolean supports(Expression expression) throws QueryException {
		if (!(expression instanceof ComparisonExpression)) return false;
		ComparisonExpression c = (ComparisonExpression) expression;
		ColumnInfo column = c.getLeftOperand() instanceof ColumnRef ? schema.getColumn(c.getLeftOperand().getName()) : null;
		return column != null && c.getRightOperand() instanceof LiteralExpression && supports(column, c.getComparison());
	}

	/** Whether part of the condition can go to the server: one side of an AND, at least. */
	public boolean supportsPartially(Expression expression) throws QueryException {
		// For an AND, one supported side is enough.
		if (expression instanceof Predicate && "AND".equals(((Predicate) expression).getOperator()))
			return supportsPartially(((Predicate) expression).getLeft()) || supportsPartially(((Predicate) expression).getRight());
		return supports(expression);
	}

	/**
	 * Fills a path template from the parameters. The template may give alternatives separated by
	 * ";": the first whose placeholders all have values wins, else the last. A placeholder
	 * "{a|b}" takes parameter a, else b, matched without regard to case; in the last alternative
	 * an unfilled last segment is dropped, another one is an error when strict and empty otherwise. The parameters not used
	 * in the path go to the query string when query is set (columns only when not in the body).
	 */
	protected String assemble(Hashtable params, String template, boolean encode, boolean strict, boolean query,
			boolean columnsInBody, boolean skipEmpty) throws QueryException {
		Hashtable<String, QueryParam> byName = new Hashtable<String, QueryParam>();
		for (Object key : params.keySet()) byName.put(key.toString().toLowerCase(), (QueryParam) params.get(key));
		String[] alternatives = template.split(";");
		String path = null;
		java.util.Set<String> used = new java.util.HashSet<String>();
		// Stops at the first alternative that fills. fill gives null only for a non-last
		// alternative, so the last one always gives a path or throws.
		for (int a = 0; a < alternatives.length && path == null; a++) {
			// Cleared on each try, so only the parameters of the chosen alternative count as used.
			used.clear();
			path = fill(alternatives[a], byName, used, encode, a == alternatives.length - 1, strict);
		}
		StringBuilder url = new StringBuilder(path);
		for (Object key : params.keySet()) {
			QueryParam p = byName.get(key.toString().toLowerCase());
			// With columnsInBody set, parameters that carry attributes come from column conditions
			// and are left out of the query string.
			if (!query || used.contains(key.toString().toLowerCase()) || (columnsInBody && p.getAttributes() != null)) continue;
			if (skipEmpty && Util.isNullOrEmpty(p.getValue())) continue;
			// Uses the column's internal name when the script gives one. Otherwise the first
			// letter is lowered, so "ProjectKey" becomes "projectKey".
			String name = p.getAttributes() == null ? key.toString()
					: Util.coalesce(p.getAttributes().get("other:internalname"), Character.toLowerCase(p.getName().charAt(0)) + p.getName().substring(1));
			// The first parameter opens with "?" and later ones join with "&". A template that
			// already holds "?" continues with "&".
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(encode ? encode(p.getValue()) : p.getValue());
		}
		return url.toString();
	}

	private static String fill(String template, Hashtable<String, QueryParam> params, java.util.Set<String> used, boolean encode,
			boolean last, boolean strict) throws QueryException {
		StringBuilder path = new StringBuilder();
		String[] segments = template.split("/");
		for (int i = 0; i < segments.length; i++) {
			String s = segments[i];
			if (s.startsWith("{")) {
				QueryParam value = null;
				// Strips the braces and tries each name in order. The first name with a value
				// wins, and only that one is marked used.
				for (String name : s.substring(1, s.length() - 1).split("\\|")) {
					if (value == null && params.get(name) != null) {
						value = params.get(name);
						used.add(name);
					}
				}
				if (value == null && !last) return null;
				// In the last alternative, "issue/{id}" without id gives "issue". "{id}/comments"
				// without id gives "/comments", unless strict.
				if (value == null && i == segments.length - 1 && i > 0) break;
				if (value == null && strict) throw new QueryException(0, "A condition on " + s + " is required.");
				s = value == null ? "" : encode ? encode(value.getValue()) : value.getValue();
			}
			path.append(i == 0 ? "" : "/").append(s);
		}
		return path.toString();
	}

	private static String encode(String value) {
		// URLEncoder writes a space as "+", which a path would keep as a plus, so it becomes
		// "%20": "IT Help" gives "IT%20Help". A literal "+" is already encoded as "%2B", so the
		// replacement does not touch it.
		return java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
	}
}
