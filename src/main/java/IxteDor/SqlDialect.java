package IxteDor;

/**
 * A SQL dialect of a connection; none is set by default.
 */
public class SqlDialect {
}
