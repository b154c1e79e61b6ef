package IxteDor;

import java.util.Hashtable;

/**
 * What a table operation runs with: its session, its values by name (the parsed "query", the
 * "operationName", "OpSettings" ...) and the rows and counts it gives back.
 */
public class OperationContext {
	private final Session session;
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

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

	public boolean hasParam(String name) {
		return values.containsKey("param:" + name.toLowerCase());
	}

	public DataRow newRow() {
		return new DataRow(null);
	}

	/** Runs the request that "OpSettings" describes and gives the rows at its result path. */
	public DataRow[] executeRows(RowHandler handler, DataRow parent) throws OperationException {
		throw new UnsupportedOperationException("Requests are not available yet.");
	}
}
