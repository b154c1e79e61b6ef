package IxteDor;

import java.util.Hashtable;

/**
 * A connection's session: values kept between operations, its connection and its query log.
 */
public class Session {
	private final Hashtable<String, String> values = new Hashtable<String, String>();
	private final DataConnection connection;
	private QueryLog log;

	public Session(DataConnection connection) {
		this.connection = connection;
	}

	/** A value kept in the session, else the connection's setting of that name. */
	public String get(String name) {
		String value = values.get(name);
		// A session value wins over the connection's; without a connection only session values
		// count.
		return value != null || connection == null ? value : connection.getProperties().get(name);
	}

	/** Setting null removes the value. */
	public void set(String name, String value) {
		// A Hashtable cannot hold null, so null removes the value and get falls back to the
		// connection.
		if (value == null) values.remove(name);
		else values.put(name, value);
	}

	public DataConnection getConnection() {
		return connection;
	}

	QueryLog getLog() {
		// The log is created on first use.
		if (log == null) log = new QueryLog();
		return log;
	}
}
