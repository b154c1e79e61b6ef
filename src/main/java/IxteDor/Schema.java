package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's schema from its script: its columns and its settings (the script's info attributes
 * and its api:set values), both read without regard to case.
 */
public class Schema extends DataNode {
	private final String name;
	private final Attributes attributes = new Attributes(0);
	private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public Schema(String name) {
		super(null);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(ColumnInfo column) {
		columns.add(column);
	}

	public ColumnInfo[] getColumns() {
		// Returns a copy; changing the array does not change the schema.
		return columns.toArray(new ColumnInfo[0]);
	}

	public ColumnInfo getColumn(String name) {
		for (ColumnInfo c : columns) {
			// The first column matching without regard to case wins.
			if (c.getName().equalsIgnoreCase(name)) return c;
		}
		return null;
	}

	/** Whether the table has the column; a non-empty prefix qualifies the name. */
	public boolean hasColumn(String name, String prefix) {
		// The prefix is joined with a dot and looked up as one column name, as in prefix.name.
		return getColumn(Util.isNullOrEmpty(prefix) ? name : prefix + "." + name) != null;
	}

	/**
	 * Sets each column of the row from the record, found under the column's internal name or else
	 * its name with a small first letter; a value the row has already is not replaced by null.
	 */
	public void read(JsonRecord record, DataRow row) {
		for (ColumnInfo c : columns) {
			String internal = c.getAttribute("other:internalname");
			// Without an internal name, TicketId is read as ticketId; an empty column name throws
			// here.
			String v = record.get(internal != null ? internal : Character.toLowerCase(c.getName().charAt(0)) + c.getName().substring(1));
			// A null value is written only when the row has none, so it never clears a value
			// already set.
			if (v != null || row.get(c.getName()) == null) row.set(c.getName(), v);
		}
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String get(String name) {
		// get and getOption both read the same attributes as getAttribute.
		return getAttribute(name);
	}

	public String getOption(String name) {
		return getAttribute(name);
	}
}
