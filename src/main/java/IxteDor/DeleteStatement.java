package IxteDor;

public class DeleteStatement extends DriverStatement {
}
