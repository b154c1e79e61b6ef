/*
 * Declares no members, so everything comes from DriverStatement.
 */
package IxteDor;

public class FunctionStatement extends DriverStatement {
}
