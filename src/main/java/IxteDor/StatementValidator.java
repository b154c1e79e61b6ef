/*
 * Refuses an operation with error 393220 unless the table's script exists and its text contains
 * method="DELETE" for a delete or method="POST" for any other type.
 */
package IxteDor;

/**
 * Checks that a table's script allows an operation.
 */
public class StatementValidator {
	public static void validateOperation(String tableName, OperationType type, boolean bulk) throws DriverException {
		String script = RequestFactory.findScript(tableName);
		if (script == null || !script.contains(type == OperationType.DELETE ? "method=\"DELETE\"" : "method=\"POST\"")) {
			throw new DriverException(393220, "The table " + tableName + " does not support " + type + ".");
		}
	}
}
