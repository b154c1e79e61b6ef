package IxteDor;

/**
 * TABLESAMPLE of a table reference: the percentage of rows taken.
 */
public class TableSample {
	/**
	 * Kept as given; nothing here limits it to a range.
	 */
	private final double percent;

	public TableSample(double percent) {
		this.percent = percent;
	}

	public double getPercent() {
		return percent;
	}
}
