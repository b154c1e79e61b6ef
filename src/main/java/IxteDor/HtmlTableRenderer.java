package IxteDor;

import java.util.Arrays;

class HtmlTableRenderer implements TableRenderer {
	
	public String footer() throws QueryException {
		return "</body></html>";
	}

	public String header(Table pTable, String[] pUri) throws QueryException {
		return "<html><body>";
	}

	/**
	 * Columns are sorted by name, and each row shows the value stored under that name with the
	 * suffix "#1".
	 */
	public String table(Table pTable) throws QueryException {
		String res = "<table>";
		String[] colNames = pTable.columnNames();
		java.util.Arrays.sort(colNames);
		for(int i=0; i<colNames.length; i++) {
			String val = pTable.value(colNames[i] + "#1");
			// Names and values are placed in the HTML as they are, with no escaping.
			res += "<tr><td>" + colNames[i] + "</td><td>" + val + "</td></tr>";
		}
		res += "</table>";
		return res;
	}


}
