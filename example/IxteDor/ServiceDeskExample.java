/*
 * Starts a ServiceDeskServer, seeds it with linked JSON records, then runs SQL through the driver
 * against it and prints each statement with its rows. The issues point at project 10001 and carry
 * a request type on service desk 1, and each request repeats its issue's id and key. The server is
 * stopped in the finally block even when a query throws.
 */
package IxteDor;

import org.json.JSONObject;

/**
 * Reads and writes the service desk through SQL, against the stand-in server started here with a
 * little data.
 */
public class ServiceDeskExample {
	public static void main(String[] args) throws Exception {
		// The same user and password go into the connection settings below, so the login matches.
		ServiceDeskServer server = new ServiceDeskServer("agent", "secret");
		server.add("servicedesk", new JSONObject().put("id", "1").put("projectId", "10001").put("projectName", "IT Help").put("projectKey", "IT"));
		for (int i = 1; i <= 3; i++) {
			// Only the first issue waits for support and the other two are resolved, so the
			// Requests query shows both statuses.
			JSONObject type = new JSONObject().put("requestType", new JSONObject().put("id", "5").put("serviceDeskId", "1"))
					.put("currentStatus", new JSONObject().put("status", i == 1 ? "Waiting for support" : "Resolved"));
			// Ids and keys come from i: i = 2 gives id 1002 and key IT-2.
			server.add("issue", new JSONObject().put("id", "100" + i).put("key", "IT-" + i)
					.put("fields", new JSONObject().put("project", new JSONObject().put("id", "10001")).put("customfield_10010", type)));
			server.add("request", new JSONObject().put("issueId", "100" + i).put("issueKey", "IT-" + i));
		}
		server.names.put("customfield_10010", "Request Type");
		// This account is the one the INSERT below adds as a participant of IT-1.
		server.add("user", new JSONObject().put("accountId", "a-42").put("displayName", "Dana Scully").put("emailAddress", "dana@example.org"));
		try {
			Configuration settings = new Configuration();
			settings.set("url", server.url());
			settings.set("user", "agent");
			settings.set("password", "secret");
			DriverConnection connection = new DriverConnection(settings);

			System.out.println("Tables:");
			for (String[] table : ServiceDeskResources.getDefault().getMetadata()) System.out.println("  " + table[2] + " (" + table[0] + ")");
			print(connection, "SELECT Id, ProjectKey, ProjectName FROM ServiceDesks");
			print(connection, "SELECT RequestKey, CurrentStatus FROM Requests");
			print(connection, "INSERT INTO RequestParticipants (RequestKey, AccountId) VALUES ('IT-1', 'a-42')");
			// Reads back the participant just inserted, so it must run after the INSERT.
			print(connection, "SELECT AccountId, DisplayName, EmailAddress FROM RequestParticipants WHERE RequestKey = 'IT-1'");
		} finally {
			server.stop();
		}
	}

	private static void print(DriverConnection connection, String sql) throws Exception {
		System.out.println(sql);
		QueryRows rows = new DefaultStatementFactory().createStatement(connection, 1, sql).execute();
		System.out.println("  " + String.join(" | ", rows.getColumnNames()));
		while (rows.next()) {
			StringBuilder line = new StringBuilder("  ");
			// A separator goes before each value except the first.
			for (int i = 0; i < rows.getColumnNames().length; i++) line.append(i == 0 ? "" : " | ").append(rows.getValue(i));
			System.out.println(line);
		}
	}
}
