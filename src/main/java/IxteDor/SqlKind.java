package IxteDor;

/**
 * How a statement's text was taken: parsed SQL, kept unparsed, or a stored procedure call.
 */
public enum SqlKind {
	SQL, UNPARSED, SP
}
