package IxteDor;

/**
 * Keys of the attributes of a query context.
 */
public enum SelectContext {
	/**
	 * Key of the list of select items SearchExecutor computes itself.
	 */
	SelectListItem
}
