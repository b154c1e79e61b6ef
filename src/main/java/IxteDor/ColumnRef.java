package IxteDor;

/**
 * A column, optionally qualified by its table.
 */
public class ColumnRef extends SelectItem {
	private final boolean aliased;
	private final int position;

	public ColumnRef(TableRef table, String name, String alias, ColumnType dataType, boolean aliased) {
		super(table, name, alias, dataType);
		this.aliased = aliased;
		// -1 marks a column with no known place in the SQL text.
		this.position = -1;
	}

	public ColumnRef(TableRef table, String name, String alias, ColumnType dataType, int position) {
		super(table, name, alias, dataType);
		// Aliased only when the alias differs from the name ignoring case, so a AS A is not
		// aliased.
		this.aliased = !Util.equalsIgnoreCase(name, alias);
		this.position = position;
	}

	public ColumnRef(TableRef table, String name) {
		// The alias is the name itself, and the type is left to be found from the context.
		this(table, name, name, null, false);
	}

	public boolean isAliased() {
		return aliased;
	}

	/** The column's value in the row. */
	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		ResultColumn column = context.findColumn(this);
		// A column missing from the result raises an error rather than giving null.
		if (column == null) throw SqlErrors.create(ErrorCategory.SQL, "Unable to find the '{0}' column in the ResultSet.", getName());
		return row.getValue(column.getIndex());
	}

	/** Its own type, else the type of the column holding it. */
	@Override
	public ColumnType resolveType(EvaluationContext context) throws Exception {
		// A null context skips the lookup, so the base type is the only fallback.
		ColumnType type = getDataType() != null || context == null ? getDataType() : context.findType(this);
		return type != null ? type : super.resolveType(context);
	}

	/** Where the column stands in the SQL text, or -1. */
	public int getPosition() {
		return position;
	}
}
