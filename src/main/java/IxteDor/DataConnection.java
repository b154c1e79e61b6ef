package IxteDor;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A connection to the server: its settings, the HTTP exchange with the last response, and its
 * temporary tables, each a list of rows under a name ending in "#TEMP".
 */
public class DataConnection {
	private final Configuration properties;
	/**
	 * Names are uppercased on both add and get, so temp table names ignore case.
	 */
	private final Hashtable<String, List<DataRow>> tempTables = new Hashtable<String, List<DataRow>>();
	public RestResponse response;
	private final HttpClient client = HttpClient.newHttpClient();

	public DataConnection(Configuration properties) {
		this.properties = properties;
	}

	public Configuration getProperties() {
		return properties;
	}

	public void addTempRow(String tableName, DataRow row) {
		tempTables.computeIfAbsent(tableName.toUpperCase(), k -> new ArrayList<DataRow>()).add(row);
	}

	/**
	 * Sends the request and keeps the answer in response. The settings give the credentials: api_key
	 * (Basic) or OAuthAccessToken (Bearer), and Timeout in seconds.
	 */
	public RestResponse send(RequestSettings request, Configuration settings) throws IOException, InterruptedException {
		HttpRequest.Builder http = HttpRequest.newBuilder(URI.create(request.getUrl()))
				.timeout(Duration.ofSeconds(Util.parseInt(settings.get("Timeout"), 60))).header("Accept", "application/json");
		// api_key wins when both credentials are set. The key is sent as it is, with no encoding
		// here.
		if (!Util.isNullOrEmpty(settings.get("api_key"))) http.header("Authorization", "Basic " + settings.get("api_key"));
		else if (!Util.isNullOrEmpty(settings.get("OAuthAccessToken"))) http.header("Authorization", "Bearer " + settings.get("OAuthAccessToken"));
		// Content-Type is sent only with a body; without one, the method goes out with no body.
		if (request.getBody() != null) http.header("Content-Type", "application/json");
		http.method(request.getMethod(), request.getBody() == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(request.getBody()));
		HttpResponse<String> answer = client.send(http.build(), HttpResponse.BodyHandlers.ofString());
		// Any status is kept, error codes included. A failure to connect throws instead and leaves
		// the earlier response.
		response = new RestResponse(answer.statusCode(), answer.body());
		return response;
	}

	public void complete(CompletionHandler handler) {
		handler.onComplete();
	}

	public List<DataRow> getTempTable(String tableName) {
		// Null when nothing was ever added under that name.
		return tempTables.get(tableName.toUpperCase());
	}
}
