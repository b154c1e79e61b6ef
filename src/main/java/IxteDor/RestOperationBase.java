package IxteDor;

/**
 * A table operation over the server's REST API: its settings, session and context, the helpers
 * that read and query, and the table's columns.
 */
public abstract class RestOperationBase {
	protected String[] errorMessagePaths = new String[0];
	protected String[] errorCodePaths = new String[0];
	protected Configuration properties;
	protected String baseUrl;
	protected String tableName;
	protected Session session;
	protected OperationContext context;
	protected RowHandler blackHole;
	protected RestTableReader selectPager;
	protected BaseQuery requestQuery;
	protected Schema columnSet;

	public void setContext(OperationContext context) {
		this.context = context;
	}

	/** Takes a copy of the settings, and the session and table name from the context. */
	public void configure(Configuration settings) throws OperationException {
		properties = new Configuration();
		for (String name : settings.getNames()) properties.set(name, settings.get(name));
		session = context.getSession();
		tableName = context.getString("tableName");
	}

	public abstract void initHelpers() throws OperationException;

	public void loadSchema() throws OperationException {
		columnSet = RequestFactory.getSchema(context, tableName, true);
	}

	public abstract String buildUpdateBody(Object values, String rootName) throws OperationException;
}
