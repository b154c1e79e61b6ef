/*
 * A DriverStatement subclass that adds no fields or methods of its own.
 */
package IxteDor;

public class QueryStatement extends DriverStatement {
}
