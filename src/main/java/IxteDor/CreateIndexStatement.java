/*
 * Adds nothing to DriverStatement, so running it raises the inherited cannot-be-run error.
 */
package IxteDor;

public class CreateIndexStatement extends DriverStatement {
}
