/*
 * Declares no members, so everything comes from DriverStatement.
 */
package IxteDor;

public class LocalViewStatement extends DriverStatement {
}
