package IxteDor;

/**
 * What running a query handler gives.
 */
public class QueryResult {
}
