package IxteDor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads a table page by page from the server's JSON: each page's URL comes from the query, its
 * records from the repeat path, and the pages to read next from handlePage.
 */
public class RestTableReader {
	protected String tableName;
	protected int pageSize;
	protected int maxPageSize;
	protected String queueId;
	protected boolean hasQueue;
	protected Schema options;
	protected BaseQuery query;
	protected String serviceDeskId;
	protected Schema schema;
	protected String repeatElementXPath;
	protected Configuration settings;
	protected final Paths xpaths = new Paths();
	protected boolean continuationPaging;
	protected String locator;
	protected RequestSettings request;
	protected LinkedHashSet<String> nextPages = new LinkedHashSet<String>();
	protected String startOffset;
	protected int pageIndex;
	protected DataRow record;
	protected String url;
	protected String baseUrl;
	protected boolean morePages = true;
	protected RestOperationBase operation;
	protected RowHandler handler;

	public void initialize(DataNode schemaRoot) throws DataException {
		record = new DataRow(schemaRoot);
	}

	/** Starts the query again at the current locator, if any, with the page size. */
	void resetQuery() throws DataException {
		// A null locator keeps whatever offset the query already has; the limit is always reset to
		// pageSize.
		if (locator != null) query.pageOffset = locator;
		query.limit = pageSize;
	}

	protected void addParameters() {
	}

	public boolean prepareQuery() throws DataException {
		query.prepare();
		return true;
	}

	public void handlePage(JsonRecord response) throws DataException {
	}

	public void buildUrl() throws DataException {
		url = baseUrl + query.getPath();
	}

	public void finishPage() throws DataException {
	}

	public void addExtraFields(JsonRecord record) throws DataException {
	}

	/** Fills the output row from the record, each column by its internal name, and hands it on. */
	public void emitRecord(JsonRecord rec) throws DataException {
		schema.read(rec, record);
		handler.onRow(record);
	}

	/**
	 * Reads the page at the locator: the query's URL, the records at the repeat paths with the
	 * root paths' values, each one emitted, and the pages to read next. A page that buildUrl finds
	 * past the query's limits (morePages) is not read. A standard query pages by its page's root
	 * values; with PushRepeatPath every record goes to handlePage instead.
	 */
	public void readPage(RowHandler handler) throws Exception {
		this.handler = handler;
		// Every read starts again at page 1, whatever an earlier read left.
		pageIndex = 1;
		boolean standard = prepareQuery();
		query.build();
		buildUrl();
		// When buildUrl leaves morePages false, nothing is sent or emitted and finishPage is not
		// called.
		if (!morePages) return;
		request = new RequestSettings();
		request.setUrl(url);
		// addParameters runs after the URL is set and before the exchange, so the paging loop
		// below sees the parameters it adds.
		addParameters();
		Object json = JsonRecord.parse(operation.exchange(request).getBody());
		for (RequestParameter p : request.getParameters()) {
			// Only a PagingParameter takes a value: nextPageToken under continuation paging, else
			// isLastPage. A missing or JSON null value leaves it unchanged.
			Object v = p instanceof PagingParameter ? JsonRecord.find(json, continuationPaging ? "nextPageToken" : "isLastPage") : null;
			if (v != null && v != org.json.JSONObject.NULL) request.setPagingValue(v.toString());
		}
		List<JsonRecord> records = JsonRecord.records(json, repeatElementXPath);
		// Records of the repeat path come first, then those of each extra path in the order added.
		for (String path : xpaths.paths) records.addAll(JsonRecord.records(json, path));
		// A missing PushRepeatPath setting counts as false.
		boolean push = Util.toBoolean(settings.get("PushRepeatPath"), false);
		for (JsonRecord rec : records) {
			for (String root : xpaths.rootPaths) rec.addRoot(json, root);
			// Each record gets a new row because RowHandler keeps the row object itself; reusing
			// one would overwrite earlier rows.
			record = new DataRow(schema);
			// Extra fields are added before the record is read into the row, so columns can take
			// them.
			addExtraFields(rec);
			emitRecord(rec);
			if (push) handlePage(rec);
		}
		if (standard && !push) {
			JsonRecord page = new JsonRecord();
			// The whole response goes to handlePage once, as a single record under the root path
			// /json.
			page.addRoot(json, "/json");
			handlePage(page);
		}
		// Runs even when the page had no records.
		finishPage();
	}

	/** The record paths of a page: repeat paths give records, root paths add their values to each. */
	static class Paths {
		final List<String> paths = new ArrayList<String>();
		final List<String> rootPaths = new ArrayList<String>();

		void addPath(String path) {
			// Duplicates are ignored and insertion order is kept, which sets the order records are
			// read in.
			if (!paths.contains(path)) paths.add(path);
		}

		void addRootPath(String path) {
			if (!rootPaths.contains(path)) rootPaths.add(path);
		}
	}
}
