/*
 * Tests MockingQueryExecutor, which runs a QueryRunner against a session, passes the runner the
 * opposite of its own boolean flag, and writes START and END lines to the session's query log.
 * When the run fails, the END line records the error message and a SqlError still reaches the
 * caller.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class MockingQueryExecutorTest {
	@Test
	void runsTheQueryWithTheNegatedFlagAndLogsIt() throws Exception {
		Session session = new Session(null);
		QueryRows rows = new QueryRows(new String[] { "a" });
		rows.addRow(new Object[] { 1 });
		boolean[] seen = new boolean[1];
		// The lambda records the flag it receives, so the test can see that true was passed on as
		// false.
		QueryRunner runner = (s, cursor, forward) -> {
			seen[0] = forward;
			return rows;
		};
		assertSame(rows, new MockingQueryExecutor(runner, session, true).execute(1));
		assertFalse(seen[0]);
		assertEquals(List.of("START Executing mocking query.", "END rows: 1"), QueryLogging.getLog(session).getLines());
	}

	@Test
	void aFailingRunIsLoggedAndRethrown() {
		Session session = new Session(null);
		QueryRunner runner = (s, cursor, forward) -> {
			throw new SqlError(1, "no table");
		};
		assertThrows(SqlError.class, () -> new MockingQueryExecutor(runner, session, false).execute(1));
		// The second log line, after START, carries the error text.
		assertEquals("END error: no table", QueryLogging.getLog(session).getLines().get(1));
	}
}
