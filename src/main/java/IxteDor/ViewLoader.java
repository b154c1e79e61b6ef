package IxteDor;

/**
 * Loads view names and definitions into a project.
 */
public abstract class ViewLoader {
	protected final Project project;
	protected boolean enabled;
	protected String[] names;
	protected String[] definitions;

	protected ViewLoader(Project project) {
		this.project = project;
	}

	protected abstract void load() throws Exception;

	protected abstract boolean acceptView(int viewIndex, String columnName, QueryResult result) throws Exception;

	/** Hands the loaded views to the project. */
	protected void onViewsLoaded() {
		// names and definitions run in parallel: view i is names[i] with definitions[i].
		// definitions must be at least as long as names.
		for (int i = 0; i < names.length; i++) project.addView(names[i], definitions[i]);
	}
}
