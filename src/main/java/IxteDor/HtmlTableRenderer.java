/*
 * Renders a table as a minimal HTML page. header and footer open and close the body, and table
 * writes one two-cell row per column holding the name and its value.
 */
package IxteDor;

import java.util.Arrays;

class HtmlTableRenderer implements TableRenderer {
	
	public String footer() throws QueryException {
		return "</body></html>";
	}

	public String header(Table pTable, String[] pUri) throws QueryException {
		return "<html><body>";
	}

	public String table(Table pTable) throws QueryException {
		String res = "<table>";
		String[] colNames = pTable.columnNames();
		// Columns are listed alphabetically; the returned array is sorted in place.
		Arrays.sort(colNames);
		for(int i=0; i<colNames.length; i++) {
			// Each value is read under the column name with "#1" appended.
			String val = pTable.value(colNames[i] + "#1");
			// Names and values are escaped, so markup in them shows as text.
			res += "<tr><td>" + escape(colNames[i]) + "</td><td>" + escape(val) + "</td></tr>";
		}
		res += "</table>";
		return res;
	}

	private static String escape(String s) {
		// "&" is replaced first so the entities added afterwards are not escaped again. A null
		// value stays null and is concatenated as the text "null".
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}


}
