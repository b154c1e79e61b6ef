package IxteDor;

/**
 * A typed value: its java.sql.Types code and the value.
 */
public class Value {
	private final int typeCode;
	/**
	 * Subclasses may replace the value through setValue; the type code never changes.
	 */
	private Object value;

	public Value(int typeCode, Object value) {
		this.typeCode = typeCode;
		this.value = value;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public Object getValue() {
		return value;
	}

	protected void setValue(Object value) {
		this.value = value;
	}
}
