package IxteDor;

import java.util.ArrayList;

/**
 * Puts a modify operation's results into its context.
 */
public class ResultHelper {
	/**
	 * Results go under the fixed keys updateCount and rows; count is stored boxed.
	 */
	public static void setUpdateCount(OperationContext output, int count) {
		output.setObject("updateCount", count);
	}

	public static void setRows(OperationContext output, ArrayList<DataRow> rows) {
		output.setObject("rows", rows);
	}
}
