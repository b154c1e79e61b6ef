package IxteDor;

/**
 * A statement prepared for a connection from its parsed SQL.
 */
public abstract class DriverStatement {
	ParsedSql parsedSql;
	int commandType;
	private DriverConnection connection;
	private int flags;

	public ParsedSql getParsedSql() {
		return parsedSql;
	}

	public void setParsedSql(ParsedSql parsedSql) {
		this.parsedSql = parsedSql;
	}

	public DriverConnection getConnection() {
		return connection;
	}

	public void setConnection(DriverConnection connection) {
		this.connection = connection;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	/** Bit 2 set means the parameters are bound later by the caller. */
	public int getFlags() {
		return flags;
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void initParameters() throws Exception {
	}

	/** Runs the statement on its connection and gives the rows it returns. */
	public QueryRows execute() throws Exception {
		// Statements that can run override this; the rest raise an error naming their class.
		throw SqlErrors.create(ErrorCategory.STMT, "The statement {0} cannot be run on this connection.", getClass().getSimpleName());
	}
}
