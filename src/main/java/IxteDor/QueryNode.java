package IxteDor;

/**
 * A parsed statement: its main table and, for UPDATE ... FROM, its source.
 */
public abstract class QueryNode extends Expression {
	private TableRef table;
	private TableRef source;

	public TableRef getTable() {
		return table;
	}

	public void setTable(TableRef table) {
		this.table = table;
	}

	/** The name of the main table, or "" when there is none. */
	public String getTableName() {
		// Lets callers compare the name without a null check.
		return getTable() == null ? "" : getTable().getName();
	}

	public TableRef getSource() {
		return source;
	}

	public void setSource(TableRef source) {
		this.source = source;
	}
}
