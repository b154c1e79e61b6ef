/*
 * Keeps at most one ColumnValue per TableRef: propagate merges each new value into the stored one,
 * and takeValue reads a stored value back after merging it with nothing, resolving it for a mode
 * and binding it to a column.
 */
package IxteDor;

import java.util.HashMap;

public class ValueMap extends HashMap<TableRef, ColumnValue> {
    /**
     * The non-null argument is the receiver of merge, with value1 tried first; only when both are
     * null is the result null.
     */
    public static ColumnValue mergeValues(ColumnValue value1, ColumnValue value2, PropagationMode mode, Evaluator evaluator) throws Exception {
        if (value1 != null)
            return value1.merge(value2, mode, evaluator);
        else if (value2 != null)
            return value2.merge(value1, mode, evaluator);

        return null;
    }

    public static ColumnValue mergeValuesReversed(ColumnValue value1, ColumnValue value2, PropagationMode mode, Evaluator evaluator) throws Exception {
        if (value1 != null)
            return value1.mergeReversed(value2, mode, evaluator);
        else if (value2 != null)
            return value2.mergeReversed(value1, mode, evaluator);

        return null;
    }


    public void propagate(TableRef table, ColumnValue value, Evaluator evaluator) throws Exception {
        // A null value leaves the map unchanged.
        if (value == null) return;

        ColumnValue oldValue = containsKey(table) ? get(table) : null;

        if (oldValue == null) {
            put(table, value);
        } else {
            // When the merge returns null, the earlier entry is kept rather than removed.
            ColumnValue newValue = mergeValues(oldValue, value, PropagationMode.ValuePropagation, evaluator);

            if (newValue != null) put(table, newValue);
        }
    }

    public ColumnValue takeValue(TableRef table, int column, PropagationMode mode, Evaluator inputValuesSource) throws Exception {
        ColumnValue only = containsKey(table) ? get(table) : null;
        // A missing entry yields null, and null passes through resolve and bind untouched.
        ColumnValue aggregate = only == null ? null : only.merge(null, mode, inputValuesSource);

        if (aggregate != null) aggregate = aggregate.resolve(mode);

        // A negative column skips binding.
        if (aggregate != null && column >= 0) aggregate.bind(table, column);

        return aggregate;
    }
}
