/*
 * Checks how ValueMap combines the candidate values several conditions give one table: each
 * propagate call narrows what is stored for that table. takeValue then hands out the result bound
 * to the requested table and column index. The static merge helpers show the ordering rule, where
 * the plain merge keeps the first argument's order and the reversed merge the second's.
 */
package IxteDor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ValueMapTest {
	private final Evaluator evaluator = new Evaluator();
	private final TableRef requests = TableRef.builder("Requests").build();

	@Test
	void keepsWhatEveryConditionAllowsAndBindsIt() throws Exception {
		ValueMap map = new ValueMap();
		map.propagate(requests, new ColumnValue(List.of(1, 2, 3)), evaluator);
		// Table names match regardless of case, so this meets the same entry, and {1,2,3} with
		// {3,2,9} leaves 2 and 3, in the first list's order.
		map.propagate(TableRef.builder("requests").build(), new ColumnValue(List.of(3, 2, 9)), evaluator);
		// The returned value is bound to the table and column index asked for, and an index of -1
		// is kept as given.
		ColumnValue value = map.takeValue(requests, 4, PropagationMode.ValuePropagation, evaluator);
		assertEquals(List.of(2, 3), value.getValues());
		assertSame(requests, value.getTable());
		assertEquals(4, value.getColumnIndex());
		assertEquals(-1, map.takeValue(requests, -1, PropagationMode.ValuePropagation, evaluator).getColumnIndex());
		// A table that never had values propagated gives null.
		assertNull(map.takeValue(TableRef.builder("Users").build(), 0, PropagationMode.ValuePropagation, evaluator));
	}

	@Test
	void nullsNeverReplaceAStoredValue() throws Exception {
		ValueMap map = new ValueMap();
		ColumnValue one = new ColumnValue(List.of("a"));
		map.propagate(requests, one, evaluator);
		// A null propagate leaves the stored object itself in place.
		map.propagate(requests, null, evaluator);
		assertSame(one, map.get(requests));

		assertNull(ValueMap.mergeValues(null, null, PropagationMode.ValuePropagation, evaluator));
		// Merging with null on one side keeps the other side's values, and two nulls give null.
		assertEquals(List.of("a"), ValueMap.mergeValues(null, one, PropagationMode.ValuePropagation, evaluator).getValues());
		ColumnValue ab = new ColumnValue(List.of("a", "b")), ba = new ColumnValue(List.of("b", "a"));
		// Both lists hold a and b; the plain merge keeps the first list's order and the reversed
		// merge the second's.
		assertEquals(List.of("a", "b"), ValueMap.mergeValues(ab, ba, PropagationMode.ValuePropagation, evaluator).getValues());
		assertEquals(List.of("b", "a"), ValueMap.mergeValuesReversed(ab, ba, PropagationMode.ValuePropagation, evaluator).getValues());
	}

	@Test
	void contradictingConditionsLeaveNoValueInEitherOrder() throws Exception {
		// Disjoint sets intersect to an empty list in either order, and the result is still a
		// value, not null.
		for (List<?>[] order : List.of(new List<?>[] { List.of(1, 2), List.of(9) }, new List<?>[] { List.of(9), List.of(1, 2) })) {
			ValueMap map = new ValueMap();
			map.propagate(requests, new ColumnValue(order[0]), evaluator);
			map.propagate(requests, new ColumnValue(order[1]), evaluator);
			assertEquals(List.of(), map.takeValue(requests, 0, PropagationMode.ValuePropagation, evaluator).getValues());
		}
	}
}
