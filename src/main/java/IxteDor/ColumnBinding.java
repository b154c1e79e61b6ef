/*
 * Keeps, in table order, the table columns whose names the row source can index, leaving out the
 * rest.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The table columns that a source of rows provides.
 */
public class ColumnBinding {
	public ColumnInfo[] columns;

	public ColumnBinding(ColumnSource source, ColumnInfo[] tableColumns, Hashtable parameters, Configuration properties) {
		ArrayList<ColumnInfo> bound = new ArrayList<ColumnInfo>();
		for (ColumnInfo c : tableColumns) {
			// A negative index from the source means it lacks that column.
			if (source.getColumnIndex(c.getName()) >= 0) bound.add(c);
		}
		columns = bound.toArray(new ColumnInfo[0]);
	}
}
