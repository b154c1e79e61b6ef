/*
 * Holds either a plain column with its table and type, or a computed item wrapping an expression;
 * evaluation and typing go to the wrapped expression when there is one, else to Expression's own
 * handling.
 */
package IxteDor;

/**
 * An item of a select list: a name, an alias and the table it comes from.
 */
public class SelectItem extends Expression {
	private final TableRef table;
	private final String name;
	private final String alias;
	private final ColumnType dataType;
	private final Expression expression;

	public SelectItem(TableRef table, String name, String alias, ColumnType dataType) {
		this.table = table;
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
		this.expression = null;
	}

	/** A computed item: an expression under its alias. */
	public SelectItem(Expression expression, String alias) {
		this.table = null;
		this.name = alias;
		this.alias = alias;
		this.dataType = null;
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		return expression != null ? expression.evaluate(context, row) : super.evaluate(context, row);
	}

	@Override
	public ColumnType resolveType(EvaluationContext context) throws Exception {
		return expression != null ? expression.resolveType(context) : super.resolveType(context);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public TableRef getTable() {
		return table;
	}

	public ColumnType getDataType() {
		return dataType;
	}
}
