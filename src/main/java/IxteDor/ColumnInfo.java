package IxteDor;

/**
 * A column of a table's script with its attributes.
 */
public class ColumnInfo {
	private final String name;
	private final Attributes attributes;

	public ColumnInfo(String name, Attributes attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/** The java.sql.Types code of the column. */
	public int getDataType() {
		return attributes.getType();
	}

	public boolean isReadOnly() {
		// An absent readonly attribute counts as false.
		return Util.toBoolean(attributes.get("readonly"), false);
	}

	public boolean isKey() {
		// An absent key attribute counts as false.
		return Util.toBoolean(attributes.get("key"), false);
	}
}
