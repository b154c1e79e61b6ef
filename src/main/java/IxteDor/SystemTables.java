package IxteDor;

/**
 * The catalog's system tables: the SYS_* scripts, and DUAL.
 */
public class SystemTables {
	/**
	 * Only the table name counts, in any case; catalog and schema are ignored.
	 */
	public static boolean isDualTable(String catalog, String schema, String table) {
		return Util.equalsIgnoreCase(table, "DUAL");
	}

	public static boolean isSpecialTable(String catalog, String schema, String table) {
		// A SYS_ name in any case counts only when a resource with that name plus ".RSD" exists.
		return table != null && Util.startsWith(table, "SYS_", true) && RequestFactory.resources().hasResource(table + ".RSD");
	}
}
