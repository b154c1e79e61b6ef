package IxteDor;

/**
 * The table and field an access filter is deciding on.
 */
public class AccessContext {
	private final TableRef table;

	/**
	 * Keeps the table as given, null included.
	 */
	public AccessContext(TableRef table) {
		this.table = table;
	}

	public TableRef getTable() {
		return table;
	}
}
