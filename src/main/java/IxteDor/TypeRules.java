/*
 * Ranks SQL type codes by their place in ORDER, so that widening always picks the type listed
 * later, and converts values to a target type code. shouldWiden and isNumeric work only on ranks,
 * while convert turns values that are not numbers into numbers through BigDecimal text parsing.
 */
package IxteDor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Widening between SQL types and conversion of values to a type.
 */
public class TypeRules {
	private static final int[] ORDER = { Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
			Types.DECIMAL, Types.NUMERIC, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DATE, Types.TIMESTAMP,
			Types.CHAR, Types.VARCHAR };

	private static int rank(int type) {
		for (int i = 0; i < ORDER.length; i++) {
			if (ORDER[i] == type) return i;
		}
		// A type not in ORDER ranks past every listed type, so shouldWiden lets any listed type
		// widen to it.
		return ORDER.length;
	}

	public static boolean isNumeric(int type) {
		// Covers the ranks of TINYINT through DOUBLE, so BOOLEAN, dates and strings do not count
		// as numeric.
		return rank(type) >= rank(Types.TINYINT) && rank(type) <= rank(Types.DOUBLE);
	}

	/** True when the candidate type holds every value of the current one and more; NULL takes no part. */
	public static boolean shouldWiden(int current, int candidate) {
		// For example, INTEGER to DOUBLE has ranks 3 and 9, so it widens; DOUBLE to INTEGER does
		// not.
		return candidate != Types.NULL && (current == Types.NULL || rank(candidate) > rank(current));
	}

	public Object convert(Object value, int dataType, int scale, Object format) {
		if (value == null) return null;
		switch (dataType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return number(value).intValue();
		case Types.BIGINT:
			return number(value).longValue();
		case Types.DECIMAL:
		case Types.NUMERIC:
			// Goes through the value's text, so "2.345" with scale 2 becomes 2.35 under HALF_UP.
			return new BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP);
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return number(value).doubleValue();
		case Types.BOOLEAN:
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		case Types.CHAR:
		case Types.VARCHAR:
			return value.toString();
		default:
			return value;
		}
	}

	private static Number number(Object value) {
		// The text is trimmed first, so " 12 " parses.
		return value instanceof Number ? (Number) value : new BigDecimal(value.toString().trim());
	}
}
