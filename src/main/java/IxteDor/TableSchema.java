package IxteDor;

/**
 * The schema of a table an operation runs on.
 */
public class TableSchema extends Schema {
	/**
	 * Passes the name to Schema and adds no state of its own.
	 */
	public TableSchema(String name) {
		super(name);
	}
}
