package IxteDor;

/**
 * A value's SQL type (java.sql.Types) and scale.
 */
public class ColumnType {
	public int dataType;
	public int scale;

	/**
	 * Both fields are public and may be changed after construction.
	 */
	public ColumnType(int dataType, int scale) {
		this.dataType = dataType;
		this.scale = scale;
	}
}
