/*
 * A DriverStatement subtype that adds no members of its own.
 */
package IxteDor;

public class CallStatement extends DriverStatement {
}
