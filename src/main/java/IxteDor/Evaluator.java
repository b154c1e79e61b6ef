/*
 * Evaluates SQL comparisons of two values. IS NULL tests look only at the left side, LIKE turns
 * the pattern into a regular expression, and every other operator works from a three-way order:
 * numbers by decimal value, booleans as booleans, and anything else as text.
 */
package IxteDor;

import java.math.BigDecimal;

/**
 * Compares values as SQL does: numbers by value, other values as text; NULL on either side gives
 * null.
 */
public class Evaluator {
	public Object compare(Object left, Object right, Comparison op) {
		// IS NULL and IS NOT NULL ignore the right side, so it may be null.
		if (op == Comparison.IS_NULL) return left == null;
		if (op == Comparison.IS_NOT_NULL) return left != null;
		// Any other operator with a null side gives null, the SQL unknown, not false.
		if (left == null || right == null) return null;
		if (op == Comparison.LIKE) return like(left.toString(), right.toString());
		int c = order(left, right);
		switch (op) {
		case EQUAL:
			return c == 0;
		case NOT_EQUAL:
			return c != 0;
		case LESS:
			return c < 0;
		case LESS_OR_EQUAL:
			return c <= 0;
		case GREATER:
			return c > 0;
		case GREATER_OR_EQUAL:
			return c >= 0;
		default:
			throw new IllegalArgumentException("Unsupported comparison: " + op.getText());
		}
	}

	/** Orders two non-null values. */
	public int order(Object left, Object right) {
		// Both sides must be Numbers to compare by value, so 2 and 2.00 give 0.
		BigDecimal l = decimal(left), r = decimal(right);
		if (l != null && r != null) return l.compareTo(r);
		if (left instanceof Boolean || right instanceof Boolean) return Boolean.compare(Util.toBoolean(left.toString(), false), Util.toBoolean(right.toString(), false));
		return left.toString().compareTo(right.toString());
	}

	private static BigDecimal decimal(Object v) {
		if (v instanceof Boolean) return null;
		try {
			return v instanceof Number ? new BigDecimal(v.toString()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean like(String value, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%') regex.append(".*");
			else if (c == '_') regex.append('.');
			else regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		// The (?s) flag lets % and _ match line breaks too, and the whole value must match.
		return value.matches("(?s)" + regex);
	}
}
