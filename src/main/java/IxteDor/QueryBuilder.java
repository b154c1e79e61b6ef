package IxteDor;

/**
 * The path template of each table's request.
 */
public class QueryBuilder {
	public static String build(Operation operation, String entityName, boolean hasQueueId, String requestTypeKey,
			boolean useNextPageToken) {
		throw new UnsupportedOperationException("Request paths are not available yet.");
	}
}
