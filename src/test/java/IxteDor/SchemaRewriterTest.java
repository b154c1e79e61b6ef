/*
 * Tests SchemaRewriter, which walks a parsed statement and changes the catalog and schema parts of
 * its table and column references according to a numeric mode. Each case parses SQL, wraps the
 * root in a QueryRewriter whose context holds that root, runs the rewrite in place, and reads
 * names back through toString. The cases cover the FROM table, joins and their conditions, WHERE,
 * HAVING, select expressions, derived tables, scalar sub-queries, unions, DROP TABLE and UPDATE.
 * They also show that references needing no change stay the same objects.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SchemaRewriterTest {
	/**
	 * Three-part and two-part names in every clause, so one query checks that each place is
	 * rewritten.
	 */
	private static final String QUERY = "SELECT c.s.t.a, u.b FROM c.s.t JOIN s2.u ON c.s.t.a = s2.u.b "
			+ "WHERE c.s.t.a > 1 GROUP BY u.b HAVING COUNT(s2.u.b) > 0";

	/**
	 * Returns the node that was parsed, since the rewrite alters its tree in place.
	 */
	private static QueryNode rewrite(String sql, int mode) throws Exception {
		QueryNode node = ParsedSql.parse(sql).getStatement();
		QueryRewriter parent = new QueryRewriter(new QueryContext(node, null, null, null));
		new SchemaRewriter(parent, mode).rewrite(node, null, RewriteContext.of(node));
		return node;
	}

	private static String name(TableRef t) {
		// Null-safe, so a missing table reads as null rather than throwing.
		return t == null ? null : t.toString();
	}

	private static TableRef joined(SubQueryBuilder q) {
		return q.getTable().getJoin().getTable();
	}

	private static ColumnRef whereColumn(SubQueryBuilder q) {
		return (ColumnRef) ((ComparisonExpression) q.getWhere()).getLeftOperand();
	}

	@Test
	void removesCatalogAndSchemaEverywhereInModeOne() throws Exception {
		SubQueryBuilder q = (SubQueryBuilder) rewrite(QUERY, 1);
		// Mode 1 drops catalog and schema everywhere, so c.s.t becomes t and s2.u becomes u.
		assertEquals("t", name(q.getTable()));
		// The FROM list entry is the very object now held as the main table, so the two stay in
		// step.
		assertSame(q.getTable(), q.getFromList().get(0));
		assertEquals("u", name(joined(q)));
		assertEquals("t", name(((ColumnRef) q.getSelectList().get(0)).getTable()));
		assertEquals("t", name(whereColumn(q).getTable()));
		// The ON condition and the COUNT argument in HAVING are rewritten too.
		ComparisonExpression on = (ComparisonExpression) q.getTable().getJoin().getCondition();
		assertEquals("u", name(((ColumnRef) on.getRightOperand()).getTable()));
		FunctionCall count = (FunctionCall) ((ComparisonExpression) q.getHaving()).getLeftOperand();
		assertEquals("u", name(((ColumnRef) count.getArguments().get(0)).getTable()));
	}

	@Test
	void eachModeAddsOrStripsItsNames() throws Exception {
		SubQueryBuilder q = (SubQueryBuilder) rewrite(QUERY, 2);
		// Mode 2 turns the three-part c.s.t into c.t, while the two-part s2.u stays as written.
		assertEquals("c.t", name(q.getTable()));
		assertEquals("s2.u", name(joined(q)));
		assertEquals("c.t", name(whereColumn(q).getTable()));

		String plain = "SELECT a FROM t JOIN s.u ON t.a = u.b WHERE t.a = 1";
		q = (SubQueryBuilder) rewrite(plain, 3);
		// Mode 3 puts DefaultSchema in front of the unqualified t but leaves s.u and the column
		// qualifier t alone.
		assertEquals("DefaultSchema.t", name(q.getTable()));
		assertEquals("s.u", name(joined(q)));
		assertEquals("t", name(whereColumn(q).getTable()));
		// In mode 3 an alias qualifier such as o stays bare.
		assertEquals("o", name(whereColumn((SubQueryBuilder) rewrite("SELECT o.id FROM orders o WHERE o.total > 10", 3)).getTable()));
		q = (SubQueryBuilder) rewrite(plain, 4);
		// Mode 4 gives the tables the same names as mode 3.
		assertEquals("DefaultSchema.t", name(q.getTable()));
		assertEquals("s.u", name(joined(q)));
		q = (SubQueryBuilder) rewrite(plain, 5);
		// Mode 5 leaves both tables as written.
		assertEquals("t", name(q.getTable()));
		assertEquals("s.u", name(joined(q)));

		QueryNode node = ParsedSql.parse(plain).getStatement();
		// withSchema replaces the name that mode 3 adds, so t becomes Mine.t.
		new SchemaRewriter(new QueryRewriter(new QueryContext(node, null, null, null)), 3).withSchema("Mine").rewrite(node, null,
				RewriteContext.of(node));
		assertEquals("Mine.t", name(node.getTable()));
	}

	@Test
	void keepsUnchangedReferencesAsTheyAre() throws Exception {
		QueryNode node = ParsedSql.parse("SELECT a FROM t WHERE t.a = 1").getStatement();
		TableRef table = node.getTable();
		Predicate where = ((SubQueryBuilder) node).getWhere();
		new SchemaRewriter(new QueryRewriter(new QueryContext(node, null, null, null)), 1).rewrite(node, null, RewriteContext.of(node));
		// With nothing to strip, the table reference and the WHERE predicate are the same objects
		// as before the rewrite.
		assertSame(table, node.getTable());
		assertSame(where, ((SubQueryBuilder) node).getWhere());
	}

	@Test
	void rewritesDerivedTablesUnionsAndOtherStatements() throws Exception {
		// Derived tables in FROM and in a join are rewritten inside, and the alias x survives.
		SubQueryBuilder q = (SubQueryBuilder) rewrite("SELECT x.a FROM (SELECT a FROM c.s.t) x JOIN (SELECT b FROM c.s.u) y ON x.a = y.b", 1);
		assertEquals("t", name(q.getTable().getSubQuery()));
		assertEquals("x", q.getTable().getAlias());
		assertEquals("u", name(joined(q).getSubQuery()));
		q = (SubQueryBuilder) rewrite("SELECT d.x FROM c.s.t JOIN (SELECT x FROM c.s.u) d ON d.x = c.s.t.a", 1);
		assertEquals("u", name(joined(q).getSubQuery()));
		// The ON condition's reference to c.s.t.a becomes t even when the joined side is a
		// sub-query.
		assertEquals("t", name(((ColumnRef) ((ComparisonExpression) q.getTable().getJoin().getCondition()).getRightOperand()).getTable()));

		// Both sides of a UNION are rewritten.
		UnionNode union = (UnionNode) rewrite("SELECT a FROM c.s.t UNION SELECT b FROM c.s.u", 1);
		assertEquals("t", name(union.getLeft().getTable()));
		assertEquals("u", name(union.getRight().getTable()));

		// DROP TABLE and UPDATE are rewritten as well, including the UPDATE's WHERE.
		assertEquals("t", name(rewrite("DROP TABLE c.s.t", 1).getTable()));
		SubQueryBuilder update = (SubQueryBuilder) rewrite("UPDATE c.s.t SET a = 1 WHERE c.s.t.b = 2", 1);
		assertEquals("t", name(update.getTable()));
		assertEquals("t", name(whereColumn(update).getTable()));
	}

	@Test
	void rewritesComputedItemsScalarSubQueriesAndSetExpressions() throws Exception {
		SubQueryBuilder q = (SubQueryBuilder) rewrite(
				"SELECT (cat1.sales.orders.qty * 2) AS dbl, (SELECT MAX(q) FROM c1.s1.w3) AS m FROM cat1.sales.orders", 1);
		// A column inside a parenthesised arithmetic item is reached, as is the table of a scalar
		// sub-query in the select list.
		BinaryExpression dbl = (BinaryExpression) ((SelectItem) q.getSelectList().get(0)).getExpression();
		assertEquals("orders", name(((ColumnRef) dbl.getLeft()).getTable()));
		SubqueryExpression m = (SubqueryExpression) ((SelectItem) q.getSelectList().get(1)).getExpression();
		assertEquals("w3", name(m.getSubquery().getTable()));

		SubQueryBuilder update = (SubQueryBuilder) rewrite("UPDATE c.s.t SET a = c.s.t.b + 1", 1);
		// In UPDATE the right side of SET is rewritten, while the target column a keeps its name
		// as the item's alias.
		BinaryExpression set = (BinaryExpression) ((SelectItem) update.getSelectList().get(0)).getExpression();
		assertEquals("t", name(((ColumnRef) set.getLeft()).getTable()));
		assertEquals("a", ((SelectItem) update.getSelectList().get(0)).getAlias());
	}
}
