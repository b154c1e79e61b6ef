package IxteDor;

import java.sql.Types;

/**
 * The state of a window function over one window; each row of the frame reads its value from it.
 */
public abstract class WindowState extends Value {
	protected WindowState(Object value) {
		// Every window state reports BIGINT as its type code, whatever value it holds.
		super(Types.BIGINT, value);
	}

	/** The function's value for the row at that index of the window. */
	public abstract Object getValueAt(long row);
}
