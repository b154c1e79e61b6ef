/*
 * An empty subclass of DriverStatement that adds no members of its own.
 */
package IxteDor;

public class UpsertStatement extends DriverStatement {
}
