package IxteDor;

/**
 * This class executes mocking queries.
 */
public class MockingQueryExecutor {

    private Session context;

    private QueryRunner executor;

    private boolean invert;

    /**
     * Initializes a new instance of this class.
     *
     * @param executor the query executor instance
     * @param context  the session
     * @param invert   negated before it is passed to the query executor
     */
    public MockingQueryExecutor(QueryRunner executor, Session context, boolean invert) {
        this.context = context;
        this.executor = executor;
        this.invert = invert;
    }

    /**
     * Logs the start and end of the run; logEnd runs even on failure, with the exception and a
     * null result set.
     */
    public QueryRows execute(int resultCursorType) throws Exception {
        QueryRows resultSet = null;

        Exception ex = null;

        QueryLog log = QueryLogging.getLog(context);

        try {
            log.logStart(context, "Executing mocking query.");

            // The flag handed to the runner is the negation of the constructor's invert value.
            resultSet = executor.run(context, resultCursorType, !invert);
        } catch (Exception ex1) {
            ex = ex1;
            throw ex1;
        } finally {
            log.logEnd(ex, resultSet);
        }

        return resultSet;
    }

}
