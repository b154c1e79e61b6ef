package IxteDor;

/**
 * A SQL error: a parse, statement or evaluation failure with its code.
 */
public class SqlError extends BaseException {
	/**
	 * The code goes to BaseException unchanged; SqlErrors chooses it by category.
	 */
	public SqlError(int errorCode, String message) {
		super(errorCode, message);
	}
}
