/*
 * Filters service desk queries by access. initialize builds the RequestQuery, which isPushable and
 * isPartiallyPushable use, so initialize must run first. It enables next-page tokens when the
 * project's permission checker is enabled, and it sets a queue id when the request option for it
 * is non-empty. resolveAccessLevel grants an Ultimate level for a fixed set of table and key-field
 * pairs and defers to the base class for anything else. evaluate records the latest base result in
 * granted.
 */
package IxteDor;

public class ServiceDeskAccessFilter extends BaseAccessFilter
{
    /**
     * Reset to true on each initialize and overwritten by each evaluate.
     */
    private boolean granted = true;

    @Override
    public void initialize() throws FilterException
    {
        this.granted = true;
        query = new RequestQuery();

        // source must be a Project, or the cast throws ClassCastException.
        PermissionChecker checker = new PermissionChecker((Project)source);
        boolean needsPermissionFilter = checker.isEnabled();
        ((RequestQuery)query).setUseNextPageToken(needsPermissionFilter);

        // The request is built with the connection profile; a null or empty queue id turns queue
        // filtering off.
        String queueId = RequestFactory.create(source, null, null, this.owner.getConnection().getProperties().getProfile(), true, false).getOption("other:queueId");
        boolean hasQueueId = !StringHelper.isNullOrEmpty(queueId);

        ((RequestQuery)query).setQueueId(hasQueueId, queueId);
    }

    @Override
    protected boolean evaluate(Expression expression, AccessContext ctx)
    {
        this.granted = super.evaluate(expression, ctx);
        return this.granted;
    }

    @Override
    protected Object resolveAccessLevel(ComparisonExpression comparisonExpression, TableRef tableRef, String fieldName) throws FilterException
    {
        // Each rule pairs a table name with the key fields it accepts. Every match returns an
        // identical Ultimate AccessLevel, so the order of the rules does not change the result.
        if (StringHelper.sameText(tableRef.getName(), "RequestCommentAttachments") && 
            StringHelper.containsText(new String[] { "requestId", "requestKey", "commentId" }, fieldName, true)) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requestslacycles") && 
            StringHelper.sameText(fieldName, "requestId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if ((StringHelper.sameText(tableRef.getName(), "requeststatuschangelog") || 
            StringHelper.sameText(tableRef.getName(), "RequestSubscriptionStatus") || 
            StringHelper.sameText(tableRef.getName(), "RequestFeedback") || 
            StringHelper.sameText(tableRef.getName(), "RequestComments")) && 
            StringHelper.containsText(new String[] { "requestId", "requestKey" }, fieldName, true)) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requestcomments") && 
            StringHelper.sameText(fieldName, "requestId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requestapprovals") && 
            StringHelper.sameText(fieldName, "requestId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requestparticipants") && 
            StringHelper.sameText(fieldName, "requestId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "customertransitions") && 
            StringHelper.sameText(fieldName, "requestId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requesttypes") && 
            StringHelper.sameText(fieldName, "serviceDeskId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "requesttypegroups") && 
            StringHelper.sameText(fieldName, "serviceDeskId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "organizations") && 
            StringHelper.sameText(fieldName, "serviceDeskId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        if (StringHelper.sameText(tableRef.getName(), "users") && 
            StringHelper.sameText(fieldName, "organizationId")) {
            return new AccessLevel(AccessLevel.Scope.Ultimate, 0xffffffff);
        }

        // Any table and field pair not listed gets the base class's level.
        return super.resolveAccessLevel(comparisonExpression, tableRef, fieldName);
    }

    /**
     * Delegates to the query built in initialize; any exception means the expression is reported
     * as not pushable instead of propagating.
     */
    @Override
    protected boolean isPushable(Expression expression)
    {
        try
        {
            return query.supports(expression);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Same contract as isPushable, applied to partial support.
     */
    @Override
    protected boolean isPartiallyPushable(Expression expression)
    {
        try
        {
            return query.supportsPartially(expression);
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
