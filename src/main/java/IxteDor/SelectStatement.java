package IxteDor;

/**
 * A SELECT, run on the service desk table it reads.
 */
public class SelectStatement extends DriverStatement {
	@Override
	public QueryRows execute() throws Exception {
		// The cast assumes a plain select; a compound one throws ClassCastException.
		SubQueryBuilder select = (SubQueryBuilder) getParsedSql().getSelect();
		ServiceDeskRequestBase operation = new ServiceDeskRequestBase();
		operation.open(getConnection(), getParsedSql(), select.getTableName());
		return operation.select(select);
	}
}
