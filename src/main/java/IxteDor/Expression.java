package IxteDor;

import java.sql.Types;

/**
 * A node of a parsed SQL expression tree.
 */
public abstract class Expression implements Cloneable {
	public String getName() {
		return null;
	}

	public Object evaluate(EvaluationContext context, QueryRows row) throws Exception {
		// A node cannot be evaluated unless its subclass overrides this.
		throw SqlErrors.create(ErrorCategory.SQL, "The expression {0} cannot be evaluated.", getClass().getSimpleName());
	}

	public ColumnType resolveType(EvaluationContext context) throws Exception {
		// A node that does not know its type counts as VARCHAR with size 0.
		return new ColumnType(Types.VARCHAR, 0);
	}

	public boolean isDeterministic() throws Exception {
		return true;
	}

	public boolean isSubQuery() {
		return false;
	}

	/** The constant this expression stands for, as text, as LIMIT and OFFSET take it. */
	public LiteralExpression getArgument() {
		// Only constants override this, so any other node used here fails with this error.
		throw Errors.wrap(new SqlError(393217, "Only a constant value is allowed here."));
	}

	@Override
	public Object clone() {
		try {
			// This is a shallow copy, so child nodes are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, as the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
