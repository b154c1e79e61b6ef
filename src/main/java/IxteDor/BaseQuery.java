package IxteDor;

import java.util.Hashtable;

/**
 * A query on one table of the server: the entity, the operation, the page offset and size, and
 * the parameters from conditions and settings, built into a request path.
 */
public abstract class BaseQuery {
	protected String entityName;
	protected Operation operation = Operation.SELECT;
	protected String pathPrefix;
	protected int limit;
	protected Hashtable<String, QueryParam> params = new Hashtable<String, QueryParam>();
	protected OperationContext context;
	protected TableSchema schema;
	private String path;

	public void setSchema(TableSchema schema) {
		this.schema = schema;
		this.entityName = schema.getName();
	}

	public void prepare() throws QueryException {
	}

	public abstract String buildUrl() throws QueryException;

	public void build() throws QueryException {
		path = buildUrl();
	}

	public String getPath() {
		return path;
	}

	public Hashtable getParameters() {
		return params;
	}

	public boolean matchCondition(Comparison comparison, FieldInfo left, FieldInfo right, boolean anySyntax) throws QueryException {
		throw new UnsupportedOperationException("Conditions are not available yet.");
	}

	public void transformParam(QueryParam param) throws QueryException {
	}

	public boolean handleMaxResults(Expression expression) throws QueryException {
		return false;
	}

	public boolean handleStartAt(Expression expression) throws QueryException {
		return false;
	}

	public boolean supports(Expression expression) throws QueryException {
		throw new UnsupportedOperationException("Conditions are not available yet.");
	}

	public boolean supportsPartially(Expression expression) throws QueryException {
		throw new UnsupportedOperationException("Conditions are not available yet.");
	}

	protected String assemble(Hashtable params, String template, boolean encode, boolean keepEmpty, boolean isSelect,
			boolean notSelect, boolean addQuery) throws QueryException {
		throw new UnsupportedOperationException("Request paths are not available yet.");
	}
}
