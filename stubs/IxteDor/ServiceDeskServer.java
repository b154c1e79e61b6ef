package IxteDor;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the service desk server: an HTTP server on 127.0.0.1 that answers the REST paths
 * the driver calls from the records it holds, kept as collections by path ("servicedesk",
 * "request/SD-1/participant", "issue" for the /api/3 search ...). Lists page by start and limit
 * (isLastPage), a collection under an existing record that has none is an empty page, the search
 * by startAt and maxResults (total) or by nextPageToken; POSTs add records, DELETEs remove
 * participants. Requests need the Basic credentials it was made with; errors come in the
 * server's JSON shape.
 */
public class ServiceDeskServer extends LoopbackServer {
	private final String authorization;
	private final Map<String, List<JSONObject>> collections = new LinkedHashMap<String, List<JSONObject>>();
	/** The display names of the search's custom fields, by field id. */
	public final JSONObject names = new JSONObject();
	/** Each request received, as "METHOD path?query". */
	public final List<String> received = new ArrayList<String>();

	public ServiceDeskServer(String user, String password) throws IOException {
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** Adds records to the collection at the path. */
	public synchronized void add(String path, JSONObject... records) {
		collections.computeIfAbsent(path, k -> new ArrayList<JSONObject>()).addAll(List.of(records));
	}

	public synchronized List<JSONObject> records(String path) {
		return collections.getOrDefault(path, new ArrayList<JSONObject>());
	}

	@Override
	protected void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
		received.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, error("Client must be authenticated to access this resource.", "sd.auth.required"));
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean search = path.startsWith("/rest/api/3/");
		path = path.replaceFirst("^/rest/(servicedeskapi|api/3)/", "");
		if (search && path.startsWith("search")) {
			reply(exchange, 200, search(params, path.endsWith("/jql")));
		} else if (!exchange.getRequestMethod().equals("GET")) {
			post(exchange, path, new JSONObject(body));
		} else if (collections.containsKey(path) || find(path.replaceFirst("/?[^/]*$", "")) != null) {
			reply(exchange, 200, page(filter(records(path), params), params));
		} else {
			JSONObject record = find(path);
			if (record == null) reply(exchange, 404, error("The resource " + path + " does not exist.", "sd.resource.not.found"));
			else reply(exchange, 200, search ? withNames(new JSONObject(record.toMap()), params) : record);
		}
	}

	/** The record named by the last segment of a path among the collection before it. */
	private JSONObject find(String path) {
		int slash = path.lastIndexOf('/');
		if (slash < 0) return null;
		String key = path.substring(slash + 1);
		for (JSONObject r : records(path.substring(0, slash))) {
			for (String field : new String[] { "id", "key", "issueId", "issueKey", "accountId" }) {
				if (key.equals(r.opt(field) == null ? null : r.opt(field).toString())) return r;
			}
		}
		return null;
	}

	/** Records whose fields equal the query's values, for the fields they have. */
	private static List<JSONObject> filter(List<JSONObject> records, Map<String, String> params) {
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject r : records) {
			boolean ok = true;
			for (Map.Entry<String, String> p : params.entrySet()) ok &= !r.has(p.getKey()) || r.get(p.getKey()).toString().equals(p.getValue());
			if (ok) kept.add(r);
		}
		return kept;
	}

	private static JSONObject page(List<JSONObject> records, Map<String, String> params) {
		int start = Integer.parseInt(params.getOrDefault("start", "0")), limit = Integer.parseInt(params.getOrDefault("limit", "50"));
		JSONArray values = new JSONArray();
		for (int i = start; i < Math.min(records.size(), start + limit); i++) values.put(records.get(i));
		return new JSONObject().put("start", start).put("limit", limit).put("size", values.length())
				.put("isLastPage", start + limit >= records.size()).put("values", values);
	}

	/** The issues of the project the jql names, by startAt and maxResults, or by page token. */
	private JSONObject search(Map<String, String> params, boolean byToken) {
		// Only a jql of the form project=<id> is understood, matched against each issue's project
		// id, unlike Jira, whose JQL accepts far more.
		String project = params.getOrDefault("jql", "").replaceFirst("^project=", "");
		List<JSONObject> issues = new ArrayList<JSONObject>();
		for (JSONObject i : records("issue")) {
			if (i.getJSONObject("fields").getJSONObject("project").get("id").toString().equals(project)) issues.add(i);
		}
		int max = Integer.parseInt(params.getOrDefault("maxResults", "50"));
		// Page tokens here are "page-" plus an offset, read back by dropping the first five
		// characters, unlike Jira's opaque tokens.
		int start = byToken ? Integer.parseInt(params.getOrDefault("nextPageToken", "page-0").substring(5))
				: Integer.parseInt(params.getOrDefault("startAt", "0"));
		JSONArray page = new JSONArray();
		for (int i = start; i < Math.min(issues.size(), start + max); i++) page.put(issues.get(i));
		JSONObject result = new JSONObject().put("issues", page);
		if (byToken && start + max < issues.size()) result.put("nextPageToken", "page-" + (start + max));
		if (byToken) result.put("isLast", start + max >= issues.size());
		else result.put("startAt", start).put("maxResults", max).put("total", issues.size());
		return withNames(result, params);
	}

	private JSONObject withNames(JSONObject result, Map<String, String> params) {
		return "names".equals(params.get("expand")) ? result.put("names", names) : result;
	}

	/**
	 * Adds participants by their account ids (DELETE removes them), or the body as a new record of
	 * the collection; a path naming a record, such as an approval, takes the body's fields into it.
	 */
	private void post(HttpExchange exchange, String path, JSONObject body) throws IOException {
		JSONObject record = find(path);
		if (record != null) {
			for (String field : body.keySet()) record.put(field, body.get(field));
			reply(exchange, 200, record);
			return;
		}
		int slash = path.lastIndexOf('/');
		if (slash > 0 && find(path.substring(0, slash)) == null) {
			reply(exchange, 404, error("The resource " + path.substring(0, slash) + " does not exist.", "sd.resource.not.found"));
			return;
		}
		if (path.endsWith("/participant")) {
			for (Object id : body.getJSONArray("accountIds")) {
				JSONObject user = find("user/" + id);
				if (user == null) {
					reply(exchange, 400, error("The user " + id + " does not exist.", "sd.user.not.found"));
					return;
				}
				if (exchange.getRequestMethod().equals("DELETE")) records(path).removeIf(r -> id.equals(r.opt("accountId")));
				else add(path, user);
			}
			reply(exchange, 200, page(records(path), Map.of()));
			return;
		}
		// A new record's id is the collection's size plus one, as text, unless the body brings
		// one, unlike the real server, which assigns ids itself.
		if (!body.has("id")) body.put("id", String.valueOf(records(path).size() + 1));
		add(path, body);
		reply(exchange, 201, body);
	}

	private static JSONObject error(String message, String key) {
		return new JSONObject().put("errorMessage", message).put("i18nErrorMessage", new JSONObject().put("i18nKey", key));
	}

	private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		reply(exchange, status, body.toString());
	}
}
