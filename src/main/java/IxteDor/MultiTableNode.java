package IxteDor;

/**
 * A statement on several tables, such as DELETE a, b FROM ...: the first is its table, the rest
 * its other tables.
 */
public class MultiTableNode extends QueryNode {
	private SelectList<TableRef> tables = new SelectList<TableRef>();

	public SelectList getTables() {
		return tables;
	}

	public void setTables(SelectList tables) {
		this.tables = tables;
	}
}
