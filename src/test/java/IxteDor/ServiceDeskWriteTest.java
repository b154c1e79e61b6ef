/*
 * Runs INSERT and DELETE statements against the same in-process ServiceDeskServer fixture the read
 * tests build. Each test then checks the records the server stored, the per-row results and update
 * counts, and the errors for statements a table refuses. Every test connects with ServiceDeskId
 * set to 1. Later tests call ServiceDeskRequestBase and ServiceDeskAccessFilter directly, to check
 * how an update body is built from column paths and how WHERE conditions are judged for sending to
 * the server.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceDeskWriteTest {
	private ServiceDeskServer server;
	private DriverConnection conn;

	@BeforeEach
	void start() throws Exception {
		server = ServiceDeskReadTest.serverWithData();
		conn = DefaultStatementFactoryTest.connection("url", server.url(), "user", "ann", "password", "pw", "ServiceDeskId", "1");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private InsertStatement insert(String sql) throws Exception {
		// Only INSERT text is passed here, so the cast holds, and getUpdateCount is read from the
		// statement after execute.
		return (InsertStatement) new DefaultStatementFactory().createStatement(conn, 1, sql);
	}

	/**
	 * Reads one named column, as a String, from every remaining row.
	 */
	private static List<String> column(QueryRows rows, String name) {
		List<String> values = new ArrayList<String>();
		while (rows.next()) values.add((String) rows.getValue(name));
		return values;
	}

	@Test
	void addsParticipantsToARequestInOnePost() throws Exception {
		InsertStatement st = insert("INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('SUP-1', 'u1'), ('SUP-1', 'u2')");
		QueryRows rows = st.execute();
		// Both rows go to the participant path of SUP-1; the result rows echo each account id,
		// with the request key under RequestId and a Success flag.
		assertEquals(2, st.getUpdateCount());
		List<String> results = new ArrayList<String>();
		while (rows.next()) results.add(rows.getValue("AccountId") + " " + rows.getValue("RequestId") + " " + rows.getValue("Success"));
		assertEquals(List.of("u1 SUP-1 true", "u2 SUP-1 true"), results);
		assertEquals(List.of("u1", "u2"), server.records("request/SUP-1/participant").stream().map(r -> r.getString("accountId")).toList());
		assertTrue(server.received.contains("POST /rest/servicedeskapi/request/SUP-1/participant"), server.received.toString());

		// A second insert of u2 is accepted and stored again, so the path now holds three records,
		// the repeat included.
		st = insert("INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('SUP-1', 'u2')");
		st.execute();
		assertEquals(1, st.getUpdateCount());
		assertEquals(3, server.records("request/SUP-1/participant").size());
	}

	@Test
	void aFailingRequestOfABatchIsRecordedAndTheOthersSent() throws Exception {
		// The second row names an unknown request. Its result row is marked failed with status 404
		// while the first row is still stored, and only the stored row counts as an update.
		InsertStatement st = insert("INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('SUP-1', 'u1'), ('NOPE-9', 'u2')");
		QueryRows rows = st.execute();
		List<String> success = new ArrayList<String>(), codes = new ArrayList<String>();
		while (rows.next()) {
			success.add(rows.getValue("RequestId") + "=" + rows.getValue("Success"));
			codes.add((String) rows.getValue("ErrorStatusCode"));
		}
		assertTrue(success.containsAll(List.of("SUP-1=true", "NOPE-9=false")), success.toString());
		assertTrue(codes.contains("404"));
		assertEquals(1, server.records("request/SUP-1/participant").size());
		assertEquals(1, st.getUpdateCount());

		// This read runs while the server is up. After the stop, each row of the next insert comes
		// back with Success false and a non-empty ErrorMessage and the update count is 0, rather
		// than the statement throwing.
		new DefaultStatementFactory().createStatement(conn, 1, "SELECT AccountId FROM RequestParticipants WHERE RequestKey = 'SUP-1'").execute();
		server.stop();
		st = insert("INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('SUP-1', 'u1'), ('SUP-2', 'u2')");
		rows = st.execute();
		success.clear();
		while (rows.next()) success.add(rows.getValue("Success") + " " + !((String) rows.getValue("ErrorMessage")).isEmpty());
		assertEquals(List.of("false true", "false true"), success);
		assertEquals(0, st.getUpdateCount());
	}

	@Test
	void writesOtherTablesFromTheirColumnsInsertPaths() throws Exception {
		InsertStatement st = insert("INSERT INTO RequestComments (RequestKey, Body, Public) VALUES ('SUP-1', 'thanks', true)");
		// The fixture already holds comment 1, so the new one is returned with Id 2 and stored at
		// index 1.
		assertEquals(List.of("2"), column(st.execute(), "Id"));
		assertEquals(1, st.getUpdateCount());
		JSONObject comment = server.records("request/SUP-1/comment").get(1);
		assertEquals("thanks", comment.getString("body"));
		assertTrue(comment.getBoolean("public"));

		// The Comment column is sent nested as additionalComment.body, beside the transition id.
		st = insert("INSERT INTO CustomerTransitions (RequestKey, Id, Comment) VALUES ('SUP-1', '5', 'done')");
		st.execute();
		assertEquals(1, st.getUpdateCount());
		JSONObject transition = server.records("request/SUP-1/transition").get(0);
		assertEquals("done", transition.getJSONObject("additionalComment").getString("body"));
		assertEquals("5", transition.getString("id"));

		// Writing a read-only column such as CreatedAt throws, naming the column.
		Exception e = assertThrows(DriverException.class,
				() -> insert("INSERT INTO RequestComments (RequestKey, Body, CreatedAt) VALUES ('SUP-1', 'x', 'today')").execute());
		assertEquals("The column 'CreatedAt' could not be UPDATED/INSERTED, column is read-only.", e.getMessage());
		// Rating is refused unless the IncludeCustomFields connection property is true, and the
		// error names that property.
		e = assertThrows(DriverException.class, () -> insert("INSERT INTO RequestComments (RequestKey, Rating) VALUES ('SUP-1', '5')").execute());
		assertEquals("You must set the connection property IncludeCustomFields to true to perform this operation.", e.getMessage());
	}

	@Test
	void removesParticipantsThroughADelete() throws Exception {
		server.add("user", new JSONObject().put("accountId", "u3").put("displayName", "Cy"));
		// Three participants are added first, so the delete below has rows to remove.
		insert("INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('SUP-1', 'u1'), ('SUP-1', 'u2'), ('SUP-1', 'u3')").execute();
		DeleteStatement st = (DeleteStatement) new DefaultStatementFactory().createStatement(conn, 1,
				"DELETE FROM RequestParticipants WHERE RequestKey = 'SUP-1' AND AccountId IN ('u1', 'u3')");
		st.execute();
		// The IN list removes both named accounts in one statement and counts each, leaving only
		// u2.
		assertEquals(2, st.getUpdateCount());
		assertEquals(List.of("u2"), column(new DefaultStatementFactory().createStatement(conn, 1,
				"SELECT AccountId FROM RequestParticipants WHERE RequestKey = 'SUP-1'").execute(), "AccountId"));
	}

	@Test
	void aDeleteMustNameItsRequestAndTableThatTakesIt() throws Exception {
		DefaultStatementFactory factory = new DefaultStatementFactory();
		// A delete with no RequestKey fails with the key error, and a table without delete support
		// fails with its name in the message.
		Exception e = assertThrows(DriverException.class, () -> factory.createStatement(conn, 1, "DELETE FROM RequestParticipants WHERE AccountId = 'u1'").execute());
		assertEquals("Key must be specified.", e.getMessage());
		e = assertThrows(DriverException.class, () -> factory.createStatement(conn, 1, "DELETE FROM RequestComments WHERE RequestKey = 'SUP-1'").execute());
		assertEquals("The table RequestComments does not support DELETE.", e.getMessage());
	}

	@Test
	void severalRowsForATableWithoutBulkGoOneRequestEach() throws Exception {
		server.add("request", new JSONObject().put("issueId", "1002").put("issueKey", "SUP-2"));
		// The same two-row insert runs once with request keys and once with numeric issue ids;
		// each time the second row's body is stored under that request's own path.
		for (String key : new String[] { "RequestKey", "RequestId" }) {
			String[] requests = key.equals("RequestKey") ? new String[] { "SUP-1", "SUP-2" } : new String[] { "1001", "1002" };
			InsertStatement st = insert("INSERT INTO RequestComments (" + key + ", Body) VALUES ('" + requests[0] + "', 'a'), ('" + requests[1] + "', 'b')");
			assertEquals(List.of("a", "b"), column(st.execute(), "Body"));
			assertEquals(2, st.getUpdateCount());
			assertEquals("b", server.records("request/" + requests[1] + "/comment").get(0).getString("body"));
		}
		// With no request column at all, one row or two rows give the same error message.
		Exception e = assertThrows(DriverException.class, () -> insert("INSERT INTO RequestComments (Body) VALUES ('a'), ('b')").execute());
		assertEquals(e.getMessage(), assertThrows(DriverException.class, () -> insert("INSERT INTO RequestComments (Body) VALUES ('a')").execute()).getMessage());

		server.add("request/SUP-1/approval", new JSONObject().put("id", "3").put("name", "Manager"));
		// The returned row is filled from the server's approval record, so Name is Manager though
		// the insert never set it, and FinalDecision is sent as decision.
		InsertStatement st = insert("INSERT INTO RequestApprovals (RequestKey, Id, FinalDecision) VALUES ('SUP-1', '3', 'approve')");
		assertEquals(List.of("Manager"), column(st.execute(), "Name"));
		assertEquals("approve", server.records("request/SUP-1/approval").get(0).getString("decision"));
	}

	@Test
	void buildsBodiesFromTempTablesAndBulkRows() throws Exception {
		// An insert into a #TEMP table stores its two rows on the connection, and an update body
		// can then use them as a list.
		InsertStatement temp = insert("INSERT INTO Vals#TEMP (ValidValues) VALUES ('a'), ('b')");
		temp.execute();
		assertEquals(2, temp.getUpdateCount());
		ServiceDeskRequestBase op = new ServiceDeskRequestBase();
		op.open(conn, ParsedSql.parse("SELECT * FROM RequestTypeFields"), "RequestTypeFields");
		Hashtable<String, ColumnValue> values = new Hashtable<String, ColumnValue>();
		// Each ColumnValue pairs a column with a slash path and a value. Naming the temp table as
		// the value puts its rows in as an array, and the leading json segment matches the root
		// passed to buildUpdateBody, so /json/field/name gives name nested under field.
		values.put("ValidValues", new ColumnValue(op.columnSet.getColumn("ValidValues"), "/json/validValues", "Vals#TEMP"));
		values.put("Name", new ColumnValue(op.columnSet.getColumn("Name"), "/json/field/name", "Size"));
		assertEquals(new JSONObject("{\"validValues\":[\"a\",\"b\"],\"field\":{\"name\":\"Size\"}}").toString(),
				new JSONObject(op.buildUpdateBody(values, "json")).toString());

		op.open(conn, ParsedSql.parse("SELECT * FROM RequestParticipants"), "RequestParticipants");
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for (String id : new String[] { "u1", "u2" }) {
			DataRow row = new DataRow(null);
			row.set("AccountId", id);
			row.set("RequestKey", "SUP-1");
			rows.add(row);
		}
		// The bulk body for participants collects only the account ids, into one accountIds array,
		// without RequestKey.
		assertEquals("{\"accountIds\":[\"u1\",\"u2\"]}", op.buildBulkXml(rows));
		// parseFieldType maps the camel-case type name to the upper-case constant with underscores
		// between words.
		assertEquals(ServiceDeskRequestBase.FieldType.MULTI_USER_PICKER, ServiceDeskRequestBase.parseFieldType("MultiUserPicker"));
	}

	@Test
	void theFilterGrantsAndPushesWhatTheServerTakes() throws Exception {
		ServiceDeskAccessFilter filter = new ServiceDeskAccessFilter();
		// The filter is set up by hand in this order: a Project for the table, the connection
		// session as owner, initialize, then the table schema on its query.
		filter.source = new Project("RequestComments", conn.getProperties());
		filter.owner = conn.getSession();
		filter.initialize();
		filter.query.setSchema(RequestFactory.getSchema(null, "RequestComments", true));
		AccessContext context = new AccessContext(TableRef.builder("RequestComments").build());
		Predicate requestId = where("RequestId = '1'");
		// An equality on RequestId is accepted and resolves to Ultimate scope, and joining it with
		// AND to a condition on Public stays accepted.
		assertTrue(filter.evaluate(requestId, context));
		assertEquals(AccessLevel.Scope.Ultimate,
				((AccessLevel) filter.resolveAccessLevel((ComparisonExpression) requestId, context.getTable(), "RequestId")).getScope());
		assertTrue(filter.evaluate(where("Public = true AND RequestId = '1'"), context));
		// Refused: an equality on Body, a range on Id, and an OR even when one side alone would be
		// accepted.
		assertFalse(filter.evaluate(where("Body = 'x'"), context));
		assertFalse(filter.evaluate(where("Id > '1'"), context));
		assertFalse(filter.evaluate(where("Id = '1' OR Public = true"), context));
		// Public on its own resolves only to Partial scope.
		assertEquals(AccessLevel.Scope.Partial,
				((AccessLevel) filter.resolveAccessLevel((ComparisonExpression) where("Public = true"), context.getTable(), "Public")).getScope());
	}

	/**
	 * Parses a throwaway SELECT to get the WHERE predicate of a condition text.
	 */
	private static Predicate where(String condition) {
		return ((SubQueryBuilder) ParsedSql.parse("SELECT * FROM t WHERE " + condition).getSelect()).getWhere();
	}
}
