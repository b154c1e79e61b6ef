package IxteDor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An INSERT. Into a #TEMP table it keeps the rows in the connection; into a service desk table it
 * sends them: each row of values as the query's parameters, or several rows as a batch where the
 * table takes them in bulk.
 */
public class InsertStatement extends DriverStatement {
	/**
	 * It starts at -1 and stays at -1 if execute does not get to set it.
	 */
	private int updateCount = -1;

	/** The number of rows written, or -1 when it failed. */
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	@SuppressWarnings("unchecked")
	public QueryRows execute() throws Exception {
		SubQueryBuilder insert = (SubQueryBuilder) getParsedSql().getInsert();
		String table = insert.getTableName();
		String[] names = new String[insert.getSelectList().size()];
		// The names come from the insert's select list in order, and each row of values is matched
		// to them by position.
		for (int i = 0; i < names.length; i++) names[i] = ((SelectItem) insert.getSelectList().get(i)).getName();
		List<String[]> values = new ArrayList<String[]>();
		// Values are evaluated with no columns and no row, so only expressions that need neither
		// can be used.
		EvaluationContext constants = new EvaluationContext(new SelectList<SelectItem>(), false);
		for (ExpressionArray row : insert.getValueRows()) {
			String[] v = new String[names.length];
			for (int i = 0; i < v.length; i++) {
				Object o = row.getElements()[i].evaluate(constants, null);
				// Values go on as text, and SQL NULL stays null.
				v[i] = o == null ? null : o.toString();
			}
			values.add(v);
		}
		// A table name ending in #TEMP, in any case, is kept in the connection and not sent.
		if (table.toUpperCase().endsWith("#TEMP")) {
			for (String[] v : values) {
				DataRow row = new DataRow(null);
				for (int i = 0; i < names.length; i++) row.set(names[i], v[i]);
				getConnection().addTempRow(table, row);
			}
			// Every value row counts as written.
			updateCount = values.size();
			// Only the column names are returned, with no rows.
			return new QueryRows(names);
		}
		List<DataRow> written = new ArrayList<DataRow>();
		updateCount = 0;
		// next moves on by one row for each request, or straight to the end when one batch takes
		// all the rows.
		for (int next = 0; next < values.size();) {
			// A fresh operation and query are made for each request, so the parameters of one row
			// never carry into the next.
			ServiceDeskRequestBase operation = new ServiceDeskRequestBase();
			operation.open(getConnection(), getParsedSql(), table);
			RequestParticipantsQuery query = new RequestParticipantsQuery();
			query.open(operation);
			// Bulk is used only for more than one row and only when the table's column set says it
			// supports it.
			if (values.size() > 1 && Util.toBoolean(operation.columnSet.getAttribute("other:supportsBulk"), false)) {
				query.batchParameters = source(names, values);
				next = values.size();
			} else {
				String[] row = values.get(next++);
				for (int i = 0; i < names.length; i++) {
					ColumnInfo column = operation.columnSet.getColumn(names[i]);
					Attributes custom = new Attributes(Types.VARCHAR);
					custom.put("other:internalname", names[i]);
					// A name with no column in the table is sent as a custom field under its own
					// name, typed VARCHAR.
					query.hasCustomFields |= column == null;
					query.query.putParam(column != null ? column.getName() : names[i], row[i], Comparison.EQUAL,
							column != null ? column.getAttributes() : custom);
				}
			}
			query.execute();
			// Counts and rows add up over all requests, so sending one row at a time still gives
			// the total.
			updateCount += (Integer) operation.context.getObject("updateCount");
			written.addAll((List<DataRow>) operation.context.getObject("rows"));
		}
		return result(written);
	}

	/** The rows written, with every column any of them has. */
	static QueryRows result(List<DataRow> written) {
		// LinkedHashSet keeps columns in order of first appearance without repeats, so rows with
		// (a,b) and (b,c) give a, b, c.
		LinkedHashSet<String> columns = new LinkedHashSet<String>();
		for (DataRow row : written) columns.addAll(List.of(row.getNames()));
		QueryRows result = new QueryRows(columns.toArray(new String[0]));
		// Each row's values are laid out in the order of that union of columns.
		for (DataRow row : written) result.addRow(columns.stream().map(row::get).toArray());
		return result;
	}

	/** The rows of values as a source read row by row. */
	static ColumnSource source(String[] names, List<String[]> values) {
		return new ColumnSource() {
			// The source starts before the first row, and hasMore both tests for and moves to the
			// next row, so it must come before getValueAt.
			private int row = -1;

			public boolean hasMore() {
				return ++row < values.size();
			}

			public String[] getColumnNames() {
				return names;
			}

			public int getColumnIndex(String column) {
				for (int i = 0; i < names.length; i++) {
					// Column names match in any case, and an unknown name gives -1.
					if (names[i].equalsIgnoreCase(column)) return i;
				}
				return -1;
			}

			public String getValueAt(int index) {
				// An unknown column (-1) reads as null instead of failing.
				return index < 0 ? null : values.get(row)[index];
			}
		};
	}
}
