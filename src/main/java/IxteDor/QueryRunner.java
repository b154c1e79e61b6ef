package IxteDor;

/**
 * Runs a query for a session; handed in by the caller.
 */
public interface QueryRunner {
	/**
	 * Gives the rows of a run for the session; failures propagate as exceptions.
	 */
	QueryRows run(Session session, int resultCursorType, boolean forward) throws Exception;
}
