package IxteDor;

public class InsertStatement extends DriverStatement {
}
