package IxteDor;

/**
 * NTILE's buckets over a frame: n buckets in row order, the first (rows mod n) one row larger.
 */
public class NtileState extends WindowState {
	private long buckets;
	private long frameStart;
	private long frameEnd = -1;

	public NtileState(long buckets) {
		super(buckets);
		this.buckets = buckets;
	}

	public void setBuckets(long count, long frameStart, long frameEnd) {
		buckets = count;
		this.frameStart = frameStart;
		this.frameEnd = frameEnd;
		setValue(count);
	}

	@Override
	public Object getValueAt(long row) {
		long rows = frameEnd - frameStart + 1;
		long i = row - frameStart;
		long size = rows / buckets, larger = rows % buckets;
		// The first "larger" buckets hold size + 1 rows each.
		if (i < larger * (size + 1)) return i / (size + 1) + 1;
		return larger + (i - larger * (size + 1)) / size + 1;
	}
}
