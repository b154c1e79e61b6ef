package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The query a handler works on, with its connection, schema and options, and attributes that
 * collect values under a key.
 */
public class QueryContext {
	private final QueryNode root;
	private final DriverConnection connection;
	private final Schema metadata;
	private final Configuration options;
	/**
	 * A Hashtable, so a null key makes setAttribute throw NullPointerException. Values inside a
	 * list may be null.
	 */
	private final Hashtable<SelectContext, List<Object>> attributes = new Hashtable<SelectContext, List<Object>>();

	public QueryContext(QueryNode root, DriverConnection connection, Schema metadata, Configuration options) {
		this.root = root;
		this.connection = connection;
		this.metadata = metadata;
		this.options = options;
	}

	public QueryNode getRoot() {
		return root;
	}

	public DriverConnection getConnection() {
		return connection;
	}

	public Schema getMetadata() {
		return metadata;
	}

	public Configuration getOptions() {
		return options;
	}

	/** Adds the value to the list kept under the key. */
	public void setAttribute(Object value, SelectContext key) {
		// Values gather in the order they were added, and duplicates are kept.
		attributes.computeIfAbsent(key, k -> new ArrayList<Object>()).add(value);
	}

	public List<?> getAttribute(SelectContext key) {
		// Null when nothing was added under the key. The list returned is the stored one, so it
		// grows with later adds.
		return attributes.get(key);
	}
}
