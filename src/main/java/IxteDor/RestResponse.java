package IxteDor;

/**
 * The server's answer to a request: its status code and body.
 */
public class RestResponse {
	private final int statusCode;
	private final String body;

	/**
	 * Holds the status code and body as given; neither is checked here.
	 */
	public RestResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getBody() {
		return body;
	}
}
