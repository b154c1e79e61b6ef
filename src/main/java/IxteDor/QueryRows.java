package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows with named columns, read through a cursor that starts before the first row.
 */
public class QueryRows {
	private final String[] columnNames;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * -1 means before the first row. Calling getValue before next() throws
	 * IndexOutOfBoundsException.
	 */
	private int cursor = -1;

	public QueryRows(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String[] getColumnNames() {
		// Returns a clone, so callers cannot rename columns.
		return columnNames.clone();
	}

	public void addRow(Object[] values) {
		rows.add(values);
	}

	public int getRowCount() {
		return rows.size();
	}

	public boolean next() {
		// At the last row, next() keeps returning false and the cursor stays put.
		if (cursor + 1 >= rows.size()) return false;
		cursor++;
		return true;
	}

	public Object getValue(int column) {
		return rows.get(cursor)[column];
	}

	/** The value of the named column in the current row; names match without regard to case. */
	public Object getValue(String column) {
		for (int i = 0; i < columnNames.length; i++) {
			// When names differ only in case, the first one wins.
			if (columnNames[i].equalsIgnoreCase(column)) return getValue(i);
		}
		throw new IllegalArgumentException("Unknown column: " + column);
	}
}
