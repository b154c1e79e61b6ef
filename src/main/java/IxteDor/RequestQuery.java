/*
 * Turns a parsed query on a service-desk entity into a request URL. While the query is parsed,
 * matchCondition, transformParam, handleMaxResults and handleStartAt record id conditions, the
 * path parameter and the paging values. buildUrl then turns that state into query parameters.
 * SELECT gets expansion, a jql project filter and paging. INSERT, DELETE, or any operation that
 * has a request type key get the service-desk id and path parameter.
 */
package IxteDor;

import java.sql.Types;

public class RequestQuery extends BaseQuery {
	/**
	 * Entities that take a maximum-results and start offset, besides any query with a queue id.
	 */
	private static final String[] PAGED_ENTITIES = { "Customers", "MyRequests", "Requests", "ServiceDesks" };
	private static final String[] FIELD_ENTITIES = { "RequestTypeFields" };

	private String serviceDeskId;
	private String projectKey;
	private String requestLanguage;

	private boolean idQuery;
	private boolean hasQueueId;
	private String queueId;
	private String pathParameter;

	private String requestTypeKey;
	private boolean useNextPageToken;
	private boolean isRequestsEntity;
	private String nextPageToken;
	/**
	 * -1 means unset for both paging values.
	 */
	private int maxResults = -1;
	private int startAt = -1;
	private boolean includeAll;
	private boolean batch;

	@Override
	public void prepare() throws QueryException {
		// buildUrl and useStartPaging read this flag; the comparison ignores case.
		isRequestsEntity = Strings.equalsIgnoreCase(entityName, "Requests");
		super.prepare();
	}

	@Override
	public String buildUrl() throws QueryException {
		if (operation == Operation.SELECT) {
			if (isRequestsEntity) {
				addParam("expand", "names", null);
				if (!idQuery) {
					// Without an id condition, Requests are filtered to the project. A null
					// project key gives "project=null", which addParam keeps because the string is
					// not empty.
					addParam("jql", "project=" + projectKey, null);
				}
			} else if (Strings.equalsIgnoreCase(entityName, "MyRequests")) {
				addParam("expand", "participant", null);
			}

			// The page starts at the next page token, else at the page offset, else at "0".
			String offset = Strings.firstNonNull(nextPageToken, Strings.firstNonNull(pageOffset, "0"));

			if (!idQuery) {
				// See clampToLimit; the clamped value is also stored back in limit.
				limit = clampToLimit(limit);

				if (isRequestsEntity) {
					addParam("maxResults", Strings.fromInt(limit), null);

					if (useNextPageToken) {
						// The first page, offset "0", sends no token, and later pages send the
						// previous token.
						if (!Strings.isNullOrEmpty(offset) && !Strings.equalsIgnoreCase(offset, "0")) {
							addParam("nextPageToken", offset, null);
						}
						addParam("fields", "*all,-comment", null);
					} else {
						addParam("startAt", offset, null);
					}
				} else if (!Strings.containsValue(FIELD_ENTITIES, entityName, true)) {
					addParam("limit", Strings.fromInt(limit), null);
					if (!ServiceDeskRequestBase.isSpecialOperation(entityName)) {
						addParam("start", offset, null);
					}
				}
			}

			if (hasQueueId) {
				addParam("queueId", queueId, null);
			}
			// Skipped when a parameter keyed "servicedeskid" already exists, and never sent for
			// Requests.
			if (!params.containsKey("servicedeskid") && (hasQueueId || context.hasParam("servicedeskid"))
					&& !isRequestsEntity) {
				addParam("serviceDeskId", serviceDeskId, null);
			}
			addParam("requestLanguage", requestLanguage, null);
		} else if (operation == Operation.INSERT || operation == Operation.DELETE
				|| !Strings.isNullOrEmpty(requestTypeKey)) {
			// serviceDeskId is added only with includeAll or a request type key; pathParameter is
			// always offered, and addParam drops it when empty.
			if (includeAll || !Strings.isNullOrEmpty(requestTypeKey)) {
				addParam("serviceDeskId", serviceDeskId, null);
			}
			addParam("pathParameter", pathParameter, null);
		}

		return assemble(params, QueryBuilder.build(operation, entityName, hasQueueId, requestTypeKey, useNextPageToken),
				true, false, (operation == Operation.SELECT), (operation != Operation.SELECT), true);
	}

	@Override
	public boolean matchCondition(Comparison pCompType, FieldInfo pLeft, FieldInfo pRight, boolean pAnySyntax)
			throws QueryException {
		// For these entities, a condition on requestkey is accepted without being passed on when
		// requestid is already a parameter, and the same holds the other way round. Only the first
		// of the two identifiers reaches the request.
		if (Strings.equalsIgnoreCase(entityName, "RequestStatusChangelog")
				|| Strings.equalsIgnoreCase(entityName, "RequestSubscriptionStatus")
				|| Strings.equalsIgnoreCase(entityName, "RequestParticipants")
				|| Strings.equalsIgnoreCase(entityName, "RequestFeedback")
				|| Strings.equalsIgnoreCase(entityName, "RequestCommentAttachments")
				|| Strings.equalsIgnoreCase(entityName, "RequestComments")
				|| Strings.equalsIgnoreCase(entityName, "RequestApprovals")) {
			String columnName = pLeft.column.getName();
			if ((Strings.equalsIgnoreCase(columnName, "requestkey") && params.containsKey("requestid"))
					|| (Strings.equalsIgnoreCase(columnName, "requestid") && params.containsKey("requestkey"))) {
				return true;
			}
		}
		boolean hasCondition = super.matchCondition(pCompType, pLeft, pRight, pAnySyntax);
		// Once set, idQuery stays true for the rest of the query; a later non-id condition does
		// not clear it.
		idQuery = idQuery || (hasCondition
				&& Strings.parseBoolean(pLeft.getAttributes().get("other:isId"), false));

		return hasCondition;
	}

	@Override
	public void transformParam(QueryParam pParam) throws QueryException {
		String value = pParam.getValue();
		int type = pParam.getAttributes().getType();
		if ((value != null) && (type == Types.DATE || type == Types.TIMESTAMP)) {
			// Dates and timestamps are reformatted before use, including when the value becomes
			// the path parameter.
			value = DateFormatter.parse(value, false, true).format("yyyy-MM-dd'T'HH:mm:ss.fffz");
		}
		pParam.setValue(value);
		Attributes attr = pParam.getAttributes();
		// With insertXPath "fields/" and internal name "summary", the path is
		// "/json/fields/summary"; no separator is added between the two.
		String fld = Strings.firstNonNull(attr.get("other:insertname"),
				attr.get("other:internalname"));
		String insertPath = attr.get("other:insertXPath");
		if (!Strings.isNullOrEmpty(insertPath)) {
			fld = insertPath + fld;
		}
		pParam.setPath("/json/" + fld);
		if (Strings.parseBoolean(attr.get("other:isPathParameter"), false)) {
			pathParameter = value;
		}
	}

	private void addParam(String pName, String pValue, Attributes pAttr) {
		// Null or empty values are dropped, and a second value under the same name replaces the
		// first.
		if (!Strings.isNullOrEmpty(pValue)) {
			params.put(pName, new QueryParam(pName, pValue, Comparison.EQUAL, pAttr));
		}
	}

	public boolean isStandardQuery() {
		return !idQuery
				&& !Strings.contains(new String[] { "RequestSubscriptionStatus", "RequestFeedback", "Requests" },
						entityName);
	}

	public boolean isIdQuery() {
		return idQuery;
	}

	public String getPathParameter() {
		return pathParameter;
	}

	public String getPageOffset() {
		return pageOffset;
	}

	public int getLimit() {
		return limit;
	}

	public int getStartAt() {
		return startAt;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setPathParameter(String pPathParameter) {
		pathParameter = pPathParameter;
	}

	/** The request key that goes into the path; the same value as the path parameter. */
	public String getKey() {
		return pathParameter;
	}

	public void setKey(String pKey) {
		pathParameter = pKey;
	}

	public void setBatch(boolean pBatch) {
		batch = pBatch;
	}

	public void setServiceDeskId(String pServiceDeskId) {
		serviceDeskId = pServiceDeskId;
	}

	public void setProjectKey(String pProjectKey) {
		projectKey = pProjectKey;
	}

	public void setRequestTypeKey(String pRequestTypeKey) {
		requestTypeKey = pRequestTypeKey;
	}

	public void setIncludeAll(boolean pIsAll) {
		includeAll = pIsAll;
	}

	public void setQueueId(boolean pIsSet, String pQueueId) {
		hasQueueId = pIsSet;
		queueId = pQueueId;
	}

	public void setRequestLanguage(String pRequestLanguage) {
		requestLanguage = pRequestLanguage;
	}

	public void setUseNextPageToken(boolean pUseNextPageToken) {
		useNextPageToken = pUseNextPageToken;
	}

	public void setNextPageToken(String pNextPageToken) {
		nextPageToken = pNextPageToken;
	}

	// Shrinks the page size so that no more than maxResults rows are fetched in total.
	private int clampToLimit(int pLimit) {
		// Example: maxResults 50, pageOffset "40", startAt 0 and limit 25 give position 40, and 65
		// > 50 clamps the limit to 10. With startAt 20, position is 20 and 45 ≤ 50, so 25 stays.
		// When the position already reaches maxResults, the limit is left as is.
		if(maxResults > 0) {
			int position = Strings.parseIntOrDefault(pageOffset, 0);
			if(startAt > 0) position -= startAt;
			if((position < maxResults) && (position + pLimit > maxResults)) {
				pLimit = maxResults - position;
			}
		}
		return pLimit;
	}

	private boolean useLimitPaging() {
		return ((Strings.containsValue(PAGED_ENTITIES, entityName, true)) || hasQueueId) && !idQuery;
	}

	private boolean useStartPaging() {
		// Requests use start paging only without token paging; every other entity follows the same
		// rule as useLimitPaging.
		if (Strings.equalsIgnoreCase(entityName, "requests")) {
			return !useNextPageToken && !idQuery;
		} else {
			return ((Strings.containsValue(PAGED_ENTITIES, entityName, true)) || hasQueueId) && !idQuery;
		}
	}

	@Override
	public boolean handleMaxResults(Expression expression) throws QueryException {
		// The value is taken only when this entity pages by limit; otherwise false is returned and
		// maxResults stays unset.
		boolean res = useLimitPaging();
		if (res) {
			maxResults = Strings.parseInt(Strings.asString(expression.getArgument().getValue()), -1);
		}
		return res;
	}

	@Override
	public boolean handleStartAt(Expression expression) throws QueryException {
		boolean res = useStartPaging();
		if (res) {
			startAt = Strings.parseInt(Strings.asString(expression.getArgument().getValue()), -1);
			// A start offset is copied into the page offset only while no offset has been set there.
			if((startAt > 0) && Strings.parseIntOrDefault(pageOffset, 0) == 0) {
				pageOffset = Strings.fromInt(startAt);
			}
		}
		return res;
	}
}
