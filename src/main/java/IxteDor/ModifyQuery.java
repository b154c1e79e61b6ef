package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes rows to a table of the server: the request from the query's parameters or from rows
 * given as a batch, sent per key, with the response's rows handed to the add* callbacks.
 */
public abstract class ModifyQuery {
	protected String tableName;
	protected boolean hasCustomFields;
	protected Configuration connectionProperties;
	protected OperationContext output;
	protected BaseQuery query;
	protected String requestUrl;
	protected String baseUrl;
	protected RequestSettings request = new RequestSettings();
	protected TableSchema tableSchema;
	protected Object batchParameters;
	protected ColumnInfo[] columnInfo;
	protected Hashtable parameters = new Hashtable();
	protected RowDefinition insertContext;
	protected Hashtable rowsByKey = new Hashtable();
	protected boolean parseResponse = true;
	protected DataConnection connection;
	protected ArrayList<DataRow> issueRows = new ArrayList<DataRow>();
	protected ArrayList<DataRow> requestRows = new ArrayList<DataRow>();

	public void execute() throws DriverException {
		throw new UnsupportedOperationException("Inserts are not available yet.");
	}

	public abstract void prepare() throws DriverException;

	public abstract void process(ColumnSource columns) throws DriverException;

	protected void finish() {
	}

	protected void initialize() throws DriverException {
	}

	public void addParticipant(DataRow row) throws DriverException {
		issueRows.add(row);
	}

	public abstract void addIssueRow(DataRow row) throws DriverException;

	public abstract void addRequestRow(DataRow row) throws DriverException;

	protected String buildBody(ArrayList<DataRow> rows) throws DriverException {
		throw new UnsupportedOperationException("Inserts are not available yet.");
	}

	protected String buildBody(Hashtable parameters, String contentType) throws DriverException {
		throw new UnsupportedOperationException("Inserts are not available yet.");
	}

	/** Puts the key columns among the given ones into values. */
	protected void collectKeys(Hashtable values, ColumnInfo[] columns) {
		for (ColumnInfo c : columns) {
			if (c.isKey() || Util.toBoolean(c.getAttribute("other:isPathParameter"), false)) values.put(c.getName(), c);
		}
	}

	protected RowDefinition createInsertContext() {
		return new RowDefinition(columnInfo);
	}

	protected void groupRows(ColumnSource columns, ColumnBinding binding, Hashtable keys) throws DriverException {
		throw new UnsupportedOperationException("Inserts are not available yet.");
	}

	protected void sendRequest(DataConnection connection, TableSchema schema, ModifyQuery handler, RequestSettings request)
			throws DriverException {
		throw new UnsupportedOperationException("Inserts are not available yet.");
	}
}
