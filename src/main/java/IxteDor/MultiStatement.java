package IxteDor;

/**
 * Several statements from one text, run in order.
 */
public class MultiStatement extends DriverStatement {
	private final DriverStatement[] statements;

	public MultiStatement(DriverConnection connection, DriverStatement[] statements) {
		setConnection(connection);
		this.statements = statements;
	}

	public DriverStatement[] getStatements() {
		return statements;
	}
}
