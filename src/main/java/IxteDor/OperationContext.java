package IxteDor;

import java.util.Hashtable;

/**
 * What a table operation runs with: its session, its values by name (the parsed "query", the
 * "operationName", "OpSettings" ...) and the rows and counts it gives back.
 */
public class OperationContext {
	private final Session session;
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();
	RestOperationBase operation;

	public OperationContext(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public Object getObject(String name) {
		return values.get(name);
	}

	public String getString(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	/** Setting null removes the value. */
	public void setObject(String name, Object value) {
		if (value == null) values.remove(name);
		else values.put(name, value);
	}

	/** Whether the operation's table takes the parameter: it has a column of that name. */
	public boolean hasParam(String name) {
		try {
			Schema schema = RequestFactory.getSchema(this, getString("tableName"), false);
			return schema != null && schema.getColumn(name) != null;
		} catch (OperationException e) {
			return false;
		}
	}

	public DataRow newRow() {
		return new DataRow(null);
	}

	/** Runs the request that "OpSettings" describes and gives the rows at its result path. */
	public DataRow[] executeRows(RowHandler handler, DataRow parent) throws OperationException {
		RequestSettings request = (RequestSettings) getObject("OpSettings");
		RestResponse response;
		try {
			response = operation.exchange(request);
		} catch (Exception e) {
			throw e instanceof OperationException ? (OperationException) e
					: new OperationException(e, e instanceof BaseException ? ((BaseException) e).getErrorCode() : 0, e.getMessage());
		}
		for (JsonRecord record : JsonRecord.records(JsonRecord.parse(response.getBody()), request.getResultPath())) {
			DataRow row = new DataRow(parent);
			for (String key : record.getKeys()) row.set(key, record.get(key));
			handler.onRow(row);
		}
		return handler.getRows();
	}
}
