package IxteDor;

/**
 * A plain SELECT: its select list, FROM list, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and
 * OFFSET. The first FROM entry is the node's table.
 */
public class SubQueryBuilder extends SelectNode {
	private final SelectNode parent;
	private SelectList<SelectItem> selectList = new SelectList<SelectItem>();
	private final SelectList<TableRef> fromList = new SelectList<TableRef>();
	private Predicate where;
	private Predicate having;
	private SelectList<Expression> groupBy = new SelectList<Expression>();
	private SelectList<Expression> orderBy = new SelectList<Expression>();
	private final SelectList<ExpressionArray> valueRows = new SelectList<ExpressionArray>();
	private Expression limit;
	private Expression offset;

	public SubQueryBuilder(SelectNode parent) {
		this.parent = parent;
	}

	public SelectNode getParent() {
		return parent;
	}

	@Override
	public boolean isCompound() {
		return false;
	}

	/**
	 * The select list as the engine evaluates it: a function call becomes its function, a
	 * computed item its expression.
	 */
	@Override
	public SelectList<Expression> getColumns() {
		SelectList<Expression> columns = new SelectList<Expression>();
		for (SelectItem item : selectList) {
			// A function call wraps its name and arguments in a FunctionExpression.
			if (item instanceof FunctionCall) columns.add(new FunctionExpression((FunctionCall) item, item.getName(), ((FunctionCall) item).getArguments()));
			else columns.add(item.getExpression() != null ? item.getExpression() : item);
		}
		// A new list on each call; changing it does not change the select list.
		return columns;
	}

	public SelectList getSelectList() {
		return selectList;
	}

	public void setSelectList(SelectList selectList) {
		this.selectList = selectList;
	}

	public void setColumns(SelectList<SelectItem> columns) {
		this.selectList = columns;
	}

	public SelectList<TableRef> getFromList() {
		return fromList;
	}

	public void setFrom(TableRef table) {
		// Drops every FROM entry, leaving only table.
		fromList.clear();
		setTable(table);
	}

	@Override
	public void setTable(TableRef table) {
		// The node's table is set first, so getTable and the first FROM entry agree.
		super.setTable(table);
		// Only the first entry is replaced; the other FROM entries stay.
		if (fromList.isEmpty()) fromList.add(table);
		else fromList.set(0, table);
	}

	public Predicate getWhere() {
		return where;
	}

	public void setWhere(Predicate where) {
		this.where = where;
	}

	public Predicate getHaving() {
		return having;
	}

	public void setHaving(Predicate having) {
		this.having = having;
	}

	public SelectList<Expression> getGroupBy() {
		return groupBy;
	}

	public SelectList<Expression> getOrderBy() {
		return orderBy;
	}

	/** The rows of values of an INSERT. */
	public SelectList<ExpressionArray> getValueRows() {
		// A fixed list; rows are added to it directly.
		return valueRows;
	}

	public Expression getLimit() {
		return limit;
	}

	public void setLimit(Expression limit) {
		this.limit = limit;
	}

	public Expression getOffset() {
		return offset;
	}

	public void setOffset(Expression offset) {
		this.offset = offset;
	}
}
