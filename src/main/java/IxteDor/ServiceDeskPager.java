package IxteDor;

import java.util.HashMap;

public class ServiceDeskPager extends RestTableReader {

    private boolean useDirectUrl;

    private boolean isRequests;
    
    /*
     * Start offset and maximum number of results requested by the query; -1 when not set.
     */
    private int skipCount = -1;
    private int maxCount = -1;

    private String nextToken;

    /**
     * Number of records with a requestId on the current page; used as the next page size in
     * continuation paging.
     */
    private int repeatCount = 0;
    private PropertyStore sizeSource;
    private boolean useServiceDeskId;

    @Override
    public void initialize(DataNode schemaRoot) throws DataException {
        super.initialize(schemaRoot);

        isRequests      = Util.equalsIgnoreCase(tableName, "Requests");
        useDirectUrl    = ServiceDeskRequestBase.isSpecialOperation(tableName);
        sizeSource      = RequestFactory.getStore(schemaRoot);

        //re-init the query object
        resetQuery();

        // pageSize is replaced later by buildUrl from the query limit; maxPageSize keeps this cap.
        pageSize = maxPageSize = getMaxPageSize();

        queueId = options.get("other:queueId");
        hasQueue = !Util.isEmpty(queueId);
        ((RequestQuery)query).setQueueId(hasQueue, queueId);

        // The ServiceDeskId column is only filled when a service desk id is set and the schema has
        // that column.
        useServiceDeskId = !Util.isEmpty(serviceDeskId) && schema.hasColumn("ServiceDeskId", "");

        if (hasQueue) {
            repeatElementXPath = options.get("other:RepeatElementXPath");
            settings.set("other:RepeatElementXPath", repeatElementXPath);
            xpaths.addPath(repeatElementXPath + "/fields");
        }

        // the locator holds "<offset>:<next page token>"
        if (continuationPaging && isRequests) {
            if (!Util.isEmpty(locator)) {
                // A locator without a colon leaves locatorParts with a single entry, so index 1
                // would be out of range.
                String[] locatorParts = Util.split(locator, ":");
                ((RequestQuery)query).setNextPageToken(locatorParts[1]);
                locator = locatorParts[0];
            }
        }
    }

    /*
     * Page size from the PageSize setting, limited to 5000 for requests and 50 otherwise.
     * For requests, the page size stored for the request factory limits it further.
     */
    private int getMaxPageSize() throws DataException {
        // PageSize missing, unparsable, zero or negative falls back to the limit; larger values
        // are capped, for example 8000 becomes 5000 for requests.
        int limit = (isRequests) ? 5000 : 50;
        int size = Util.parseInt(settings.get("PageSize"), limit);
        if (size <= 0) { size = limit; }

        int min = Math.min(size, limit);

        if (isRequests) {
        	// A stored RES_PAGE_SIZE can only lower the size, never raise it.
        	min = Math.min(min, Util.parseInt((String)RequestFactory.getProperty(sizeSource, "RES_PAGE_SIZE"), min));
        }
        return min;
    }

    @Override
    protected void addParameters() {
        if (request != null) {
            // Only non-request tables page by startAt; requests are paged through the offsets
            // queued in handleTotal.
            if (!isRequests) {       
                StartAtParameter startAtSelection = new StartAtParameter();
                startAtSelection.setEnabled(true);
                request.addParameter(startAtSelection);
            }
            request.addParameter(new PagingParameter());
        }
    }

    @Override
    public boolean prepareQuery() throws DataException {
        resetQuery();

        query.prepare();

        return ((RequestQuery)query).isStandardQuery();
    }

    @Override
    public void handlePage(JsonRecord response) throws DataException {
        /*
         * Fetch the total information only if requests.
         */
        if (isRequests) {
            handleTotal(response);
        } else {
            /*
             * Is this the last page?
             * A missing isLastPage value counts as true.
             */
            if ( (useDirectUrl || Util.parseBoolean(response.get("isLastPage"), true)) && Util.toBoolean(request.getPagingValue(), true) )
            {
                return;
            }

            /*
             * For rest, paging is done by startAt: which is the number of elements already fetched
             */
            int startAt = Util.parseInt(startOffset, 0);
            // For example startOffset 100 with pageSize 50 queues the next page at 150.
            nextPages.add(Util.valueOf(startAt + pageSize));
        }
    }

    /*
     * Manage fetching the total count
     */
    private void handleTotal(JsonRecord response) throws DataException
    {
        /*
         * Count the records that carry a requestId.
         */
        if (!Util.isEmpty(response.get("requestId"))) {
            repeatCount++;
        }

        // Only the first page sets up paging: it takes the continuation token, or queues offset
        // pages from the total.
        if (continuationPaging && pageIndex == 1) {
            nextToken = request.getPagingValue();
        } else if (isRequests && (pageIndex == 1) && Util.isEmpty(locator)) {
            // The server's maxResults replaces the page size and is stored so later readers start
            // with it.
            pageSize = Util.parseInt(response.get("maxResults"), pageSize);

            RequestFactory.setProperty(sizeSource, "RES_PAGE_SIZE", Util.valueOf(pageSize));

            final int totalCount = Util.parseInt(response.get("total"), pageSize);
            // A missing start offset is the first page, 0: for example total 120 and pageSize 50
            // queue 50 and 100 and then stop.
            int currentOffset = Util.toInt(startOffset, 0);

            /*
             * Queue the offsets of all remaining pages up to the total.
             */
            if ((currentOffset + pageSize) < totalCount) {
                // Each step checks the current offset before adding, so the last queued page may
                // start past the total.
                while (withinLimits(currentOffset, totalCount)) {
                    currentOffset += pageSize;
                    nextPages.add(Util.valueOf(currentOffset));
                }
            }
        }
    }

    private boolean hasMore(int offset) {
        return withinLimits(offset, -1);
    }

    private boolean withinLimits(int offset, int maxCount) {
        // Offsets are measured after the skipped rows, for example offset 40, pageSize 20 and skip
        // 10 give 50, checked against maxCount.
        int value = offset + pageSize;
        if (skipCount > 0)
            value = value - skipCount;

        // A non-positive total or a negative maxCount means no limit on that side.
        return (maxCount <= 0 || offset + pageSize < maxCount) && (this.maxCount < 0 || value < this.maxCount);
    }

    /**
     * Sets the repeat element XPath and the request URL, and reads the paging values from the query.
     * A query by id uses the repeatElementXPathSingle setting instead.
     */
    @Override
    public void buildUrl() throws DataException {
        repeatElementXPath  = Util.coalesce (settings.get("other:RepeatElementXPath"), options.get("other:RepeatElementXPath"));

        if (((RequestQuery) query).isIdQuery()) {
            repeatElementXPath = Util.coalesce (settings.get("other:repeatElementXPathSingle"), options.get("other:repeatElementXPathSingle") );
        }

        addSubRepeatElements();

        if (isRequests) {

            xpaths.addRootPath("/json");
            xpaths.addRootPath(repeatElementXPath);

            // Requests are read from the /api/3 path instead of /servicedeskapi.
            url = Util.replace(baseUrl, "/servicedeskapi", "/api/3") + query.getPath();

        } else if (useDirectUrl && !Util.isEmpty(locator)) {
            url = locator;
        } else {
            url = baseUrl + query.getPath();
        }

        skipCount = ((RequestQuery)query).getStartAt();
        maxCount = ((RequestQuery)query).getMaxResults();

        // The offset of this page comes from the query's page offset and the page size from its
        // limit.
        startOffset = ((RequestQuery)query).getPageOffset();
        pageSize = ((RequestQuery)query).getLimit();

        /*
         * continue only if the startAt of the following record isn't above or equal to the maxCount
         */
        morePages   &= hasMore(Util.toInt(startOffset, 0) - pageSize);
    }

    @Override
    public void finishPage() throws DataException {
        super.finishPage();

        emitNextToken();
    }

    private void emitNextToken() throws DataException
    {
        if (isRequests && continuationPaging) {

            // The next offset advances by the records actually seen, falling back to the page size
            // when none were counted.
            int offset = Util.toInt(startOffset, 0) + ( (repeatCount > 0) ? repeatCount : pageSize);

            if ((!Util.isEmpty(nextToken))
                && hasMore(Util.toInt( startOffset, -1))) {

                // A counted page becomes the new page size and is stored so later requests use it.
                if ((repeatCount > 0)) {
                    pageSize = repeatCount;

                    RequestFactory.setProperty(sizeSource, "RES_PAGE_SIZE", Util.valueOf(pageSize));
                }

                // Encoded as "<offset>:<token>", the same shape initialize splits again.
                nextPages.add(offset + ":" + nextToken);
            }
        }
    }

    /**
     *  Adds the subrepeatelement setting and the numbered subrepeatelement_N settings as repeat elements.
     */
    private void addSubRepeatElements()
    {
        // subrepeatelement_N are read from 1 upward and stop at the first missing number.
        if (!Util.isEmpty(options.get("other:subrepeatelement")))
             xpaths.addPath(options.get("other:subrepeatelement"));

        /* see if "subrepeatelement_1" exists, if so, add it */
        for (int i = 1; !Util.isEmpty(options.get("other:subrepeatelement_" + i)); i++)
        {
            String path = options.get("other:subrepeatelement_" + i);
            xpaths.addPath(path);
        }
    }

    @Override
    public void addExtraFields(JsonRecord tRec) throws DataException {

        if (useServiceDeskId && (Util.isEmpty(tRec.get("ServiceDeskId"))))
        {
            this.record.set("ServiceDeskId", serviceDeskId);
        }
        int i = 0;
        // Field values are read by index until the first missing fieldId; a gap ends the loop.
        while (tRec.get("requestFieldValues." + i + ".fieldId") != null)
        {
            final String root = "requestFieldValues." + i + ".";

            final String fieldLabel = Util.normalizeName(tRec.get(root + "label"));

            String val;

            // Priority values are objects, so their name is taken.
            if (Util.equalsIgnoreCase(fieldLabel, "Priority"))
            {
                val = tRec.get(root + "value.name");
            } else {
                val = tRec.get(root + "value");
            }

            // A null value means an object value: its value, name and displayname parts go into
            // separate _Value, _Name and _DisplayName fields.
            if (val == null)
            {
                final String cRoot = root + "value.";

                this.record.set(fieldLabel + "_Value", tRec.get(cRoot + "value"));
                this.record.set(fieldLabel + "_Name", tRec.get(cRoot + "name"));
                this.record.set(fieldLabel + "_DisplayName", tRec.get(cRoot + "displayname"));
            } else {
                this.record.set(fieldLabel, val);
            }

            ++i;
        }
    }

    @Override
    public void emitRecord(JsonRecord rec) throws DataException {

        /* Add the mapping to the internal names only for requests */
        if (isRequests) {
            renameFields(rec, schema);
        }

        /* For requests, only records with a requestId are emitted */
        if (isRequests)
        {
            if (Util.isEmpty(rec.get("requestId")))
            {
                return;
            }
        }

        super.emitRecord(rec);
    }

    @SuppressWarnings("unchecked")
    private static void renameFields(JsonRecord rec, Schema schema) throws DataException {

        HashMap<String, String> names = new HashMap();
        String renamedKey;

        HashMap map = rec.getValues();

        /*
         * First, map each internal name under names.* to its display name (lower case, no spaces).
         */
        for (String fullName : rec.findKeys("names.*")) {
            String displayName = rec.get(fullName);

            if (displayName != null)
                names.put(fullName.substring("names.".length()), Util.replace(displayName," ", "").toLowerCase());
        }

        /*
         * For every key with at least two levels whose second level is an internal name,
         * add the same value under a key with the display name in that place.
         */
        for (String key : rec.getKeys()) {

            // Keys that are internal names themselves are skipped.
            if (names.containsKey(key)) {
                continue;
            }

            String[] parts = Util.split(key, ".");

            // Only the second part is checked, for example fields.cf1.x becomes fields.<display
            // name>.x.
            if (parts.length < 2 || !names.containsKey(parts[1]))
                continue;

            parts[1] = names.get(parts[1]);

            renamedKey = Util.join(".", parts);

            // The original key stays; the renamed copy is added next to it.
            map.put(renamedKey,
                    map.get(key));
        }

        RequestFactory.applyInternalNames(map, schema, "other:internalname");
        rec.setValues(map);
    }

}
