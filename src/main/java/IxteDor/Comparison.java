/*
 * Lists the comparison operators the expressions use, each carrying the SQL text that writes it,
 * such as "<>" for NOT_EQUAL.
 */
package IxteDor;

/**
 * Comparison operators with their SQL text.
 */
public enum Comparison {
	EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">="), LIKE("LIKE"),
	IN("IN"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

	private final String text;

	Comparison(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
