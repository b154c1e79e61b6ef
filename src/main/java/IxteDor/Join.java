package IxteDor;

/**
 * A join to a further table: its kind (INNER, LEFT ...), the table, the ON condition, the USING
 * columns and its options.
 */
public class Join {
	private final String joinType;
	private final TableRef table;
	private final Predicate condition;
	private final String[] using;
	private final String options;

	/**
	 * The USING array passed in is kept, not copied, and getUsing hands out that same array.
	 */
	public Join(String joinType, TableRef table, Predicate condition, String[] using, String options) {
		this.joinType = joinType;
		this.table = table;
		this.condition = condition;
		this.using = using;
		this.options = options;
	}

	public String getJoinType() {
		return joinType;
	}

	public TableRef getTable() {
		return table;
	}

	public Predicate getCondition() {
		return condition;
	}

	public String[] getUsing() {
		return using;
	}

	public String getOptions() {
		return options;
	}
}
