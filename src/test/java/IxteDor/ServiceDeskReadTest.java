/*
 * Runs SQL SELECT statements through DefaultStatementFactory against an in-process
 * ServiceDeskServer. Each test checks both the rows returned and the HTTP requests the server
 * records in its received list. Every test starts from the same fixture, built by serverWithData
 * and stopped afterwards, and connects with a page size of 2 so that paging shows up in the
 * request log. Before reading a table, the driver probes the service desk list with limit=1 and
 * keeps the first desk's id and project id in the connection session; the search calls later carry
 * that project id.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceDeskReadTest {
	private ServiceDeskServer server;

	/** A server holding three service desks, five requests of the first one's project and a comment. */
	static ServiceDeskServer serverWithData() throws Exception {
		ServiceDeskServer server = new ServiceDeskServer("ann", "pw");
		for (int i = 1; i <= 3; i++)
			server.add("servicedesk", new JSONObject().put("id", "" + i).put("projectId", "1000" + i).put("projectName", i == 2 ? "Sales" : "Support " + i)
					.put("projectKey", "SUP" + i));
		for (int i = 1; i <= 5; i++) {
			JSONObject type = new JSONObject().put("requestType", new JSONObject().put("id", "7").put("serviceDeskId", "1"))
					.put("currentStatus", new JSONObject().put("status", i % 2 == 0 ? "Done" : "Open"));
			server.add("issue", new JSONObject().put("id", "100" + i).put("key", "SUP-" + i).put("fields",
					new JSONObject().put("project", new JSONObject().put("id", "10001")).put("customfield_10010", type).put("created", "2026-01-0" + i)));
		}
		// Registers the name Request Type in the server's names map for the custom field that
		// holds each issue's request type id and current status.
		server.names.put("customfield_10010", "Request Type");
		// The SUP-1 request record carries three field values: a plain string, an object with a
		// name, and an object with value, name and displayName. MyRequests turns these into
		// separate columns.
		server.add("request", new JSONObject().put("issueId", "1001").put("issueKey", "SUP-1").put("serviceDeskId", "1")
				.put("requestFieldValues", new JSONArray().put(new JSONObject().put("fieldId", "summary").put("label", "Summary").put("value", "Printer"))
						.put(new JSONObject().put("fieldId", "priority").put("label", "Priority").put("value", new JSONObject().put("name", "High")))
						.put(new JSONObject().put("fieldId", "customfield_1").put("label", "Impact Level").put("value",
								new JSONObject().put("value", "3").put("name", "Medium").put("displayName", "Medium impact")))));
		server.add("request/SUP-1/comment", new JSONObject().put("id", "1").put("body", "hello").put("public", true));
		server.add("user", new JSONObject().put("accountId", "u1").put("displayName", "Ann"),
				new JSONObject().put("accountId", "u2").put("displayName", "Bob"));
		return server;
	}

	@BeforeEach
	void start() throws Exception {
		server = serverWithData();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	private DriverConnection connection(String... settings) {
		// Settings go in as alternating name and value strings, with a test's extras appended
		// after the defaults; PageSize 2 means the three desks take two pages and the five issues
		// three.
		List<String> all = new ArrayList<String>(List.of("url", server.url(), "user", "ann", "password", "pw", "PageSize", "2"));
		all.addAll(List.of(settings));
		return DefaultStatementFactoryTest.connection(all.toArray(new String[0]));
	}

	/**
	 * Drains a result set into a list of rows, reading every column by index in the order of
	 * getColumnNames.
	 */
	private static List<List<Object>> rows(QueryRows rows) {
		List<List<Object>> all = new ArrayList<List<Object>>();
		while (rows.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 0; i < rows.getColumnNames().length; i++) row.add(rows.getValue(i));
			all.add(row);
		}
		return all;
	}

	/**
	 * Each call builds a fresh statement on the given connection, so session values stored by an
	 * earlier statement on that connection remain visible to it.
	 */
	private static QueryRows select(DriverConnection conn, String sql) throws Exception {
		return new DefaultStatementFactory().createStatement(conn, 1, sql).execute();
	}

	@Test
	void readsATablePageByPageAfterFindingTheServiceDesk() throws Exception {
		DriverConnection conn = connection();
		QueryRows desks = select(conn, "SELECT * FROM ServiceDesks");
		assertArrayEquals(new String[] { "Id", "ProjectId", "ProjectName", "ProjectKey" }, desks.getColumnNames());
		assertEquals(List.of(List.of("1", "10001", "Support 1", "SUP1"), List.of("2", "10002", "Sales", "SUP2"), List.of("3", "10003", "Support 3", "SUP3")),
				rows(desks));
		select(conn, "SELECT Id FROM ServiceDesks");
		// The first request is the limit=1 desk probe, followed by pages at start 0 and 2 holding
		// two desks and one. The second SELECT on the same connection sends no new probe, as the
		// count of limit=1 requests below confirms.
		assertEquals(List.of("GET /rest/servicedeskapi/servicedesk?limit=1", "GET /rest/servicedeskapi/servicedesk?limit=2&start=0",
				"GET /rest/servicedeskapi/servicedesk?limit=2&start=2"), server.received.subList(0, 3));
		assertEquals(1, server.received.stream().filter(r -> r.endsWith("limit=1")).count());
		// The probe left the first desk's id and its project id in the session under
		// underscore-prefixed keys.
		assertEquals("1", conn.getSession().get("_serviceDeskId"));
		assertEquals("10001", conn.getSession().get("_projectId"));
	}

	@Test
	void aUserWithoutServiceDesksOrCredentialsIsRefused() throws Exception {
		// An empty servicedesk collection gives the probe no desk to choose, so the SELECT ends
		// with an OperationException carrying the message checked below.
		ServiceDeskServer empty = new ServiceDeskServer("ann", "pw");
		empty.add("servicedesk");
		try {
			DriverConnection conn = DefaultStatementFactoryTest.connection("url", empty.url(), "user", "ann", "password", "pw");
			OperationException e = assertThrows(OperationException.class, () -> select(conn, "SELECT * FROM ServiceDesks"));
			assertEquals("Unable to find a ServiceDeskId for the user. Please make sure the user has access to at least one service desk to proceed.",
					e.getMessage());
		} finally {
			empty.stop();
		}
		// With a wrong password the server answers 401; the thrown exception carries the server's
		// message and error key, and its cause, a BaseException, holds the status code.
		Exception e = assertThrows(Exception.class, () -> select(connection("password", "wrong"), "SELECT * FROM ServiceDesks"));
		assertEquals("Client must be authenticated to access this resource. (sd.auth.required)", e.getMessage());
		assertEquals(401, ((BaseException) e.getCause()).getErrorCode());
		// A request key the server does not know gives a ServiceDeskException whose message names
		// the resource path and whose error code is the 404 status.
		ServiceDeskException missing = assertThrows(ServiceDeskException.class,
				() -> select(connection(), "SELECT * FROM RequestComments WHERE RequestKey = 'NOPE-1'"));
		assertEquals("The resource request/NOPE-1/comment does not exist. (sd.resource.not.found)", missing.getMessage());
		assertEquals(404, missing.getErrorCode());
	}

	@Test
	void readsRequestsByTotalAndByPageToken() throws Exception {
		List<List<Object>> expected = new ArrayList<List<Object>>();
		for (int i = 1; i <= 5; i++) expected.add(List.of("SUP-" + i, "7", i % 2 == 0 ? "Done" : "Open"));
		assertEquals(expected, rows(select(connection(), "SELECT RequestKey, RequestTypeId, CurrentStatus FROM Requests")));
		// Paging by offset uses the search endpoint with startAt: five issues at page size 2 take
		// three calls at offsets 0, 2 and 4, all with jql scoped to the first desk's project id.
		assertEquals(3, server.received.stream().filter(r -> r.startsWith("GET /rest/api/3/search?") && r.contains("jql=project%3D10001")).count());
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("GET /rest/api/3/search?") && r.contains("startAt=4")), server.received.toString());

		// With IsCloudInstance set, the driver reads from search/jql and sends the server's
		// nextPageToken for the following page instead of an offset, yet returns the same rows.
		assertEquals(expected, rows(select(connection("IsCloudInstance", "true"), "SELECT RequestKey, RequestTypeId, CurrentStatus FROM Requests")));
		assertTrue(server.received.stream().anyMatch(r -> r.startsWith("GET /rest/api/3/search/jql") && r.contains("nextPageToken=page-4")));
	}

	@Test
	void flattensFieldValuesAndMirrorsPushedConditions() throws Exception {
		QueryRows mine = select(connection(), "SELECT * FROM MyRequests");
		List<String> names = List.of(mine.getColumnNames());
		mine.next();
		assertEquals("SUP-1", mine.getValue("RequestKey"));
		assertEquals("Printer", mine.getValue("Summary"));
		assertEquals("High", mine.getValue("Priority"));
		// An object value with several keys becomes one column per key, named from the label with
		// spaces turned to underscores and the key appended with a capital first letter; for
		// example, "Impact Level" and value give Impact_Level_Value.
		assertEquals("3", mine.getValue("Impact_Level_Value"));
		assertEquals("Medium", mine.getValue("Impact_Level_Name"));
		assertEquals("Medium impact", mine.getValue("Impact_Level_DisplayName"));
		// The columns made from field values come after the table's fixed columns, such as
		// RequestParticipants.
		assertTrue(names.indexOf("Summary") > names.indexOf("RequestParticipants"));

		QueryRows comments = select(connection(), "SELECT RequestKey, Body, Public FROM RequestComments WHERE RequestKey = 'SUP-1'");
		// The RequestKey from WHERE ends up in the request path, and Public comes back as a
		// Boolean rather than as text.
		assertEquals(List.of(List.of("SUP-1", "hello", true)), rows(comments));
		assertTrue(server.received.contains("GET /rest/servicedeskapi/request/SUP-1/comment?limit=2&start=0"), server.received.toString());
	}

	@Test
	void appliesLimitOffsetAndLocalConditions() throws Exception {
		// LIMIT 1 OFFSET 1 is sent to the server as limit=1&start=1, so the log holds only the
		// desk probe and that one call.
		assertEquals(List.of(List.of("2")), rows(select(connection(), "SELECT Id FROM ServiceDesks LIMIT 1 OFFSET 1")));
		assertTrue(server.received.contains("GET /rest/servicedeskapi/servicedesk?limit=1&start=1"), server.received.toString());
		assertEquals(2, server.received.size(), server.received.toString());
		assertEquals(List.of(List.of("2", "SUP2")), rows(select(connection(), "SELECT Id, ProjectKey FROM ServiceDesks WHERE ProjectName = 'Sales'")));
		assertEquals(List.of(List.of("3")), rows(select(connection(), "SELECT Id FROM ServiceDesks WHERE Id = '3'")));
		// An equality on Id becomes a direct read of servicedesk/3 rather than a listing.
		assertTrue(server.received.contains("GET /rest/servicedeskapi/servicedesk/3"), server.received.toString());
	}

	@Test
	void fillsTheNamedDeskAndCutsTheOffsetInEveryPagingMode() throws Exception {
		server.add("servicedesk/2/customer", new JSONObject().put("accountId", "c1"));
		// The ServiceDeskId named in WHERE selects the customer path and is copied into the
		// returned rows, although the stored customer record holds only accountId.
		assertEquals(List.of(List.of("c1", "2")), rows(select(connection(), "SELECT AccountId, ServiceDeskId FROM Customers WHERE ServiceDeskId = '2'")));
		// Offset 2 with limit 2 must give SUP-3 and SUP-4 both when paging by startAt and when
		// paging by token on the cloud endpoint.
		for (String cloud : new String[] { "false", "true" })
			assertEquals(List.of(List.of("SUP-3"), List.of("SUP-4")),
					rows(select(connection("IsCloudInstance", cloud), "SELECT RequestKey FROM Requests LIMIT 2 OFFSET 2")), cloud);
	}

	@Test
	void readsARequestByKeyEmptyCollectionsAndTypedColumns() throws Exception {
		assertEquals(List.of(List.of("SUP-3", "Open")), rows(select(connection(), "SELECT RequestKey, CurrentStatus FROM Requests WHERE RequestKey = 'SUP-3'")));
		server.add("request", new JSONObject().put("issueId", "1002").put("issueKey", "SUP-2"));
		// SUP-2 now exists as a request but has no comments or participants, so both reads return
		// no rows instead of the not-found error seen for an unknown key.
		assertEquals(List.of(), rows(select(connection(), "SELECT Body FROM RequestComments WHERE RequestKey = 'SUP-2'")));
		assertEquals(List.of(), rows(select(connection(), "SELECT AccountId FROM RequestParticipants WHERE RequestKey = 'SUP-2'")));

		server.add("request/SUP-1/comment/1/attachment", new JSONObject().put("size", 5), new JSONObject().put("size", 3));
		// Size comes back as a long, so the CASE yields 5L for the first attachment and 0L for the
		// one of size 3, which is not above 4.
		assertEquals(List.of(List.of(5L), List.of(0L)), rows(select(connection(),
				"SELECT CASE WHEN Size > 4 THEN Size ELSE 0 END AS s FROM RequestCommentAttachments WHERE RequestKey = 'SUP-1' AND CommentId = '1'")));
	}
}
