package IxteDor;

/**
 * The kind of a SQL error.
 */
public enum ErrorCategory {
	/**
	 * STMT marks statements that cannot run; SQL marks errors in the query itself.
	 */
	STMT, SQL
}
