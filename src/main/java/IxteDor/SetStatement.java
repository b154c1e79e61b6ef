/*
 * Adds no members to DriverStatement; the type alone marks this statement.
 */
package IxteDor;

public class SetStatement extends DriverStatement {
}
