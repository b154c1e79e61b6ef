package IxteDor;

/**
 * The columns a row is read with, and their names.
 */
public class RowDefinition {
	public String[] names;
	public ColumnInfo[] columns;

	public RowDefinition(ColumnInfo[] columns) {
		this.columns = columns;
		// names is filled once here, so later changes to columns do not reach it.
		this.names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) names[i] = columns[i].getName();
	}
}
