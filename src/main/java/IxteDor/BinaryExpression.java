package IxteDor;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;

/**
 * Arithmetic, concatenation, AND or OR of two operands. The operator text is interned, so
 * operators compare by identity.
 */
public class BinaryExpression extends Predicate {
	public BinaryExpression(Expression left, String operator, Expression right) {
		// Interning makes the == checks in evaluate and resolveType hold for any operator string,
		// even one built at runtime.
		super(left, operator.intern(), right);
	}

	/** AND and OR as conditions; arithmetic on numbers, or || on text, where NULL on either side gives NULL. */
	@Override
	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		String operator = getOperator();
		if (operator == "AND" || operator == "OR") return super.evaluate(context, row);
		Object l = getLeft().evaluate(context, row), r = getRight().evaluate(context, row);
		// NULL on either side gives NULL before any type work.
		if (l == null || r == null) return null;
		if (operator == "||") return l.toString() + r.toString();
		ColumnType type = resolveType(context);
		// Operands go through their text, so any value whose toString is a number works. Other
		// text throws NumberFormatException.
		BigDecimal a = new BigDecimal(l.toString()), b = new BigDecimal(r.toString());
		BigDecimal v;
		switch (operator) {
		case "+":
			v = a.add(b);
			break;
		case "-":
			v = a.subtract(b);
			break;
		case "*":
			v = a.multiply(b);
			break;
		case "/":
			if (b.signum() == 0) throw SqlErrors.create(ErrorCategory.SQL, "Division by zero.");
			// Only DOUBLE divides with 16 significant digits. Other types divide to an integral
			// value, so 7 / 2 gives 3.
			v = type.dataType == Types.DOUBLE ? a.divide(b, MathContext.DECIMAL64) : a.divideToIntegralValue(b);
			break;
		default:
			// Any other operator is taken as %.
			v = a.remainder(b);
		}
		return context.getConverter().convert(v, type.dataType, type.scale, null);
	}

	@Override
	public ColumnType resolveType(EvaluationContext context) throws Exception {
		if (getOperator() == "AND" || getOperator() == "OR") return super.resolveType(context);
		if (getOperator() == "||") return new ColumnType(Types.VARCHAR, 0);
		// Arithmetic gives a number: an operand of another type, such as an untyped column, takes
		// the other's type.
		ColumnType l = getLeft().resolveType(context), r = getRight().resolveType(context);
		// Two non-numeric operands give DOUBLE.
		if (!TypeRules.isNumeric(l.dataType)) return TypeRules.isNumeric(r.dataType) ? r : new ColumnType(Types.DOUBLE, 0);
		if (!TypeRules.isNumeric(r.dataType)) return l;
		return TypeRules.shouldWiden(l.dataType, r.dataType) ? r : l;
	}
}
