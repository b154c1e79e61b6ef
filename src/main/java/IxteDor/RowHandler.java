/*
 * Keeps every row passed to onRow in arrival order; getRows copies them into a new array on each
 * call.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows an operation emits.
 */
public class RowHandler {
	private final List<DataRow> rows = new ArrayList<DataRow>();

	public void onRow(DataRow row) {
		rows.add(row);
	}

	public DataRow[] getRows() {
		return rows.toArray(new DataRow[0]);
	}
}
