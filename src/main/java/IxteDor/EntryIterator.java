package IxteDor;

import java.util.Iterator;

/**
 * Iterates the keys of a map.
 */
public interface EntryIterator extends Iterator<Object> {
}
