package IxteDor;

import java.util.Hashtable;

/**
 * Values a schema keeps for all its readers, such as the page size the server answered.
 */
public class PropertyStore {
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		// Hashtable rejects null values, so setting null removes the name instead.
		if (value == null) values.remove(name);
		else values.put(name, value);
	}
}
