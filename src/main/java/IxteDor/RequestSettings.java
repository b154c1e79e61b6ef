package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request to the server: its method, URL, body, the path of the records in its JSON
 * response, its parameters, and the paging value read from the response.
 */
public class RequestSettings {
	private String method = "GET";
	private String url;
	private String resultPath;
	private String body;
	private boolean parseResponse = true;
	private final List<RequestParameter> parameters = new ArrayList<RequestParameter>();
	private String pagingValue;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method.toUpperCase();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResultPath() {
		return resultPath;
	}

	public void setResultPath(String resultPath) {
		this.resultPath = resultPath;
	}

	public void setRepeatXPath(String path) {
		setResultPath(path);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isParseResponse() {
		return parseResponse;
	}

	public void setParseResponse(boolean parseResponse) {
		this.parseResponse = parseResponse;
	}

	public void addParameter(RequestParameter parameter) {
		parameters.add(parameter);
	}

	public List<RequestParameter> getParameters() {
		return parameters;
	}

	public String getPagingValue() {
		return pagingValue;
	}

	public void setPagingValue(String pagingValue) {
		this.pagingValue = pagingValue;
	}
}
