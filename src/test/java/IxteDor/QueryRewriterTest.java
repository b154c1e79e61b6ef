/*
 * Tests the static helpers of QueryRewriter. They map the items of one select list onto aliased
 * columns of another, copy expressions with parts substituted, and resolve single select items
 * into output, all-columns and silent lists. The lists passed in are filled as side effects, and
 * the tests inspect them after each call. Substitution builds new expression nodes and leaves the
 * input tree unchanged, while a whole item that is itself a map key is replaced by its mapped
 * value.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class QueryRewriterTest {
	/**
	 * The table every resolved item is bound to: Requests under the alias r.
	 */
	private final TableRef table = TableRef.builder("Requests").withAlias("r").build();

	private static SelectList<SelectItem> items(String sql) {
		SelectList<SelectItem> list = new SelectList<SelectItem>();
		for (Object o : ((SubQueryBuilder) ParsedSql.parse(sql).getSelect()).getSelectList()) list.add((SelectItem) o);
		return list;
	}

	/**
	 * Calls resolveSelectItem with a fresh QueryContext and both boolean flags false, so each test
	 * varies only the item, the function map and the three output lists.
	 */
	private boolean resolve(SelectItem item, Hashtable<String, String> denied, SelectList<SelectItem> out, SelectList<SelectItem> all,
			SelectList<SelectItem> silent) throws Exception {
		QueryContext context = new QueryContext(null, null, null, null);
		return QueryRewriter.resolveSelectItem(null, context, item, false, denied, table, out, all, false, silent);
	}

	@Test
	void mapsSelectItemsToAliasedColumnsAndSubstitutesThem() throws Exception {
		// Items a and b, a repeat of a, and a computed UPPER(b); the all list already holds one
		// column aliased a.
		SelectList<SelectItem> table = items("SELECT a, b, a, UPPER(b) FROM t");
		SelectList<SelectItem> all = items("SELECT x AS a FROM t");
		SelectList<SelectItem> out = new SelectList<SelectItem>();
		Hashtable<SelectItem, SelectItem> map = QueryRewriter.buildAliasMap(null, new QueryContext(null, null, null, null), table, this.table,
				out, all, null, new SelectList<SelectItem>());
		// Both copies of a map to the existing alias a, so duplicates share one column.
		assertEquals("a", map.get(table.get(0)).getAlias());
		assertEquals("a", map.get(table.get(2)).getAlias());
		// b has no alias in the all list yet, so it gets a generated one with a fixed prefix, and
		// UPPER(b) gets a different one.
		String fresh = map.get(table.get(1)).getAlias();
		assertTrue(fresh.startsWith("HPC0123456789"));
		assertNotEquals(fresh, map.get(table.get(3)).getAlias());
		// The generated alias for b is appended to the all list right after the existing x AS a.
		assertEquals(fresh, all.get(1).getAlias());

		FunctionCall upper = (FunctionCall) table.get(3);
		Hashtable<SelectItem, SelectItem> args = new Hashtable<SelectItem, SelectItem>();
		args.put((SelectItem) upper.getArguments().get(0), map.get(table.get(1)));
		// Replacing the argument b builds a new function call, and the original keeps its argument
		// aliased b.
		FunctionCall substituted = (FunctionCall) QueryRewriter.substituteExpression(upper, args);
		assertNotSame(upper, substituted);
		assertEquals(fresh, ((SelectItem) substituted.getArguments().get(0)).getAlias());
		assertEquals("b", ((SelectItem) upper.getArguments().get(0)).getAlias());
		// When the whole item is a key in the map, the mapped item itself comes back instead of a
		// copy.
		assertSame(map.get(table.get(3)), QueryRewriter.substituteExpression(table.get(3), map));

		// A condition with a function on one side and a parenthesised sum on the other, to show
		// substitution reaching nested operands.
		Predicate condition = ((SubQueryBuilder) ParsedSql.parse("SELECT a FROM t WHERE UPPER(title) = 'X' AND (prio + 1) > 2").getSelect()).getWhere();
		ComparisonExpression upperIsX = (ComparisonExpression) condition.getLeft(), prioOver = (ComparisonExpression) condition.getRight();
		Hashtable<SelectItem, SelectItem> parts = new Hashtable<SelectItem, SelectItem>();
		parts.put((SelectItem) upperIsX.getLeftOperand(), new ColumnRef(null, "u1"));
		parts.put((SelectItem) ((BinaryExpression) prioOver.getLeftOperand()).getLeft(), new ColumnRef(null, "p1"));
		// The function operand and the left side of prio + 1 are both replaced, with the AND, the
		// comparisons and the addition rebuilt around them, while the source tree still shows
		// UPPER.
		BinaryExpression and = (BinaryExpression) QueryRewriter.substituteExpression(condition, parts);
		assertEquals("AND", and.getOperator());
		assertEquals("u1", ((ComparisonExpression) and.getLeft()).getLeftOperand().getName());
		assertEquals("p1", ((BinaryExpression) ((ComparisonExpression) and.getRight()).getLeftOperand()).getLeft().getName());
		assertEquals("UPPER", upperIsX.getLeftOperand().getName());

		FunctionCall distinct = (FunctionCall) items("SELECT COUNT(DISTINCT b) AS n FROM t").get(0);
		// The copy keeps the DISTINCT modifier and the alias of the original call.
		FunctionCall copy = (FunctionCall) QueryRewriter.substituteExpression(distinct, args);
		assertEquals("DISTINCT", copy.getModifiers());
		assertTrue(copy.isAliased());

		SelectList<SelectItem> withWildcard = items("SELECT * FROM t");
		// When the all list holds a wildcard, no item is mapped and the map stays empty.
		map = QueryRewriter.buildAliasMap(null, new QueryContext(null, null, null, null), items("SELECT b FROM t"), this.table, out,
				withWildcard, null, new SelectList<SelectItem>());
		assertTrue(map.isEmpty());
	}

	@Test
	void resolvesColumnsWildcardsAndAggregates() throws Exception {
		SelectList<SelectItem> out = new SelectList<SelectItem>(), all = new SelectList<SelectItem>(), silent = new SelectList<SelectItem>();
		// A plain column and a wildcard are both accepted and land in out in that order.
		assertTrue(resolve(items("SELECT a FROM t").get(0), null, out, all, silent));
		assertTrue(resolve(items("SELECT * FROM t").get(0), null, out, all, silent));
		assertEquals("a", out.get(0).getName());
		assertTrue(out.get(1) instanceof WildcardItem);
		// The wildcard is bound to the rewriter's table reference itself.
		assertSame(table, out.get(1).getTable());

		Hashtable<String, String> denied = new Hashtable<String, String>();
		// The map names COUNT as the function to replace and SUM as its replacement.
		denied.put("COUNT", "SUM");
		SelectItem count = items("SELECT COUNT(*) AS n FROM t").get(0);
		// COUNT(*) AS n is emitted as SUM and keeps the alias n, while the original item is set
		// aside in the silent list.
		assertTrue(resolve(count, denied, out, all, silent));
		FunctionCall sum = (FunctionCall) out.get(2);
		assertEquals("SUM", sum.getName());
		assertEquals("n", sum.getAlias());
		assertSame(count, silent.get(0));
		// MAX is missing from a non-null map and AVG from an empty one, so both are refused, as is
		// an unknown function when no map is given.
		assertFalse(resolve(items("SELECT MAX(a) FROM t").get(0), denied, out, all, silent));
		assertFalse(resolve(items("SELECT AVG(a) FROM t").get(0), new Hashtable<String, String>(), out, all, silent));
		assertFalse(resolve(items("SELECT NOSUCH(a) FROM t").get(0), null, out, all, silent));
	}

	@Test
	void computesUnsupportedFunctionsThroughASubQuery() throws Exception {
		SelectList<SelectItem> out = new SelectList<SelectItem>(), all = new SelectList<SelectItem>(), silent = new SelectList<SelectItem>();
		// UPPER(b) AS ub is emitted under its alias, while the column b it needs goes to both the
		// all and silent lists.
		assertTrue(resolve(items("SELECT UPPER(b) AS ub FROM t").get(0), null, out, all, silent));
		assertEquals("ub", out.get(0).getName());
		assertEquals("b", all.get(0).getName());
		assertEquals("b", silent.get(0).getName());
		// SCOPE_IDENTITY() is refused here.
		assertFalse(resolve(items("SELECT SCOPE_IDENTITY() FROM t").get(0), null, out, all, silent));
	}

	@Test
	void emitsOnlyTheRegisteredItemsOfASelectList() throws Exception {
		SelectList<SelectItem> list = items("SELECT a, UPPER(b) AS ub FROM t");
		SelectList<SelectItem> out = new SelectList<SelectItem>(), all = new SelectList<SelectItem>(), silent = new SelectList<SelectItem>();
		QueryContext context = new QueryContext(null, null, null, null);
		// Only the second item is marked as a select list item in the context.
		context.setAttribute(list.get(1), SelectContext.SelectListItem);
		// The marked UPPER(b) AS ub reaches out, the unmarked a goes to all as the same instance,
		// and b again lands in silent.
		assertTrue(QueryRewriter.resolveSelectList(null, context, list, table, out, all, null, silent));
		assertEquals(1, out.size());
		assertEquals("ub", out.get(0).getName());
		assertEquals(1, all.size());
		assertSame(list.get(0), all.get(0));
		assertEquals("b", silent.get(0).getName());
	}
}
