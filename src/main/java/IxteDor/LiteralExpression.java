package IxteDor;

import java.sql.Types;

/**
 * A constant: a number, a string or NULL.
 */
public class LiteralExpression extends Expression {
	private final Object value;
	private final int typeCode;

	public LiteralExpression(Object value, int typeCode) {
		this.value = value;
		this.typeCode = typeCode;
	}

	public Object getValue() {
		return value;
	}

	public int getTypeCode() {
		return typeCode;
	}

	/** The constant as its text, as LIMIT and OFFSET hand it on. */
	@Override
	public LiteralExpression getArgument() {
		// Any constant becomes VARCHAR text, so 10 becomes "10", and NULL stays null.
		return new LiteralExpression(value == null ? null : value.toString(), Types.VARCHAR);
	}

	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) {
		return value;
	}

	@Override
	public ColumnType resolveType(EvaluationContext context) {
		// This is the declared type code, with size 0.
		return new ColumnType(typeCode, 0);
	}
}
