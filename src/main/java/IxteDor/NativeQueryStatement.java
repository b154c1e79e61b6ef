package IxteDor;

public class NativeQueryStatement extends DriverStatement {
}
