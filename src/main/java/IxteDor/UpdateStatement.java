/*
 * An empty subclass of DriverStatement that adds no members of its own.
 */
package IxteDor;

public class UpdateStatement extends DriverStatement {
}
