package IxteDor;

import java.util.LinkedHashMap;

/**
 * A project: the table it works on, its settings and the views loaded into it.
 */
public class Project {
	private final String tableName;
	private final Configuration settings;
	/**
	 * Views keep the order they were added in. Adding a name again replaces its definition but
	 * keeps its place.
	 */
	private final LinkedHashMap<String, String> views = new LinkedHashMap<String, String>();

	public Project(String tableName, Configuration settings) {
		this.tableName = tableName;
		this.settings = settings;
	}

	public String getTableName() {
		return tableName;
	}

	public Configuration getSettings() {
		return settings;
	}

	public void addView(String name, String definition) {
		views.put(name, definition);
	}

	public String[] getViewNames() {
		return views.keySet().toArray(new String[0]);
	}

	public String getViewDefinition(String name) {
		// Null for a name that was never added.
		return views.get(name);
	}
}
