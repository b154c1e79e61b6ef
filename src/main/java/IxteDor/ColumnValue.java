package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a column is known to be: the values its conditions allow, or for a write the value and
 * the JSON path it goes to. bind records the table and column the value is for.
 */
public class ColumnValue {
	private final ColumnInfo column;
	private final String path;
	private final List<Object> values = new ArrayList<Object>();
	private TableRef table;
	/**
	 * Stays -1 until bind gives the column.
	 */
	private int columnIndex = -1;

	public ColumnValue(ColumnInfo column, String path, String value) {
		this.column = column;
		this.path = path;
		// A write holds exactly one value, so getValue returns it as text.
		values.add(value);
	}

	public ColumnValue(List<?> allowed) {
		this.column = null;
		this.path = null;
		// The allowed values are copied into this value's own list.
		values.addAll(allowed);
	}

	public ColumnInfo getColumn() {
		return column;
	}

	public String getPath() {
		return path;
	}

	public List<Object> getValues() {
		return values;
	}

	/** The single value, as text; null when there is not exactly one. */
	public String getValue() {
		return values.size() == 1 && values.get(0) != null ? values.get(0).toString() : null;
	}

	/** The values both allow, in this value's order; none may be left. */
	public ColumnValue merge(ColumnValue other, PropagationMode mode, Evaluator evaluator) throws Exception {
		List<Object> kept = new ArrayList<Object>();
		for (Object v : values) {
			// Skips a value equal to one already kept, so duplicates collapse. Only a TRUE
			// comparison counts; a null one does not.
			if (kept.stream().anyMatch(k -> Boolean.TRUE.equals(evaluator.compare(k, v, Comparison.EQUAL)))) continue;
			// A null other allows everything, so merge(null) only removes duplicates. Example: [1,
			// 2, 2, 3] with [3, 2] gives [2, 3].
			if (other == null || other.values.stream().anyMatch(o -> Boolean.TRUE.equals(evaluator.compare(v, o, Comparison.EQUAL))))
				kept.add(v);
		}
		return new ColumnValue(kept);
	}

	/** The merge with the operands the other way round, so the other value's order is kept. */
	public ColumnValue mergeReversed(ColumnValue other, PropagationMode mode, Evaluator evaluator) throws Exception {
		// With no other value, this value's own order is kept.
		return other == null ? merge(null, mode, evaluator) : other.merge(this, mode, evaluator);
	}

	public ColumnValue resolve(PropagationMode mode) throws Exception {
		return this;
	}

	public void bind(TableRef table, int column) throws Exception {
		this.table = table;
		this.columnIndex = column;
	}

	public TableRef getTable() {
		return table;
	}

	public int getColumnIndex() {
		return columnIndex;
	}
}
