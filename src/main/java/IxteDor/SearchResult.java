package IxteDor;

/**
 * A sub-query's result: its columns and the select items it referenced.
 */
public class SearchResult extends QueryResult {
	private final SelectList<SelectItem> columns;
	private final SelectList<SelectItem> referencedItems;

	/**
	 * Both lists are kept as given, not copied.
	 */
	public SearchResult(SelectList<SelectItem> columns, SelectList<SelectItem> referencedItems) {
		this.columns = columns;
		this.referencedItems = referencedItems;
	}

	public SelectList<SelectItem> getColumns() {
		return columns;
	}

	public SelectList<SelectItem> getReferencedItems() {
		return referencedItems;
	}
}
