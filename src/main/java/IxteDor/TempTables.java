package IxteDor;

import java.util.List;

/**
 * Reads the rows of a connection's temporary table.
 */
public class TempTables {
	/** The rows of the table, each with only the given column when one is named. */
	public static DataRow[] readRows(DataConnection connection, String tableName, String column, String filter,
			boolean distinct, boolean failIfMissing) throws OperationException {
		List<DataRow> rows = connection.getTempTable(tableName);
		// A missing table is an error only when failIfMissing is set; otherwise it reads as no
		// rows.
		if (rows == null) {
			if (failIfMissing) throw new OperationException(0, "The temporary table " + tableName + " does not exist.");
			return new DataRow[0];
		}
		DataRow[] result = new DataRow[rows.size()];
		for (int i = 0; i < result.length; i++) {
			// Rows where the named column is null are returned whole, not reduced.
			if (column == null || rows.get(i).get(column) == null) {
				result[i] = rows.get(i);
			} else {
				// A fresh row holding only that column; the temporary table's own row is not
				// modified.
				result[i] = new DataRow(null);
				result[i].set(column, rows.get(i).get(column));
			}
		}
		return result;
	}
}
