package IxteDor;

/**
 * Creates driver statements; a factory returning null declines.
 */
public interface StatementFactory {
	/**
	 * type and text come unparsed; the other overload takes parsed SQL.
	 */
	DriverStatement createStatement(DriverConnection connection, int type, String text) throws Exception;

	DriverStatement createStatement(DriverConnection connection, ParsedSql parsedSql) throws Exception;
}
