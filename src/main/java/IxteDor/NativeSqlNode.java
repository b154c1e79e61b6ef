package IxteDor;

/**
 * A statement kept as its text, sent on as it is.
 */
public class NativeSqlNode extends QueryNode {
	private final String text;

	public NativeSqlNode(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
