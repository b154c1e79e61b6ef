/*
 * Tests NtileFunction, which spreads the rows of a window over a given number of buckets and
 * rejects arguments and contexts it cannot handle. run takes the function name, the argument
 * expression, an expression list and the evaluated bucket count, and returns one bucket number per
 * row. validate checks the filter, partition and nesting of the surrounding call.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class NtileFunctionTest {
	/**
	 * The expression of the scalar sub-query (SELECT 4), a kind of argument NTILE accepts.
	 */
	private static final Expression SUB_QUERY =
			((SelectItem) ((SubQueryBuilder) ParsedSql.parse("SELECT (SELECT 4) FROM t").getSelect()).getSelectList().get(0)).getExpression();

	/**
	 * The window runs from row 0 to rows - 1, so run returns rows bucket numbers; the partition
	 * always holds one column p, and the arguments set the filter, outer scope and nesting.
	 */
	private static NtileFunction ntile(Expression filter, boolean outerScope, boolean nested, long rows) {
		SelectList<Expression> partition = new SelectList<Expression>();
		partition.add(new ColumnRef(null, "p"));
		return new NtileFunction(new WindowDefinition(filter, partition, outerScope, nested, 0, rows - 1), null, null);
	}

	/**
	 * Returns the message of the RuntimeException the call must throw, so each check compares only
	 * text.
	 */
	private static String error(Executable e) {
		return assertThrows(RuntimeException.class, e::run).getMessage();
	}

	/**
	 * Lets the lambdas throw checked exceptions, which Runnable would not allow.
	 */
	interface Executable {
		void run() throws Exception;
	}

	@Test
	void givesEachRowOfTheWindowItsBucket() throws Exception {
		Object[] buckets = ntile(null, false, false, 10).run("NTILE", SUB_QUERY, new ExpressionList(), new Value(Types.INTEGER, 4));
		// Ten rows in four buckets: 10 / 4 is 2 with 2 left over, so the first two buckets get
		// three rows each and the last two get two.
		assertArrayEquals(new Object[] { 1L, 1L, 1L, 2L, 2L, 2L, 3L, 3L, 4L, 4L }, buckets);
		buckets = ntile(null, false, false, 3).run("NTILE", new LiteralExpression(5L, Types.BIGINT), new ExpressionList(), new Value(Types.BIGINT, 5L));
		// With five buckets and only three rows, each row gets its own bucket and buckets 4 and 5
		// stay empty.
		assertArrayEquals(new Object[] { 1L, 2L, 3L }, buckets);
	}

	@Test
	void refusesBadArgumentsAndPlaces() {
		NtileFunction f = ntile(null, false, false, 10);
		// Zero and negative counts fail alike, for both INTEGER and BIGINT values.
		assertEquals("Function 'NTILE' takes only positive integer values",
				error(() -> f.run("NTILE", SUB_QUERY, new ExpressionList(), new Value(Types.INTEGER, 0))));
		assertEquals("Function 'NTILE' takes only positive integer values",
				error(() -> f.run("NTILE", SUB_QUERY, new ExpressionList(), new Value(Types.BIGINT, -1L))));
		// A string value is refused even when its text is a number.
		assertEquals("Only constant integer value is allowed in the 'NTILE' argument.",
				error(() -> f.run("NTILE", SUB_QUERY, new ExpressionList(), new Value(Types.VARCHAR, "4"))));
		// A plain column reference is not an accepted argument, unlike the sub-query.
		assertEquals("Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'",
				error(() -> f.run("NTILE", new ColumnRef(null, "n"), new ExpressionList(), new Value(Types.INTEGER, 4))));
		assertEquals("FILTER is not allowed in the function 'NTILE'",
				error(() -> ntile(new ColumnRef(null, "x"), false, false, 10).validate("NTILE", SUB_QUERY, null, null, false)));
		// The final true passed to validate raises the PARTITION BY error, while the FILTER and
		// nesting errors come from the window definition.
		assertEquals("PARTITION BY is not allowed in the function 'NTILE'", error(() -> f.validate("NTILE", SUB_QUERY, null, null, true)));
		assertEquals("The function 'NTILE' cannot be nested in another function.",
				error(() -> ntile(null, true, true, 10).validate("NTILE", SUB_QUERY, null, null, false)));
	}
}
