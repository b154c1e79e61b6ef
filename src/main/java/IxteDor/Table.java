package IxteDor;

import java.util.Hashtable;

/**
 * A result table: its column names and its values by "name#row", rows counted from 1.
 */
public class Table {
	private final String[] columnNames;
	private final Hashtable<String, String> values = new Hashtable<String, String>();

	public Table(String[] columnNames) {
		// Copied on the way in and on the way out, so callers cannot change the column list.
		this.columnNames = columnNames.clone();
	}

	public String[] columnNames() {
		return columnNames.clone();
	}

	public void set(String column, int row, String value) {
		// Key is name, "#", row; e.g. column Id, row 3 gives "Id#3". A later set replaces the
		// value, and a null value throws because Hashtable takes no nulls.
		values.put(column + "#" + row, value);
	}

	public String value(String key) {
		return values.get(key);
	}
}
