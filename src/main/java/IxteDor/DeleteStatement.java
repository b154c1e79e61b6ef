package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * A DELETE, run on the service desk table it names: the values of the WHERE's = and IN
 * conditions make the rows, sent in one request per request key as a bulk INSERT is.
 */
public class DeleteStatement extends DriverStatement {
	private int updateCount = -1;

	/** The number of rows removed. */
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	@SuppressWarnings("unchecked")
	public QueryRows execute() throws Exception {
		SubQueryBuilder delete = (SubQueryBuilder) getParsedSql().getDelete();
		ServiceDeskRequestBase operation = new ServiceDeskRequestBase();
		operation.open(getConnection(), getParsedSql(), delete.getTableName());
		List<Expression> conditions = new ArrayList<Expression>();
		RestOperationBase.conjuncts(delete.getWhere(), conditions);
		String[] names = new String[conditions.size()];
		List<String[]> rows = new ArrayList<String[]>();
		// Starts from one empty row, which each condition's values then multiply.
		rows.add(new String[names.length]);
		EvaluationContext constants = new EvaluationContext(new SelectList<SelectItem>(), false);
		for (int i = 0; i < names.length; i++) {
			// Every WHERE conjunct must be a comparison, else the cast throws.
			ComparisonExpression c = (ComparisonExpression) conditions.get(i);
			names[i] = c.getLeftOperand().getName();
			Expression[] values = c.getComparison() == Comparison.IN ? ((ExpressionArray) c.getRightOperand()).getElements()
					: new Expression[] { c.getRightOperand() };
			List<String[]> next = new ArrayList<String[]>();
			// Cross product: a IN (1, 2) AND b = 3 gives rows [1, 3] and [2, 3].
			for (String[] row : rows) {
				for (Expression v : values) {
					String[] copy = row.clone();
					// Values are constants, so they are evaluated without a row.
					copy[i] = String.valueOf(v.evaluate(constants, null));
					next.add(copy);
				}
			}
			rows = next;
		}
		RequestParticipantsQuery query = new RequestParticipantsQuery();
		query.open(operation);
		query.query.operation = Operation.DELETE;
		query.request.setMethod("DELETE");
		query.batchParameters = InsertStatement.source(names, rows);
		query.execute();
		// Rows are sent grouped by the request they name; with none named nothing was sent.
		if (query.rowsByKey.isEmpty())
			throw ErrorFactory.create(393218, ErrorCategory.SQL, new String[] { "exception.required_columns", "Key" }, "Key must be specified.");
		// The request operation leaves updateCount and rows in its context.
		updateCount = (Integer) operation.context.getObject("updateCount");
		return InsertStatement.result((List<DataRow>) operation.context.getObject("rows"));
	}
}
