package IxteDor;

/**
 * A node of the data a table operation reads: a schema, or a row under it. A node's store is
 * its root's, so what one reader stores there the next one finds.
 */
public class DataNode {
	private final DataNode parent;
	private PropertyStore store;

	public DataNode(DataNode parent) {
		this.parent = parent;
	}

	public DataNode getParent() {
		return parent;
	}

	/**
	 * Synchronized so that one root never creates two stores; a child always defers to its root.
	 */
	synchronized PropertyStore getStore() {
		if (parent != null) return parent.getStore();
		if (store == null) store = new PropertyStore();
		return store;
	}
}
