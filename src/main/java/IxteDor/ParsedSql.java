package IxteDor;

/**
 * One statement's SQL text with what the parser made of it: its command, its tree and its parse
 * error, if any.
 */
public class ParsedSql {
	private final String text;
	private final SqlKind kind;
	private final QueryNode statement;
	private String command = "";
	private String viewType;
	SqlError parseError;

	public ParsedSql(String text, QueryNode statement, SqlKind kind) {
		this.text = text;
		this.statement = statement;
		this.kind = kind;
	}

	ParsedSql(String text, QueryNode statement, String command, String viewType, SqlError parseError) {
		this(text, statement, SqlKind.SQL);
		this.command = command;
		this.viewType = viewType;
		this.parseError = parseError;
	}

	/** Parses text that may hold several statements separated by ";". */
	public static ParsedSql[] parseAll(String text, SqlDialect dialect) {
		return ParserContext.parseAll(text);
	}

	public static ParsedSql parse(String text) {
		ParsedSql[] all = ParserContext.parseAll(text);
		return all.length == 1 ? all[0] : new ParsedSql(text, null, "", null, new SqlError(393217, "Expected one statement."));
	}

	/** Parses "call name(args)" as written inside the braces of a callable statement. */
	public static ParsedSql parseCall(String text, SqlDialect dialect) {
		return parse(text);
	}

	public String getText() {
		return text;
	}

	public SqlKind getKind() {
		return kind;
	}

	/** The leading keywords that tell the statement's kind, such as "SELECT" or "CREATE VIEW". */
	public String getCommand() {
		return command;
	}

	public QueryNode getStatement() {
		return statement;
	}

	public SqlError getParseError() {
		return parseError;
	}

	public String getViewType() {
		return viewType;
	}

	public boolean isCall() {
		return is("CALL");
	}

	private boolean is(String c) {
		return parseError == null && command.equals(c);
	}

	private QueryNode part(String c) {
		return is(c) ? statement : null;
	}

	public QueryNode getUpdateGram() { return part("UPDATEGRAM"); }
	public QueryNode getCommit() { return part("COMMIT"); }
	public QueryNode getRollback() { return part("ROLLBACK"); }
	public QueryNode getCreateTable() { return part("CREATE TABLE"); }
	public QueryNode getDropTable() { return part("DROP TABLE"); }
	public QueryNode getAlterTable() { return part("ALTER TABLE"); }
	public QueryNode getCreateIndex() { return part("CREATE INDEX"); }
	public QueryNode getDropIndex() { return part("DROP INDEX"); }
	public QueryNode getTruncate() { return part("TRUNCATE"); }
	public QueryNode getCache() { return part("CACHE"); }
	public QueryNode getReplicate() { return part("REPLICATE"); }
	public QueryNode getInsert() { return part("INSERT"); }
	public QueryNode getUpdate() { return part("UPDATE"); }
	public QueryNode getDelete() { return part("DELETE"); }
	public QueryNode getUpsert() { return part("UPSERT"); }
	public QueryNode getMerge() { return part("MERGE"); }
	public QueryNode getShow() { return part("SHOW"); }
	public QueryNode getDescribe() { return part("DESCRIBE"); }
	public QueryNode getSet() { return part("SET"); }
	public QueryNode getUse() { return part("USE"); }
	public QueryNode getDeclare() { return part("DECLARE"); }
	public ParsedSql getCreateView() { return is("CREATE VIEW") ? this : null; }
	public QueryNode getDropView() { return part("DROP VIEW"); }
	public QueryNode getLocalQuery() { return part("LOCAL QUERY"); }
	public QueryNode getTempTableQuery() { return part("TEMP QUERY"); }
	public QueryNode getExplain() { return part("EXPLAIN"); }
	public QueryNode getQuery() { return part("QUERY"); }

	public SelectNode getSelect() {
		return is("SELECT") ? (SelectNode) statement : null;
	}
}
