/*
 * Holds a parameter's name, fixed at construction, and a value that setValue can later replace.
 */
package IxteDor;

/**
 * A named value sent with a request.
 */
public class RequestParameter {
	private final String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
