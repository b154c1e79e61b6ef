package IxteDor;

/**
 * Renders a result table as text: a header, the table and a footer.
 */
interface TableRenderer {
	/**
	 * The text before the table; it may draw on the table and the given uri parts.
	 */
	String header(Table table, String[] uri) throws QueryException;

	String table(Table table) throws QueryException;

	String footer() throws QueryException;
}
