package IxteDor;

/**
 * Finds the query log of a session.
 */
public class QueryLogging {
	public static QueryLog getLog(Session session) {
		// Each session keeps its own log; a null session throws.
		return session.getLog();
	}
}
