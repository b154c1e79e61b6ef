package IxteDor;

/**
 * Tells whether a table name stands for one of the catalog's tables.
 */
public class TableKeyUtils {
	public static boolean matches(String catalog, String schema, String name) {
		// Null or empty names never match. Catalog and schema take no part; only a script found
		// for the name does.
		return !Util.isNullOrEmpty(name) && RequestFactory.findScript(name) != null;
	}
}
