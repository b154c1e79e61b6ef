/*
 * Tests CASE expressions by parsing a SELECT, taking the expression of its first item and
 * evaluating it row by row over a one-column QueryRows. The tests cover the simple and searched
 * forms, type widening across branches, NULL branches, an empty WHEN list, and reading an already
 * computed column from the result set when the context flag asks for it.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CaseExpressionTest {
	/** The expression of the first select item of a parsed SELECT on a table with the given columns. */
	private static Expression item(String sql) {
		SubQueryBuilder select = (SubQueryBuilder) ParsedSql.parse(sql).getSelect();
		return ((SelectItem) select.getSelectList().get(0)).getExpression();
	}

	/**
	 * Builds one row per value under a single column, then evaluates the expression on each row as
	 * next advances the cursor.
	 */
	private static List<Object> evaluateOver(Expression e, String column, Object... values) throws Exception {
		SelectList<SelectItem> columns = new SelectList<SelectItem>();
		columns.add(new ColumnRef(null, column));
		QueryRows rows = new QueryRows(new String[] { column });
		for (Object v : values) rows.addRow(new Object[] { v });
		// With false, the expression is computed; the last test shows that with true, a stored
		// column is read instead.
		EvaluationContext context = new EvaluationContext(columns, false);
		List<Object> results = new ArrayList<Object>();
		while (rows.next()) results.add(e.evaluate(context, rows));
		return results;
	}

	@Test
	void evaluatesSimpleAndSearchedCaseOverRows() throws Exception {
		Expression simple = item("SELECT CASE Status WHEN 'open' THEN 1 WHEN 'closed' THEN 2 ELSE 0 END AS code FROM t");
		// A NULL status matches no WHEN and falls to ELSE, giving 0.
		assertEquals(List.of(1, 2, 0, 0), evaluateOver(simple, "Status", "open", "closed", "other", null));

		Expression searched = item("SELECT CASE WHEN n > 10 AND n < 20 THEN 'teen' WHEN n IN (1, 2) OR n IS NULL THEN 'low' END FROM t");
		List<Object> results = evaluateOver(searched, "n", 15, 2, 30, null);
		assertEquals("teen", results.get(0));
		assertEquals("low", results.get(1));
		// 30 matches neither branch and there is no ELSE, so the result is null.
		assertNull(results.get(2));
		// NULL fails n > 10 but satisfies IS NULL in the second branch.
		assertEquals("low", results.get(3));
	}

	@Test
	void branchesWidenToTheirCommonType() throws Exception {
		Expression e = item("SELECT CASE WHEN n = 1 THEN 1 ELSE 2.5 END FROM t");
		// The integer branch widens to DOUBLE, so n = 1 gives 1.0 rather than 1.
		assertEquals(List.of(1.0, 2.5), evaluateOver(e, "n", 1, 2));
		assertEquals(java.sql.Types.DOUBLE, e.resolveType(null).dataType);
		// n = 1 gives 3, which is not above 4, so ELSE gives 3; n = 3 gives 7, which is returned.
		assertEquals(List.of(3, 7), evaluateOver(item("SELECT CASE WHEN n * 2 + 1 > 4 THEN n * 2 + 1 ELSE 3 END FROM t"), "n", 1, 3));
	}

	@Test
	void aNullBranchTakesNoPartAndAColumnTakesItsType() throws Exception {
		Expression e = item("SELECT CASE WHEN n = 1 THEN NULL ELSE 5 END FROM t");
		// The NULL branch is ignored when the type is resolved, which leaves INTEGER from ELSE 5.
		assertEquals(java.sql.Types.INTEGER, e.resolveType(null).dataType);
		e = item("SELECT CASE WHEN n = 1 THEN NULL WHEN n = 2 THEN 1 ELSE 2.5 END FROM t");
		// The other branches widen to DOUBLE, while the NULL branch still yields null.
		assertEquals(java.util.Arrays.asList(null, 1.0, 2.5), evaluateOver(e, "n", 1, 2, 3));

		e = item("SELECT CASE WHEN n > 4 THEN n ELSE 0 END FROM t");
		SelectList<SelectItem> columns = new SelectList<SelectItem>();
		columns.add(new ColumnRef(null, "n", "n", new ColumnType(java.sql.Types.INTEGER, 0), false));
		QueryRows rows = new QueryRows(new String[] { "n" });
		rows.addRow(new Object[] { 5 });
		rows.next();
		// The column is declared INTEGER, so 5 comes back as an integer.
		assertEquals(5, e.evaluate(new EvaluationContext(columns, false), rows));
	}

	@Test
	void anEmptyWhenListIsRefused() {
		CaseExpression e = new CaseExpression(new FunctionCall("CASE", "c", new SelectList<Expression>()), null, new ArrayList<WhenClause>(), null);
		SqlError error = assertThrows(SqlError.class, () -> e.resolveType(null));
		assertEquals("Unable to read the WHEN expression.", error.getMessage());
	}

	@Test
	void inTheResultSetTheComputedColumnIsRead() throws Exception {
		Expression e = item("SELECT CASE WHEN n = 1 THEN 'one' END AS label FROM t");
		SelectList<SelectItem> columns = new SelectList<SelectItem>();
		columns.add(new ColumnRef(null, "n"));
		columns.add(new SelectItem(e, "label"));
		QueryRows rows = new QueryRows(new String[] { "n", "label" });
		rows.addRow(new Object[] { 5, "stored" });
		rows.next();
		// With the result-set flag, the stored value is returned; evaluating the CASE for n = 5
		// would have given null.
		assertEquals("stored", e.evaluate(new EvaluationContext(columns, true), rows));

		columns.remove(1);
		// Once the label column is removed, the lookup fails with a message that names CASE.
		SqlError error = assertThrows(SqlError.class, () -> e.evaluate(new EvaluationContext(columns, true), rows));
		assertEquals("Unable to find the 'CASE' column in the ResultSet.", error.getMessage());
	}
}
