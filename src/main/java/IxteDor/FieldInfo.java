package IxteDor;

/**
 * A column of a table as a query condition sees it: its ordinal, its owner and its attributes.
 */
public class FieldInfo {
	public ColumnInfo column;
	private final int ordinal;
	private final Object owner;
	private final String value;

	public FieldInfo(ColumnInfo column, int ordinal, Object owner) {
		this.column = column;
		this.ordinal = ordinal;
		this.owner = owner;
		// A column field carries no constant value.
		this.value = null;
	}

	/** A constant on the other side of a condition. */
	public FieldInfo(String value) {
		// A constant has no column, so column stays null and getAttributes must not be called on
		// it.
		this.ordinal = -1;
		this.owner = null;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public Object getOwner() {
		return owner;
	}

	public Attributes getAttributes() {
		return column.getAttributes();
	}
}
