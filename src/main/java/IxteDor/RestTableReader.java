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

	public void initialize(DataNode schemaRoot) throws DataException {
		record = new DataRow(schemaRoot);
	}

	/** Starts the query again at the current locator. */
	void resetQuery() throws DataException {
		query.pathPrefix = locator;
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

	public void emitRecord(JsonRecord record) throws DataException {
		throw new UnsupportedOperationException("Reading pages is not available yet.");
	}

	/** The record paths of a page: repeat paths give records, root paths add their values to each. */
	static class Paths {
		final List<String> paths = new ArrayList<String>();
		final List<String> rootPaths = new ArrayList<String>();

		void addPath(String path) {
			if (!paths.contains(path)) paths.add(path);
		}

		void addRootPath(String path) {
			if (!rootPaths.contains(path)) rootPaths.add(path);
		}
	}
}
