package IxteDor;

/**
 * The kind of a modify operation, as validated against a table's scripts.
 */
public enum OperationType {
	INSERT, DELETE
}
