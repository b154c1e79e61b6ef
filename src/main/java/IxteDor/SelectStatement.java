package IxteDor;

public class SelectStatement extends DriverStatement {
}
