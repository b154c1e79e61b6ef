package IxteDor;

/**
 * A column of the rows being evaluated, by its index.
 */
public class ResultColumn {
	private final int index;

	/**
	 * The index is taken as given; no range is checked here.
	 */
	public ResultColumn(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
