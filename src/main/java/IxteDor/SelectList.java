package IxteDor;

import java.util.ArrayList;

/**
 * An ordered list of select items, tables or expressions.
 */
public class SelectList<T> extends ArrayList<T> {
}
