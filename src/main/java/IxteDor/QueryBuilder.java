package IxteDor;

/**
 * The path template of each table's request, relative to the API's base URL; see
 * BaseQuery.assemble for the placeholders.
 */
public class QueryBuilder {
	/**
	 * The prefix of every table read under a single request.
	 */
	private static final String REQUEST = "request/{requestid|requestkey|pathparameter}";
	private static final String[][] PATHS = { { "ServiceDesks", "servicedesk/{id}" },
			{ "Customers", "servicedesk/{servicedeskid}/customer" }, { "Organizations", "organization/{id}" },
			{ "Users", "organization/{organizationid}/user" }, { "RequestTypes", "servicedesk/{servicedeskid}/requesttype/{id}" },
			{ "RequestTypeGroups", "servicedesk/{servicedeskid}/requesttypegroup" },
			{ "RequestTypeFields", "servicedesk/{servicedeskid}/requesttype/{requesttypeid}/field" },
			{ "MyRequests", "request/{requestid|requestkey}" }, { "KnowledgeBaseArticles", "knowledgebase/article" },
			{ "RequestComments", REQUEST + "/comment/{id}" },
			{ "RequestCommentAttachments", REQUEST + "/comment/{commentid}/attachment" },
			{ "RequestApprovals", REQUEST + "/approval/{id}" }, { "RequestParticipants", REQUEST + "/participant" },
			{ "RequestSLACycles", REQUEST + "/sla" }, { "RequestStatusChangelog", REQUEST + "/status" },
			{ "RequestSubscriptionStatus", REQUEST + "/notification" }, { "RequestFeedback", REQUEST + "/feedback" },
			{ "CustomerTransitions", REQUEST + "/transition" } };

	public static String build(Operation operation, String entityName, boolean hasQueueId, String requestTypeKey,
			boolean useNextPageToken) {
		// A queue id overrides the entity name: any table read with one reads the queue's issues.
		if (hasQueueId) return "servicedesk/{servicedeskid}/queue/{queueid}/issue";
		// Requests are read through the search of the /api/3 path, or one by its id or key.
		if (Util.equalsIgnoreCase(entityName, "Requests")) return "issue/{requestid|requestkey};" + (useNextPageToken ? "search/jql" : "search");
		// Names match without regard to case, and the first match wins.
		for (String[] p : PATHS) {
			if (p[0].equalsIgnoreCase(entityName)) return p[1];
		}
		// Unknown names fall back to the name lowercased, so "Queues" gives "queues".
		return Util.toLowerCase(entityName);
	}
}
