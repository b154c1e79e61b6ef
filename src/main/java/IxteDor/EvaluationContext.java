package IxteDor;

/**
 * What an expression is evaluated against: the columns of the rows, the converter and the
 * comparer. In the result-set stage computed functions are read from their columns.
 */
public class EvaluationContext {
	private final SelectList<SelectItem> columns;
	private final boolean inResultSet;
	private final TypeRules converter = new TypeRules();
	private final Evaluator comparer = new Evaluator();

	public EvaluationContext(SelectList<SelectItem> columns, boolean inResultSet) {
		this.columns = columns;
		this.inResultSet = inResultSet;
	}

	public boolean isInResultSet() {
		return inResultSet;
	}

	/** The column holding the item: the item itself, else the first one of its alias or name. */
	public ResultColumn findColumn(SelectItem item) {
		// Identity is checked first, so an item finds its own column even when an earlier column
		// shares its alias or name.
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i) == item) return new ResultColumn(i);
		}
		for (int i = 0; i < columns.size(); i++) {
			SelectItem c = columns.get(i);
			// A matching alias or a matching name is enough, and the first such column wins.
			if (Util.equalsIgnoreCase(c.getAlias(), item.getAlias()) || Util.equalsIgnoreCase(c.getName(), item.getName())) {
				return new ResultColumn(i);
			}
		}
		// No column holds the item, so findType gives a null type.
		return null;
	}

	/** The type of the column holding the item, or null. */
	public ColumnType findType(SelectItem item) {
		ResultColumn column = findColumn(item);
		return column == null ? null : columns.get(column.getIndex()).getDataType();
	}

	public TypeRules getConverter() {
		return converter;
	}

	public Evaluator getComparer() {
		return comparer;
	}
}
