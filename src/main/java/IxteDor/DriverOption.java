package IxteDor;

/**
 * Process-wide and per-connection driver options.
 */
public enum DriverOption {
	/**
	 * The names double as setting names in getBooleanOption.
	 */
	StatementFactory, ParseSql, SupportTransaction
}
