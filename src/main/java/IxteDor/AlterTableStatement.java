/*
 * A DriverStatement subtype that adds no members of its own.
 */
package IxteDor;

public class AlterTableStatement extends DriverStatement {
}
