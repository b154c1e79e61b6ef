/*
 * Holds the given arguments in their order and reads them back by position. An index out of range
 * throws.
 */
package IxteDor;

import java.util.ArrayList;
import java.util.List;

/**
 * The evaluated arguments of a function call.
 */
public class ExpressionList {
	private final List<Object> items = new ArrayList<Object>();

	public ExpressionList(Object... items) {
		for (Object item : items) this.items.add(item);
	}

	public int size() {
		return items.size();
	}

	public Object get(int index) {
		return items.get(index);
	}
}
