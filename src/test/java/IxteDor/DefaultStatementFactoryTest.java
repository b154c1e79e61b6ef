/*
 * Tests how DefaultStatementFactory turns SQL text, a command type and a connection into a
 * concrete DriverStatement. Each case goes through createStatement. That method picks the
 * statement class from the text and the connection's settings, attaches the parsed tree, gathers
 * several statements into one MultiStatement, strips call braces, and refuses bad input with a
 * SqlError. A statement factory stored in the shared DriverSettings.instance is consulted before
 * the default choice, so the test class clears it after every test to keep that global state from
 * leaking into the next one.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DefaultStatementFactoryTest {
	private final DefaultStatementFactory factory = new DefaultStatementFactory();

	/**
	 * Builds a connection from alternating key and value strings, so connection("EscapedSQL",
	 * "false") sets one option; the count must be even, because an odd count reads past the array
	 * end and throws ArrayIndexOutOfBoundsException.
	 */
	static DriverConnection connection(String... settings) {
		Configuration c = new Configuration();
		for (int i = 0; i < settings.length; i += 2) c.set(settings[i], settings[i + 1]);
		return new DriverConnection(c);
	}

	/**
	 * Reports only the runtime class chosen for the text, always under command type 1, the type
	 * that accepts a SELECT in the error test below.
	 */
	private Class<?> kind(DriverConnection conn, String sql) throws Exception {
		return factory.createStatement(conn, 1, sql).getClass();
	}

	@AfterEach
	void clearUserFactory() {
		// Setting the option back to null matters because the settings object is one shared
		// instance; a factory left by aUserFactoryWinsWhenItAnswers would otherwise answer for the
		// statements of later tests.
		DriverSettings.instance.set(DriverOption.StatementFactory, null);
	}

	@Test
	void preparesASelectWithItsParsedTree() throws Exception {
		DriverConnection conn = connection();
		// One text with a three-part table name and alias, a join, an aliased aggregate and every
		// clause from WHERE to OFFSET, so a single parse reaches most kinds of tree node.
		DriverStatement st = factory.createStatement(conn, 1,
				"SELECT t.Id, COUNT(*) AS n FROM cat.sch.Requests t LEFT JOIN Users u ON t.a = u.b "
						+ "WHERE t.Id IN (1, 2) AND NOT u.x IS NULL GROUP BY t.Id HAVING COUNT(*) > 1 LIMIT 10 OFFSET 5");
		assertEquals(SelectStatement.class, st.getClass());
		assertSame(conn, st.getConnection());
		assertEquals(1, st.getCommandType());

		// The parsed select is read through SubQueryBuilder, and the joined table is reached from
		// the FROM table's join.
		SubQueryBuilder select = (SubQueryBuilder) st.getParsedSql().getSelect();
		TableRef table = select.getTable();
		assertEquals("cat", table.getCatalog());
		assertEquals("sch", table.getSchema());
		assertEquals("Requests", table.getName());
		assertEquals("t", table.getAlias());
		assertEquals("LEFT", table.getJoin().getJoinType());
		assertEquals("Users", table.getJoin().getTable().getName());
		assertEquals(Comparison.EQUAL, ((ComparisonExpression) table.getJoin().getCondition()).getComparison());

		ColumnRef id = (ColumnRef) select.getSelectList().get(0);
		assertEquals("Id", id.getName());
		// A qualified column keeps its qualifier as a table reference named t, the alias as
		// written.
		assertEquals("t", id.getTable().getName());
		FunctionCall count = (FunctionCall) select.getSelectList().get(1);
		assertEquals("n", count.getAlias());
		assertTrue(count.getArguments().get(0) instanceof WildcardItem);

		Predicate where = select.getWhere();
		// AND sits at the top of the WHERE tree, so the IN test with its two elements is on the
		// left and the NOT on the right.
		assertEquals("AND", where.getOperator());
		ComparisonExpression in = (ComparisonExpression) where.getLeft();
		assertEquals(Comparison.IN, in.getComparison());
		assertEquals(2, ((ExpressionArray) in.getRightOperand()).getElements().length);
		assertTrue(where.getRight() instanceof NotExpression);
		assertEquals(1, select.getGroupBy().size());
		assertEquals(Comparison.GREATER, ((ComparisonExpression) select.getHaving()).getComparison());
		// LIMIT and OFFSET keep their arguments as the literal text "10" and "5".
		assertEquals("10", select.getLimit().getArgument().getValue());
		assertEquals("5", select.getOffset().getArgument().getValue());
	}

	@Test
	void eachStatementKindGetsItsClass() throws Exception {
		// Update grams are switched on for the whole table of cases; SELECT 1 FROM DUAL stays a
		// plain SelectStatement here because IncludeDualTable is not set.
		DriverConnection conn = connection("allowupdategrams", "true");
		// Map.ofEntries rejects duplicate keys with IllegalArgumentException, so each SQL text may
		// appear only once; both a LOCAL view and a rows#TEMP table lead to LocalViewStatement,
		// and UPDATE with FROM gets its own class.
		Map<String, Class<?>> kinds = Map.ofEntries(
				Map.entry("INSERT INTO RequestComments (RequestId, Body) VALUES ('1', 'x')", InsertStatement.class),
				Map.entry("UPDATE t SET a = 1 WHERE b = 2", UpdateStatement.class),
				Map.entry("UPDATE t SET a = s.b FROM s", UpdateFromStatement.class),
				Map.entry("DELETE FROM t WHERE a = 1", DeleteStatement.class),
				Map.entry("UPSERT INTO t (a) VALUES (1)", UpsertStatement.class),
				Map.entry("MERGE INTO t USING s ON t.a = s.a", MergeStatement.class),
				Map.entry("CREATE TABLE t (a int)", CreateTableStatement.class),
				Map.entry("DROP TABLE t", DropTableStatement.class),
				Map.entry("ALTER TABLE t ADD b int", AlterTableStatement.class),
				Map.entry("CREATE INDEX i ON t (a)", CreateIndexStatement.class),
				Map.entry("DROP INDEX i", DropIndexStatement.class),
				Map.entry("TRUNCATE TABLE t", TruncateStatement.class),
				Map.entry("SHOW TABLES", ShowStatement.class),
				Map.entry("DESCRIBE t", DescribeStatement.class),
				Map.entry("SET x = 1", SetStatement.class),
				Map.entry("USE db", UseStatement.class),
				Map.entry("DECLARE @x INT", DeclareStatement.class),
				Map.entry("COMMIT", CommitStatement.class),
				Map.entry("ROLLBACK", RollbackStatement.class),
				Map.entry("CACHE Users", CacheStatement.class),
				Map.entry("REPLICATE t", ReplicateStatement.class),
				Map.entry("EXPLAIN SELECT 1", ExplainStatement.class),
				Map.entry("CREATE VIEW v AS SELECT 1", CreateViewStatement.class),
				Map.entry("CREATE LOCAL VIEW v AS SELECT 1", LocalViewStatement.class),
				Map.entry("DROP VIEW v", DropViewStatement.class),
				Map.entry("SELECT * FROM rows#TEMP", LocalViewStatement.class),
				Map.entry("EXEC AddAttachment", ProcedureStatement.class),
				Map.entry("WITH a AS (SELECT 1) SELECT * FROM a", QueryStatement.class),
				Map.entry("<updategram/>", UpdateGramStatement.class),
				Map.entry("SELECT a FROM t UNION ALL SELECT b FROM u", CompoundSelectStatement.class),
				Map.entry("SELECT SCOPE_IDENTITY()", ScopeIdentityStatement.class),
				Map.entry("SELECT * FROM sys_tables", SpecialTableStatement.class),
				Map.entry("SELECT 1 FROM DUAL", SelectStatement.class));
		// Map iteration order is unspecified, which is harmless because every case stands alone;
		// the SQL text is the failure message, so a wrong class names its input.
		for (Map.Entry<String, Class<?>> e : kinds.entrySet()) assertEquals(e.getValue(), kind(conn, e.getKey()), e.getKey());
		// The same DUAL query switches to DualTableStatement once IncludeDualTable is true.
		assertEquals(DualTableStatement.class, kind(connection("IncludeDualTable", "true"), "SELECT 1 FROM DUAL"));
	}

	@Test
	void severalStatementsMakeAMultiStatement() throws Exception {
		// The semicolon inside the quoted 'a;b' is not a separator, so only the one after FROM t
		// splits the text into two parts.
		DriverStatement st = factory.createStatement(connection(), 1, "SELECT 'a;b' FROM t; DELETE FROM t");
		DriverStatement[] parts = ((MultiStatement) st).getStatements();
		assertEquals(2, parts.length);
		assertEquals(SelectStatement.class, parts[0].getClass());
		assertEquals(DeleteStatement.class, parts[1].getClass());
		// The multi statement's own parsed text is that of its first part.
		assertEquals("SELECT 'a;b' FROM t", st.getParsedSql().getText());
		// A semicolon inside a block comment does not split the text either, so this stays a
		// single SelectStatement.
		assertEquals(SelectStatement.class, kind(connection(), "SELECT 1 /* one; two */ FROM Tickets"));
	}

	@Test
	void aCallableStatementIsParsedWithoutItsBraces() throws Exception {
		// Command type 4 with call braces yields a CallStatement whose parsed text is flagged as a
		// call.
		DriverStatement st = factory.createStatement(connection(), 4, "{call AddAttachment('1', AttachmentId = 'x')}");
		assertEquals(CallStatement.class, st.getClass());
		assertTrue(st.getParsedSql().isCall());
		// The procedure name is read as the table name, and the named argument AttachmentId = 'x'
		// becomes the second select item with that name as its alias.
		SubQueryBuilder call = (SubQueryBuilder) st.getParsedSql().getStatement();
		assertEquals("AddAttachment", call.getTableName());
		assertEquals("AttachmentId", ((SelectItem) call.getSelectList().get(1)).getAlias());
		assertEquals(4, st.getCommandType());
		// White space before the opening brace still counts as a call.
		assertTrue(factory.createStatement(connection(), 4, " {call CreateCustomer('a@b.c')}").getParsedSql().isCall());
	}

	@Test
	void aUserFactoryWinsWhenItAnswers() throws Exception {
		// The user factory answers only for text containing mine and returns null otherwise, which
		// hands the choice back to the default.
		DriverSettings.instance.set(DriverOption.StatementFactory, new StatementFactory() {
			public DriverStatement createStatement(DriverConnection c, int type, String text) {
				return text.contains("mine") ? new ShowStatement() : null;
			}

			public DriverStatement createStatement(DriverConnection c, ParsedSql parsed) {
				return null;
			}
		});
		assertEquals(ShowStatement.class, kind(connection(), "SELECT mine FROM t"));
		assertEquals(SelectStatement.class, kind(connection(), "SELECT yours FROM t"));
	}

	@Test
	void withoutEscapedSqlBackslashesAreDoubled() throws Exception {
		// With EscapedSQL false each backslash is doubled; the Java literal a\\b holds one
		// backslash, so the parsed text holds two.
		DriverStatement st = factory.createStatement(connection("EscapedSQL", "false"), 1, "SELECT 'a\\b' FROM t");
		assertEquals("SELECT 'a\\\\b' FROM t", st.getParsedSql().getText());
		// A default connection leaves the single backslash alone.
		st = factory.createStatement(connection(), 1, "SELECT 'a\\b' FROM t");
		assertEquals("SELECT 'a\\b' FROM t", st.getParsedSql().getText());
	}

	@Test
	void badTextAndUnknownCommandTypesAreRefused() {
		SqlError e = assertThrows(SqlError.class, () -> factory.createStatement(connection(), 1, "SELEC a FROM t"));
		// Positions count from 1, so the misspelled keyword at the start is at position 1.
		assertEquals("Expected a statement keyword such as SELECT, INSERT, UPDATE or DELETE but found 'SELEC' at position 1.", e.getMessage());
		e = assertThrows(SqlError.class, () -> factory.createStatement(connection(), 1, "SELECT a FROM t WHERE"));
		// The text is 21 characters long, so position 22 is just past the end, where an expression
		// was expected.
		assertEquals("Expected an expression but found the end of the statement at position 22.", e.getMessage());
		e = assertThrows(SqlError.class, () -> factory.createStatement(connection(), 2, "SELECT 1"));
		// Command type 2 does not accept a SELECT, and the message appends the offending text.
		assertEquals("Invalid statement for the command type specified. SELECT 1", e.getMessage());
	}
}
