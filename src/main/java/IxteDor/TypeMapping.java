package IxteDor;

/**
 * Target type systems of a column's SQL type.
 */
public enum TypeMapping {
	/**
	 * JSON is the only target type system defined.
	 */
	JSON
}
