package IxteDor;

/**
 * A query parameter from a condition or a setting: its comparison, the attributes of its column
 * and the JSON path it takes in a request body.
 */
public class QueryParam extends RequestParameter {
	private final Comparison comparison;
	private final Attributes attributes;
	/**
	 * The only field that can change; it stays null until set.
	 */
	private String path;

	public QueryParam(String name, String value, Comparison comparison, Attributes attributes) {
		super(name, value);
		this.comparison = comparison;
		this.attributes = attributes;
	}

	/** A parameter of no column, such as a setting, is named "null:" and its name. */
	@Override
	public String getName() {
		// Settings get the "null:" prefix, so "PageSize" becomes "null:PageSize". This keeps them
		// apart from column parameters with the same name.
		return attributes == null ? "null:" + super.getName() : super.getName();
	}

	public Comparison getComparison() {
		return comparison;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
