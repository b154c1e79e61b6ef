package IxteDor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A connection's settings and its temporary tables, each a list of rows under a name ending in
 * "#TEMP".
 */
public class DataConnection {
	private final Configuration properties;
	private final Hashtable<String, List<DataRow>> tempTables = new Hashtable<String, List<DataRow>>();
	public RestResponse response;

	public DataConnection(Configuration properties) {
		this.properties = properties;
	}

	public Configuration getProperties() {
		return properties;
	}

	public void addTempRow(String tableName, DataRow row) {
		tempTables.computeIfAbsent(tableName.toUpperCase(), k -> new ArrayList<DataRow>()).add(row);
	}

	public void complete(CompletionHandler handler) {
		handler.onComplete();
	}

	public List<DataRow> getTempTable(String tableName) {
		return tempTables.get(tableName.toUpperCase());
	}
}
