package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Writes rows to a table of the server: one request from the query's parameters, or, for rows
 * given as a batch, one request per key; the rows of each response are offered to
 * addParticipant.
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
	protected ColumnSource batchParameters;
	protected ColumnInfo[] columnInfo;
	protected Hashtable parameters = new Hashtable();
	protected RowDefinition insertContext;
	protected Hashtable rowsByKey = new Hashtable();
	protected boolean parseResponse = true;
	protected DataConnection connection;
	protected ArrayList<DataRow> issueRows = new ArrayList<DataRow>();
	protected ArrayList<DataRow> requestRows = new ArrayList<DataRow>();
	protected ServiceDeskRequestBase operation;

	/** Takes the table, settings, query and connection of an opened operation. */
	public void open(ServiceDeskRequestBase operation) {
		this.operation = operation;
		tableName = operation.tableName;
		connectionProperties = operation.properties;
		output = operation.context;
		query = operation.requestQuery;
		// Writes through this query are always inserts, sent with POST.
		query.operation = Operation.INSERT;
		query.context = operation.context;
		baseUrl = operation.baseUrl;
		// The operation's column set must be a TableSchema, or this cast fails.
		tableSchema = (TableSchema) operation.columnSet;
		columnInfo = tableSchema.getColumns();
		connection = operation.session.getConnection();
		request.setMethod("POST");
	}

	/** Sends the rows and gives back the response's rows and the count of rows written. */
	public void execute() throws DriverException {
		try {
			// A batch goes only through process, and a single request only through prepare.
			if (batchParameters != null) {
				process(batchParameters);
			} else {
				prepare();
				request.setUrl(requestUrl);
				sendRequest(connection, tableSchema, this, request);
			}
			// A single request the server took wrote its row, whether or not the reply lists it.
			ResultHelper.setUpdateCount(output, batchParameters == null ? 1 : issueRows.size());
			// The rows offered by the responses are handed on as the rows written.
			ResultHelper.setRows(output, issueRows);
		} finally {
			// finish runs even when sending fails.
			finish();
		}
	}

	/**
	 * This must leave requestUrl set, because execute sends to it right afterwards.
	 */
	public abstract void prepare() throws DriverException;

	public abstract void process(ColumnSource columns) throws DriverException;

	protected void finish() {
	}

	protected void initialize() throws DriverException {
	}

	/** A row of a response; it goes on as the row of what was written. */
	public void addParticipant(DataRow row) throws DriverException {
		// By default each response row is taken as a row written.
		addIssueRow(row);
	}

	public abstract void addIssueRow(DataRow row) throws DriverException;

	public abstract void addRequestRow(DataRow row) throws DriverException;

	/** The bulk body of rows. */
	protected String buildBody(ArrayList<DataRow> rows) throws DriverException {
		return call(() -> operation.buildBulkXml(rows));
	}

	/**
	 * The JSON body of the parameters that have a column, but for the read-only columns that name
	 * the target in the path: keys and mirrored columns.
	 */
	protected String buildBody(Hashtable parameters, String contentType) throws DriverException {
		Hashtable<String, ColumnValue> values = new Hashtable<String, ColumnValue>();
		for (Object o : parameters.values()) {
			QueryParam p = (QueryParam) o;
			ColumnInfo column = tableSchema.getColumn(p.getName());
			// A parameter with no attributes is never sent.
			if (p.getAttributes() == null || (column != null && column.isReadOnly()
					&& (column.isKey() || Util.toBoolean(column.getAttribute("other:mirror"), false)))) continue;
			// A parameter with no column is sent under its own name with its own attributes.
			values.put(p.getName(), new ColumnValue(column != null ? column : new ColumnInfo(p.getName(), p.getAttributes()), p.getPath(), p.getValue()));
		}
		return call(() -> operation.buildUpdateBody(values, "json"));
	}

	/** Puts the key columns among the given ones into values. */
	protected void collectKeys(Hashtable values, ColumnInfo[] columns) {
		for (ColumnInfo c : columns) {
			// Path parameter columns count as keys here even when they are not marked as keys.
			if (c.isKey() || Util.toBoolean(c.getAttribute("other:isPathParameter"), false)) values.put(c.getName(), c);
		}
	}

	protected RowDefinition createInsertContext() {
		// This covers every column of the table, not just the ones given.
		return new RowDefinition(columnInfo);
	}

	/** Groups the source's rows by the value of the table's path parameter column. */
	protected void groupRows(ColumnSource columns, ColumnBinding binding, Hashtable keys) throws DriverException {
		Hashtable pathNames = new Hashtable();
		call(() -> {
			// The path parameter names must be known before rows can be grouped by them.
			operation.putPathParameters(pathNames, binding.columns);
			operation.collectRows(columns, insertContext, pathNames);
			return null;
		});
		// The grouping is taken from the operation and replaces any earlier one.
		rowsByKey = operation.rowsByValue;
	}

	/** Sends the request; each row of the response at its repeat path is offered to the handler. */
	protected void sendRequest(DataConnection connection, TableSchema schema, ModifyQuery handler, RequestSettings request)
			throws DriverException {
		RestResponse response = call(() -> operation.exchange(request));
		// With parsing turned off, or a null or empty body, no rows are offered.
		if (!request.isParseResponse() || response.getBody() == null || response.getBody().isEmpty()) return;
		// A null result path gives no records.
		for (JsonRecord record : JsonRecord.records(JsonRecord.parse(response.getBody()), request.getResultPath())) {
			DataRow row = output.newRow();
			schema.read(record, row);
			handler.addParticipant(row);
		}
	}

	private interface Step<T> {
		T run() throws Exception;
	}

	/** Runs a step of the operation; its failures become driver errors with their code. */
	private static <T> T call(Step<T> step) throws DriverException {
		try {
			return step.run();
		} catch (DriverException e) {
			// Driver errors pass through as they are, so their code is not lost to a second wrap.
			throw e;
		} catch (Exception e) {
			// Other errors keep their code only if they are BaseExceptions, and any other error
			// gets 0.
			throw new DriverException(e, e instanceof BaseException ? ((BaseException) e).getErrorCode() : 0, e.getMessage());
		}
	}
}
