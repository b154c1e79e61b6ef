package IxteDor;

/**
 * What a query does on a table.
 */
public enum Operation {
	SELECT, INSERT, DELETE
}
