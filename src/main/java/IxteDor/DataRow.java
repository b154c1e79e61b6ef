package IxteDor;

import java.util.LinkedHashMap;

/**
 * A row of named text values, in the order they were set.
 */
public class DataRow extends DataNode {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public DataRow(DataNode parent) {
		super(parent);
	}

	public String get(String name) {
		// Names are case-sensitive; an unset name gives null.
		return values.get(name);
	}

	public void set(String name, String value) {
		// Setting a name again replaces its value but keeps its place.
		values.put(name, value);
	}

	public String[] getNames() {
		return values.keySet().toArray(new String[0]);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
